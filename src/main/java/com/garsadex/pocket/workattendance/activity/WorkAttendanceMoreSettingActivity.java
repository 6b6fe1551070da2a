/*
 * Shows one switch for automatic sign-in and sign-out, starting from the
 * "work_attendance_more_setting" extra, which defaults to true. When the user leaves through the
 * back key or the title bar's left button, the switch state is returned under the same key with
 * RESULT_OK. readExtras must run before initViews, because initViews copies the flag onto the
 * switch.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workflow.widget.SwitchTextFieldView;
import com.garsadex.procuratorate.R;

/**
 * 考勤更多设置页面
 */
public class WorkAttendanceMoreSettingActivity extends BaseFragmentActivity implements
        View.OnClickListener {

	/** 标题栏 */
	private TitleBar titleBar;
	/** 自动签入签出开关 */
	private SwitchTextFieldView switchField;
	/** 是否自动签入签出 */
	private boolean moreSettingEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workattendance_more_setting);
		readExtras();
		initViews();
	}

	protected void readExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// When the extra is absent the switch starts on. If there is no intent, the field
			// keeps Java's default of false.
			moreSettingEnabled = intent.getBooleanExtra("work_attendance_more_setting", true);
		}
	}

	private void initViews() {
		titleBar = TitleBar.create(this, this, this, this, R.string.workflow_more_setting_title, this,
				ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
		switchField = (SwitchTextFieldView) findViewById(R.id.stfv_autosign);
		switchField.setChecked(moreSettingEnabled);
	}

	private void saveResult() {
		Intent intent = new Intent();
		intent.putExtra("work_attendance_more_setting", switchField.isChecked());
		setResult(RESULT_OK, intent);
		WorkAttendanceMoreSettingActivity.this.finish();
	}

	@Override
	public void onBackPressed() {
		saveResult();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				saveResult();
				break;
			case R.id.view_title_right:
				
				break;
		}
	}
}
