/*
 * Shows a fixed success message and a back button that finishes the screen. The system back key is
 * swallowed, so the button is the only way out.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.procuratorate.R;

/**
 * 设置成功页面
 */
public class WorkTrackSuccessActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * 成功页面 并设置提示信息
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sucess_action);
		TextView hint = (TextView) findViewById(R.id.sucess_hint);
		Button action = (Button) findViewById(R.id.sucess_btn);
		action.setOnClickListener(this);
		action.setText(getString(R.string.back));
		hint.setText(R.string.work_track_crate_settings_success);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sucess_btn:
				finish();
				break;
		}
	}
}
