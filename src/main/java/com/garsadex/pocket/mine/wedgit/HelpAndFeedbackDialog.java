/*
 * Shows a rounded hanging dialog for one app with two clickable targets, each opening a screen
 * chosen by whether the dialog is in app-introduction or help-and-feedback mode. createContent
 * inflates the layout and keeps it in rootView, and setData then looks up views in that rootView,
 * so setData must be called only after the content has been created. Each click handler starts an
 * activity from the dialog's context and then dismisses the dialog.
 */
package com.garsadex.pocket.mine.wedgit;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsadex.pocket.mine.activity.ShowAppIntroductionActivity;
import com.garsadex.pocket.mine.model.HelpAndFeedBackSection.HelpAndFeedBackApp;
import com.garsadex.pocket.sangforwidget.dialog.HangingDialog;
import com.garsadex.pocket.ui.common.WebBrowserActivity;
import com.garsadex.procuratorate.R;

public class HelpAndFeedbackDialog extends HangingDialog {
	/**
	 * Null until createContent runs; setData dereferences it without a check.
	 */
	private View rootView;

	public HelpAndFeedbackDialog(Context context) {
		super(context);
	}

	/**
	 * 绑定数据，设置事件监听
	 */
	public void setData(final HelpAndFeedBackApp app, final boolean isAppIntro) {
		((TextView) rootView.findViewById(R.id.txt_top_info)).setText(getContext().getString(
				R.string.help_and_feedback_dialog_top_info, app.getName()));
		((Button) rootView.findViewById(R.id.btn_top_info)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In intro mode the top button opens the native introduction screen keyed by the
				// app id; otherwise it opens the app's feedback URL in the in-app browser.
				if(isAppIntro){//应用介绍
					Intent intent = new Intent(getContext(), ShowAppIntroductionActivity.class);
					intent.putExtra("appId", app.getAppId());
					getContext().startActivity(intent);
				}else{//帮助反馈
					Intent intent = new Intent(getContext(), WebBrowserActivity.class);
					intent.putExtra("extra_url", app.getFeedbackUrl());
					getContext().startActivity(intent);
				}
				// Dismissed after the activity is started, so the dialog is closed by the time the
				// new screen is shown.
				HelpAndFeedbackDialog.this.dismiss();
			}
		});

		rootView.findViewById(R.id.ll_open_detail).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail row always opens the in-app browser; only the URL changes with the
				// mode, the intro detail URL or the feedback detail URL.
				Intent intent = new Intent(getContext(), WebBrowserActivity.class);
				if(isAppIntro){//应用介绍
					intent.putExtra("extra_url", app.getIntroDetailUrl());
				}else{//帮助反馈
					intent.putExtra("extra_url", app.getFeedbackDetailUrl());
				}
				getContext().startActivity(intent);
				HelpAndFeedbackDialog.this.dismiss();
			}
		});
	}

	@Override
	protected boolean isRounded() {
		return true;
	}

	@Override
	protected View createContent(FrameLayout convertView) {
		// attachToRoot is false, so the frame only supplies layout parameters and the view is
		// returned rather than added to it.
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_help_and_feedback_content,
				convertView, false);
		return rootView;
	}

}
