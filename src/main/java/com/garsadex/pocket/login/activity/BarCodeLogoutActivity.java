/*
 * Shows a screen with a colored title area and a quit button, and closes it from either the title
 * bar's back image button or the quit button. Both paths call finish(), and the activity keeps no
 * other state.
 */
package com.garsadex.pocket.login.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class BarCodeLogoutActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private Button quitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bar_code_logout);
		initViews();
	}

	private void initViews() {
		// The anonymous listener handles the title bar's back button on its own, so the activity's
		// onClick only has to deal with the quit button.
		titleBar = TitleBar.create(this, this, BarCodeLogoutActivity.this, this, R.string.login_web, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, ImageButton.class, R.drawable.new_back_btn);
		titleBar.hideBottomLine();

		titleBar.setSecondaryText(R.drawable.new_back_btn);
		titleBar.hideCenterText();

		// The layout must contain rl_title_2 as a RelativeLayout, otherwise the cast throws or the
		// call below fails on null.
		RelativeLayout topLyt = (RelativeLayout) findViewById(R.id.rl_title_2);
		topLyt.setBackgroundColor(getResources().getColor(R.color.bar_code_bg));

		quitButton = (Button) findViewById(R.id.button_quit);
		quitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks from any other view fall through to default and are ignored.
		switch (id) {
		case R.id.button_quit:
			finish();
			break;
		default:
			break;
		}
	}
}
