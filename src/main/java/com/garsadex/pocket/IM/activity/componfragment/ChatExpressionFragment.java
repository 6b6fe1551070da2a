/*
 * An expression bar that uses two radio buttons to switch between a recent-emoji tab and the
 * all-emoji tab, while the tab host's own widget stays hidden. Tab 0 holds
 * RecentlyExpressionFragment and tab 1 holds AllExpressionFragment, and the bar opens on tab 1.
 * The send button reports "send" through the same host-activity listener that
 * AllExpressionFragment uses for emoji taps.
 */
package com.garsadex.pocket.IM.activity.componfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.garsadex.pocket.base.BaseImageCacheFragment;
import com.garsadex.pocket.common.interfaces.ChooseCallback;
import com.garsadex.procuratorate.R;

public class ChatExpressionFragment extends BaseImageCacheFragment implements
		CompoundButton.OnCheckedChangeListener, ChooseCallback {
	private FragmentTabHost tabHost;
	private View rootView;

	private RadioButton recentlyRadio;
	private RadioButton expressionRadio;
	private FrameLayout recentlyFrame;
	private FrameLayout expressionFrame;
	private Button sendButton;
	private RecentlyExpressionFragment recentlyFragment;
	private AllExpressionFragment.OnExpressionSelectedListener expressionListener;

	private boolean sendVisible = true;

	public static ChatExpressionFragment newInstance() {
		return new ChatExpressionFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.view_expression_bar, container,
				false);
		tabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
		View radioContainer = rootView.findViewById(R.id.radio_container);
		radioContainer.getLayoutParams().height = getResources()
				.getDimensionPixelOffset(R.dimen.im_chat_express_tab_height);
		tabHost.setup(getActivity(), getChildFragmentManager(),
				R.id.realtabcontent);
		tabHost.addTab(
				tabHost.newTabSpec("recently").setIndicator("recently"),
				RecentlyExpressionFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("all").setIndicator("all"),
				AllExpressionFragment.class, null);
		tabHost.getTabWidget().setVisibility(View.GONE);
		expressionRadio = (RadioButton) rootView
				.findViewById(R.id.radio_expression);
		recentlyRadio = (RadioButton) rootView
				.findViewById(R.id.radio_recently);
		expressionFrame = (FrameLayout) rootView
				.findViewById(R.id.frame_expression);
		recentlyFrame = (FrameLayout) rootView.findViewById(R.id.frame_recently);
		sendButton = (Button) rootView.findViewById(R.id.btn_send);
		// The radio is checked before the listeners are attached below, so no onCheckedChanged
		// fires here and the tab is set directly.
		expressionRadio.setChecked(true);
		tabHost.setCurrentTab(1);

		if (!sendVisible) {
			sendButton.setVisibility(View.INVISIBLE);
		}
		expressionRadio.setButtonDrawable(null);
		recentlyFrame.setBackgroundResource(R.drawable.express_tab_bg_checked);
		expressionRadio.setOnCheckedChangeListener(this);
		recentlyRadio.setOnCheckedChangeListener(this);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				expressionListener.onExpressionSelected("send");
			}
		});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View v = getView();
	}

	/**
	 * The value is read only in onCreateView, so it must be set before the view is created to have
	 * any effect.
	 */
	public void setSendVisible(boolean sendVisible) {
		this.sendVisible = sendVisible;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnExpressionSelectedListener, or this cast throws
		// ClassCastException. The send button calls it without a null check.
		expressionListener = (AllExpressionFragment.OnExpressionSelectedListener) activity;

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The radios are kept exclusive by hand: checking one unchecks the other. The other's
		// callback then arrives with isChecked false and does nothing. Switching to the recent tab
		// also refreshes its fragment, if one has been reported.
		switch (buttonView.getId()) {
		case R.id.radio_recently:
			if (isChecked) {
				expressionRadio.setChecked(false);
				tabHost.setCurrentTab(0);
				if (recentlyFragment != null)
					recentlyFragment.refresh();
				recentlyFrame
						.setBackgroundResource(R.drawable.express_tab_bg_checked);
				expressionFrame
						.setBackgroundResource(R.drawable.express_tab_bg_normal);
			}
			break;
		case R.id.radio_expression:
			if (isChecked) {
				recentlyRadio.setChecked(false);
				tabHost.setCurrentTab(1);
				expressionFrame
						.setBackgroundResource(R.drawable.express_tab_bg_checked);
				recentlyFrame
						.setBackgroundResource(R.drawable.express_tab_bg_normal);
			}
			break;
		}
	}

	@Override
	public void onFragmentAttached(Fragment fragment) {
		if (fragment != null) {
			recentlyFragment = (RecentlyExpressionFragment) fragment;
		}
	}

}
