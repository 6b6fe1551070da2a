/*
 * Lets the user choose between a one-step approval flow (type 0) and a multi-step flow (type 1).
 * The current type and whether steps already exist are read from the launching intent, and the
 * starting type is kept for comparison. Tapping the current choice simply closes the page. Tapping
 * the other choice opens a confirmation dialog: Yes returns the new type as a RESULT_OK extra and
 * finishes, while No reverts the choice and refreshes which form is editable. The form views are
 * looked up and given click listeners in onResume2, and their editable state is set in
 * onLoadFinished2.
 */
package com.garsadex.pocket.crm_order.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

/**
 * 审批流程阶段设置页面
 * */
public class CrmOrderApprovalStepSettingsActivity extends BaseScrollActivity {

	/** 0: one approval step, 1: more approval steps */
	public int stepType;
	private TextImageNormalForm oneStepForm;
	private TextImageNormalForm moreStepForm;
	/**
	 * The type the page opened with; a tap that matches it closes the page without asking.
	 */
	public int originalStepType;
	/**
	 * When true, switching to one step shows the message that existing steps will be cleared.
	 */
	private boolean hasMoreSteps = false;

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER };
	}

	@Override
	public String getTitleText() {
		return getString(R.string.appoval_step_settings);
	}

	@Override
	public int getBackgroundColor() {
		return getResources().getColor(R.color.activity_bg2);
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		// A missing extra defaults to type 0, one step.
		stepType = intent.getIntExtra("type_approval_step_setting", 0);
		hasMoreSteps = intent.getBooleanExtra("type_approval_has_more", false);
		originalStepType = stepType;
		return super.parseIntentExtras(intent);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_crmorder_appoval_step_settings;
	}

	@Override
	public void onResume2() {
		super.onResume2();
		bindViews();
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		updateFormStates();
	}

	/** 更新不同审批流程的界面状态 */
	private void updateFormStates() {

		// The chosen type's form becomes editable and the other does not; any other value leaves
		// both forms as they are.
		switch (stepType) {
		case 0:
			oneStepForm.setEditable(true);
			moreStepForm.setEditable(false);
			break;
		case 1:
			oneStepForm.setEditable(false);
			moreStepForm.setEditable(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean isPullRefreshEnabled() {
		return false;
	}

	@Override
	protected boolean isPullLoadEnabled() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the two form ids are mapped to types 0 and
		// 1.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tnf_one_appoval_setp:
			onClick(0);
			break;
		case R.id.tnf_more_appoval_setp:
			onClick(1);
			break;
		default:
			break;
		}
	}

	private void onClick(int type) {
		stepType = type;
		confirmStepChange();
	}

	private void confirmStepChange() {
		if (stepType == originalStepType) {
			finish();
		} else {
			showChangeDialog();
		}
	}

	public void showChangeDialog() {
		String message = "";
		// The message depends on the direction of the change: moving to many steps, moving to one
		// step when steps exist, or moving to one step when none exist.
		if (stepType == 1) {
			message = getString(R.string.crm_order_step_to_more);
		} else {
			if (hasMoreSteps) {
				message = getString(R.string.crm_order_step_clear);
			} else {
				message = getString(R.string.crm_order_step_to_one);
			}
		}
		final MoaAlertDialog dialog = new MoaAlertDialog(this);
		dialog.setMessage(message);
		dialog.setTitle("");
		dialog.setNegativeText(getString(R.string.no));
		dialog.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Flips the type back, for example a cancelled tap on 1 sets it to 0 again, then
				// redraws the forms.
				stepType = stepType == 1 ? 0 : 1;
				updateFormStates();
			}
		});
		dialog.setPositiveText(getString(R.string.yes));
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				oneStepForm.setEditable(stepType == 0 ? true : false);
				moreStepForm.setEditable(stepType == 1 ? true : false);
				Intent intent = new Intent();
				// Returns the result under the same key the page reads its starting type from.
				intent.putExtra("type_approval_step_setting", stepType);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		dialog.show();

	}

	private void bindViews() {
		// This runs on every resume, so the views are looked up again and their listeners attached
		// again each time.
		oneStepForm = (TextImageNormalForm) findViewById(R.id.tnf_one_appoval_setp);
		moreStepForm = (TextImageNormalForm) findViewById(R.id.tnf_more_appoval_setp);
		oneStepForm.setOnClickListener(this);
		moreStepForm.setOnClickListener(this);
	}
}
