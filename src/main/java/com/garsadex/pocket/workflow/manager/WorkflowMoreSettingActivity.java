/*
 * Screen that edits two workflow flags, allow-skip and add-sign, passed in as int extras where 1
 * means on. onCreate reads the extras before building the views, so the switches start from the
 * caller's values. Leaving by the back key or by the title bar's left button returns both switch
 * states through setResult and closes the screen.
 */
package com.garsadex.pocket.workflow.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workflow.widget.SwitchTextFieldView;
import com.garsadex.procuratorate.R;

public class WorkflowMoreSettingActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Defaults apply when the screen is started without extras: skipping allowed, add-sign off.
	 */
	private int allowSkip = 1;
	private int addSign = 0;

	private SwitchTextFieldView skipSwitch;
	private SwitchTextFieldView addSignSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workflow_more_setting);

		readIntentExtras();

		initViews();
	}

	private void initViews() {
		TitleBar.create(this, this, this, this,
				R.string.workflow_more_setting_title, this,
				ImageButton.class, R.drawable.new_back_btn,
				TitleBar.LEFT_MARKER);

		skipSwitch = (SwitchTextFieldView) findViewById(R.id.stfv_skip);
		addSignSwitch = (SwitchTextFieldView) findViewById(R.id.stfv_add_sign);

		// Only the value 1 shows as on; any other int, including an unexpected one, shows as off.
		skipSwitch.setChecked(allowSkip == 1);
		addSignSwitch.setChecked(addSign == 1);
	}

	protected void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			allowSkip = intent.getIntExtra("workflow_allow_skip", 1);
			addSign = intent.getIntExtra("workflow_add_sign", 0);
		}
	}

	private void submitResult() {
		Intent intent = new Intent();
		// The result is always written as 0 or 1, whatever value came in.
		intent.putExtra("workflow_allow_skip", skipSwitch.isChecked() ? 1 : 0);
		intent.putExtra("workflow_add_sign", addSignSwitch.isChecked() ? 1 : 0);
		// RESULT_OK is set on every exit, so there is no way to leave without sending the current
		// switch states back.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// super is not called; submitResult finishes the activity itself after setting the result.
		submitResult();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.view_title_left) {
			submitResult();
		}
	}
}
