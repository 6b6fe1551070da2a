/*
 * Runs a leave application form: it reads the workflow and task ids and the create or edit mode
 * from the intent, then takes the form definition as a JSON string from a loader. handleLoadResult
 * parses that string on a background task into formData, and then, on the UI thread, sets the
 * title and the default start step and hands off to onResponseParsed. That step either sets up the
 * leave-type field for a new form or fills the fields from saved values. The user picks a leave
 * type, leave days, a start step and pictures through child screens and dialogs whose results come
 * back in onActivityResult. On finish or next step, buildStartParams checks the fields and fills
 * formValues and extraValues, and then the request is either uploaded or passed on to the approver
 * chooser.
 */
package com.garsadex.pocket.workflow.activity.apply.leave;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.widget.CalendarView.DayState;
import com.garsadex.pocket.ui.widget.CalendarViewDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.json.JsonConvertUtils;
import com.garsadex.pocket.workflow.activity.apply.ApplyChooseApprovalerActivity;
import com.garsadex.pocket.workflow.activity.apply.BaseApplyLoaderActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyShowDescActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyStepListActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowLeaveTypeListActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowLeaveTypeListActivity.ItemEntity;
import com.garsadex.pocket.workflow.activity.apply.leave.widget.LeaveTimeView;
import com.garsadex.pocket.workflow.base.BaseApplyActivity.ApplyMode;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeActivity;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.pocket.workreport.wedgit.ImageGridView;
import com.garsadex.procuratorate.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag on the right title button is set in applyStartStep: 2222 when the chosen start step has
 * no assignee value, 1111 when it has one.
 */
public class CreateLeaveApplyActivity extends BaseApplyLoaderActivity {
	public static final String TAG = CreateLeaveApplyActivity.class.getSimpleName();

	/**
	 * Row showing the start step. handleLoadResult later replaces or removes its click handler,
	 * depending on how many steps the form offers.
	 */
	protected LinearLayout layoutApprovalStep;

	/**
	 * 流程活动节点
	 */
	protected TextView tvApprovalStep;

	/**
	 * 工作流描述文本域
	 */
	protected TextView tvWorkflowDesc;

	/**
	 * 封装表单内容的主容器
	 */
	protected RelativeLayout mainLayout;

	/**
	 * 请假理由输入
	 */
	protected EditText etReason;

	/**
	 * Holds the chosen days as a DayState list. Its string form is what buildStartParams submits
	 * and what onSaveInstanceState stores.
	 */
	protected LeaveTimeView leaveTimeView;

	/**
	 * The tag of this field holds the selected ItemEntity and its text shows the entity's name.
	 * getSelectedLeaveType and buildStartParams read the tag, not the text.
	 */
	protected TextFieldView tfvLeaveType;

	/**
	 * A new dialog is created on each selectLeaveTime call. It is kept in a field so onDestroy can
	 * dismiss it if it is still showing.
	 */
	protected CalendarViewDialog calendarDialog;

	/**
	 * The start step applied last by applyStartStep. It stays null until the form loads or the
	 * user picks a step, and buildStartParams then falls back to a lookup by nextTaskID.
	 */
	protected Map<String, Object> currentStep;

	/**
	 * The loader result must be a String; any other type fails the cast with ClassCastException.
	 */
	@Override public void onLoadFinished(Loader loader, Object data) {
		handleLoadResult(loader, (String) data);
	}

	// ////////////////////////////////////////////////////////////////
	// / override methods from super
	// ////////////////////////////////////////////////////////////////
	@Override protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before initialize runs, so the views of this layout already exist when
		// initialize is called.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workflow_leave_apply);
		super.initialize();

		// The id -10000 is the same one that onFinishStep and onNextStep pass to fillFormData.
		fileService = ApplyRequestHelper.createFileService(-10000, apObserver);

		handler.postDelayed(new Runnable() {
			@Override public void run() {
			}
		}, 200L);
	}

	/**
	 * Each value is copied only when its extra is present, so a missing extra leaves the field as
	 * it was. ApplyMode.valueOf throws IllegalArgumentException for a name that is not a constant
	 * of the enum.
	 */
	@Override protected void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("extra_workflow_type_id")) {
				workflowTypeId = intent.getLongExtra("extra_workflow_type_id", 0);
				request.workflowTypeId = workflowTypeId;
			}
			if (intent.hasExtra("extra_workflow_process_id")) {
				processId = intent.getLongExtra("extra_workflow_process_id", 0);
				request.processId = processId;

			}
			if (intent.hasExtra("extra_workflow_task_id")) {
				taskInstId = intent.getStringExtra("extra_workflow_task_id");
			}
			if (intent.hasExtra("extra_create_or_edit_mode")) {
				mode = ApplyMode.valueOf(intent
						.getStringExtra("extra_create_or_edit_mode"));
			}

			// The request type is set to 1 only when an intent exists.
			request.type = 1;
		}
	}

	/**
	 * Shows the form from a JSON array instead of loaded form data. The step row, the footer and
	 * the loading tip are hidden, and the left title button becomes a close button. previewData is
	 * stored first, and onBackPressed checks it to close without asking.
	 */
	@Override protected void showPreview(JsonArray data, String previewTitle) {
		previewData = data;
		if (data != null && data.size() > 0) {
			if (mainLayout != null) {
				mainLayout.setVisibility(View.VISIBLE);
			}
			if (layoutApprovalStep != null) {
				layoutApprovalStep.setVisibility(View.GONE);
			}
			if (footerLayout != null) {
				footerLayout.setVisibility(View.GONE);
			}
			if (loadingTipView != null) {
				loadingTipView.setVisibility(View.GONE);
			}
			if (titleBar != null && !TextUtils.isEmpty(previewTitle)) {
				titleBar.setCenterText(previewTitle);
			}
			if (titleBar != null) {
				((TextView) titleBar.getLeftView(0)).setText(R.string.close);
			}

			// 预览界面填充表单内容
			if (etReason != null && etReason.getVisibility() == View.GONE) {
				etReason.setVisibility(View.VISIBLE);
			}

			try {
				ArrayList<Map<String, Object>> leaveData = gson.fromJson(data,
						new TypeToken<ArrayList<Map<String, Object>>>() {
						}.getType());
				if (leaveData != null && leaveData.size() > 0) {
					// leaveType only works as a found flag. The loop does not stop at the first
					// match, so with several leavetype items the allowBlank of the last one
					// decides.
					String leaveType = null;
					boolean allowBlank = false;
					int len = leaveData.size();
					for (int i = 0; i < len; i++) {
						Map<String, Object> item = leaveData.get(i);

						if ("leavetype".equals(item.get("id"))) {
							leaveType = "has";
							allowBlank = toBoolean(item.get("allowBlank"));
						}

					}
					if (TextUtils.isEmpty(leaveType)) {
						tfvLeaveType.setVisibility(View.GONE);
					} else {
						tfvLeaveType.setVisibility(View.VISIBLE);
						// When blanks are not allowed, the hint marks the field as one to fill in;
						// otherwise the hint is left as the layout set it.
						if (!allowBlank) {
							tfvLeaveType.getTextItemTextView().setHint(R.string.xuantian);
						} 
					}

				}

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The main layout starts hidden, and onResponseParsed shows it once the form definition has
	 * arrived. The step text view gets an empty click handler, so taps on the step are handled
	 * only through layoutApprovalStep.
	 */
	@Override protected void initViews() {
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		mainLayout.setVisibility(View.GONE);
		tfvLeaveType = (TextFieldView) findViewById(R.id.tfv_leavetype);

		layoutApprovalStep = (LinearLayout) findViewById(R.id.tv_approval_step_layout);
		layoutApprovalStep.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				selectStartStep(view);
			}
		});
		etReason = (EditText) findViewById(R.id.et_workflow_reason);
		tvApprovalStep = (TextView) findViewById(R.id.tv_approval_step);
		tvApprovalStep.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

			}
		});
		tvWorkflowDesc = (TextView) findViewById(R.id.tv_workflow_desc);
		footerLayout = (LinearLayout) findViewById(R.id.ll_workflow_desc);
		tvWorkflowDesc.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onClickQueryAllDescTv(v);
			}
		});
		loadingTipView = (TextView) findViewById(R.id.empty_bg_tip);

		loadingTipView.setVisibility(View.GONE);
		tvWorkflowDesc.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				onClickQueryAllDescTv(v);

			}
		});

		imageGridView = (ImageGridView) findViewById(R.id.pfi_prove_image);
		leaveTimeView = (LeaveTimeView) findViewById(R.id.ltv_leave_time);
		leaveTimeView.setOnClickListener(new OnClickListener() {

			@Override public void onClick(View v) {
				selectLeaveTime(v);
			}
		});
		tfvLeaveType.setOnClickListener(new OnClickListener() {

			@Override public void onClick(View v) {

				// The current key is passed along so the list can show the existing choice.
				// Request code 10000 is matched in onActivityResult, which stores the returned
				// entity.
				Intent intent = new Intent(CreateLeaveApplyActivity.this, WorkflowLeaveTypeListActivity.class);
				WorkflowLeaveTypeListActivity.ItemEntity selected = getSelectedLeaveType();
				if (selected != null) {
					intent.putExtra("extra_leavetype_entity_value", selected.key);
				}
				startActivityForResult(intent, 10000);
			}
		});

		copyToField = (TextFieldView) findViewById(R.id.tfv_select_ccto);
		// The field may be absent from the layout. When it is present, it shows the contact count
		// followed by the unit string, for example 0 contacts gives "0" plus that string, so
		// copyToContacts must already be non-null here.
		if (copyToField != null) {
			copyToField.setTextItemValue(copyToContacts.size() + CreateLeaveApplyActivity.this.getString(R.string.person));
			copyToField.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					selectContacts(copyToContacts, preselectedContacts);
				}
			});
		}
	}

	/**
	 * Returns the tag only when it is an ItemEntity. A null tag or any other object gives null.
	 */
	private WorkflowLeaveTypeListActivity.ItemEntity getSelectedLeaveType() {
		Object tag = tfvLeaveType.getTag();
		if (tag != null && tag instanceof WorkflowLeaveTypeListActivity.ItemEntity) {
			return (WorkflowLeaveTypeListActivity.ItemEntity) tag;
		}
		return null;
	}

	/**
	 * A null entity is ignored, so the previous choice and text stay. This happens, for example,
	 * when a saved key maps to no known type.
	 */
	public void setSelectedLeaveType(WorkflowLeaveTypeListActivity.ItemEntity leave) {
		if (leave != null) {
			tfvLeaveType.setTag(leave);
			String name = leave.name;
			tfvLeaveType.setTextItemValue(name);
		}

	}

	@Override public void onClickTitleLeftTv(View view) {
		confirmExit();
	}

	/**
	 * In preview mode there is no input to lose, so back closes the screen at once.
	 */
	@Override public void onBackPressed() {
		if (previewData != null && previewData.size() > 0) {
			finish();
		} else {
			confirmExit();
		}
	}

	/**
	 * Only a new application asks before closing. It closes right away when reason, leave time and
	 * leave type are all empty and no picture is attached; any one of them filled shows the yes/no
	 * dialog. Other modes close without asking.
	 */
	private void confirmExit() {
		if (mode == ApplyMode.CREATE) {
			String leaveTime = leaveTimeView.getTextItemValue().toString().trim();
			String reason = etReason.getText().toString().trim();
			String leaveType = tfvLeaveType.getTextItemValue().toString().trim();
			if (TextUtils.isEmpty(reason) && imageGridView.getPictureCount() <= 0 && TextUtils.isEmpty(leaveTime)
					&& TextUtils.isEmpty(leaveType)) {
				finish();
			} else {
				final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
				builder.setMessage(getString(R.string.cancel_apply));
				builder.setPositiveText(getString(R.string.yes));
				builder.setNegativeText(getString(R.string.no));
				builder.setPositiveListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						finish();
						builder.dismiss();
					}
				});
				builder.setNegativeListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						builder.dismiss();

					}
				});
				alertDialog = builder.create();
				builder.show();
			}
		} else {
			finish();
		}
	}

	public void onClickQueryAllDescTv(View v) {
		// 取出完整的描述，并显示
		Intent intent = new Intent(this, WorkflowApplyShowDescActivity.class);
		// The full workflow remark from formData is passed to the description screen.
		intent.putExtra("extra_workflow_desc", getStringValue(formData, "remark"));
		startActivity(intent);
		ActivityUtils.finishWithAnimation(this);
	}

	/**
	 * The dialog starts from the days already chosen. Only the confirm button copies its days
	 * back, so closing the dialog any other way leaves leaveTimeView unchanged.
	 */
	public void selectLeaveTime(View v) {
		calendarDialog = new CalendarViewDialog(CreateLeaveApplyActivity.this);
		calendarDialog.setStateDays(leaveTimeView.getDayVoList());
		calendarDialog.setConfirmClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				List<DayState> voList = calendarDialog.getStateDays();
				leaveTimeView.setDayVoList(voList);
				calendarDialog.dismiss();
			}
		});
		calendarDialog.show();
	}

	@Override protected void onResume() {
		super.onResume();
		// Picture loading in the grid follows the activity's lifecycle: it resumes here and pauses
		// in onPause.
		imageGridView.resumeLoading();
	}

	@Override protected void onPause() {
		super.onPause();
		imageGridView.pauseLoading();
	}

	// ////////////////////////////////////////////////////////////////
	// / protected & private methods
	// ////////////////////////////////////////////////////////////////
	@Override protected boolean isFormValid() {
		return false;
	}

	@Override protected void submit() {

	}

	/**
	 * Returns false as soon as one check fails, after a toast. Entries put before that point stay
	 * in formValues and extraValues. The fixed ids and reqId go in first. Assignment data is added
	 * only when formData has an isNeedAssignNext map. Then each view item, matched by its id, adds
	 * its value under its itemId.
	 */
	private boolean buildStartParams() {
		if (getIntent().hasExtra("extra_workflow_type_id")) {
			formValues.put("processDefineId", workflowTypeId);
		}
		if (getIntent().hasExtra("extra_workflow_process_id")) {
			formValues.put("processId", processId);
		}
		formValues.put("reqId", startTime);
		if (!TextUtils.isEmpty(taskInstId)) {
			formValues.put("taskInstId", taskInstId);
		}

		if (formData != null) {
			Map<String, Object> assignNext = getMapValue(formData, "isNeedAssignNext");
			if (assignNext != null) {
				String nextTaskId = getStringValue(assignNext, "nextTaskID");
				// A step the user picked takes precedence; otherwise the step whose task matches
				// nextTaskID is used.
				if (currentStep == null) {
					currentStep = findActExtByTaskId(nextTaskId);
				}
				extraValues.put("nextTaskID", getStringValue(assignNext, "nextTaskID"));
				Map<String, Object> assignUser = getMapValue(currentStep, "assignUser");
				extraValues.put("assignUserID", assignUser);
				AppLogger.info(TAG, "assignUserId is " + assignUser);
				extraValues.put("assignTaskID", getStringValue(currentStep, "taskID"));
				String reason = etReason.getText().toString().trim();
				// The reason is stored under the fixed "reason" key here, and again under the
				// item's itemId when the form view has a reason item.
				extraValues.put("reason", reason);
			}

		}
		ArrayList<Map<String, Object>> formView = getMapListValue(formData, "view");
		if (formView != null) {
			int len = formView.size();
			for (int i = 0; i < len; i++) {
				Map<String, Object> e = formView.get(i);
				// When the form has a reason item, the reason is required; an empty reason stops
				// the build.
				if ("reason".equals(e.get("id"))) {
					String reason = etReason.getText().toString().trim();
					if (TextUtils.isEmpty(reason)) {
						showCenterToastById(R.string.input_apply_reason);
						return false;
					}
					// String.valueOf turns a null itemId into the key "null".
					extraValues.put(String.valueOf(e == null ? "" : e.get("itemId")), reason);

				}
				if ("photo".equals(e.get("id"))) {
					// 获取图片
					imageGridView.getPictureCount();
					// The pictures are submitted as the grid's list of image hash keys.
					extraValues.put(String.valueOf(e == null ? "" : e.get("itemId")),
							imageGridView.getImageHashKeyList());
				}
				if ("leavetype".equals(e.get("id"))) { // 请假类型
					String type = tfvLeaveType.getTextItemValue().toString().trim();
					// The empty check runs only when the item's allowBlank is true. The entity
					// key, not the displayed name, is stored, and nothing is stored when no entity
					// is tagged.
					if (toBoolean(e.get("allowBlank"))) {
						if (TextUtils.isEmpty(type)) {
							showCenterToastById(R.string.input_apply_leavetype);
							return false;
						}
					}
					WorkflowLeaveTypeListActivity.ItemEntity typeEntity = (WorkflowLeaveTypeListActivity.ItemEntity) tfvLeaveType.getTag();
					if (typeEntity != null) {
						extraValues.put(String.valueOf(e == null ? "" : e.get("itemId")), typeEntity.key);
					}
				}
				if ("leavetime".equals(e.get("id"))) {
					// A leave time is required whenever the form has a leavetime item.
					if (TextUtils.isEmpty(leaveTimeView.getLeaveTimeStr())) {
						showCenterToastById(R.string.select_leave_time);
						return false;
					}
					if (leaveTimeView.getDays() > Float.MAX_VALUE) {
						NumberFormat nf = NumberFormat.getInstance();
						nf.setMaximumFractionDigits(1);
						showCenterToast(getString(R.string.leave_max_time,nf.format(Float.MAX_VALUE)));
						return false;
					}
					// A missing itemId is only logged. The value is still stored, under the key
					// "null".
					if (e.get("itemId") == null) {
						AppLogger.info(TAG, "leavetime e.get(\"itemId\") is null");
					}
					extraValues.put(String.valueOf(e == null ? "" : e.get("itemId")),
							leaveTimeView.getLeaveTimeStr());

				}
			}
		}

		return true;
	}

	/**
	 * Nothing is sent when the build fails or the device is offline. In the offline case only a
	 * toast appears. Otherwise progress is shown, and the form data and files to upload go to
	 * FileNetService.
	 */
	@Override public void onFinishStep() {
		boolean flag = buildStartParams();

		if (!flag) {
			AppLogger.info(getClass().getSimpleName(),
					"startProcess, flag=" + flag + ", mStartProcessPostParams=" + gson.toJson(extraValues));
		}
		if (flag) {

			if (NetChangeReciver.isNetworkAvailable()) {
				showProgress(R.string.commiting);
				LinkedHashSet<UploadInfo> uploadInfos = new LinkedHashSet<UploadInfo>();
				WorkflowFormData request = new WorkflowFormData();
				fillFormData(request, uploadInfos, -10000);
				AppLogger.info(TAG, "mStartProcessPostParams=" + extraValues);
				FileNetService.getInstance().uploadFiles(uploadInfos, request);

			} else {
				showCenterToastById(R.string.workflow_network_failed_msg);
			}

		}
	}

	/**
	 * Packs the same request and upload set as onFinishStep, without a network check, and hands
	 * them to the approver chooser. That screen also gets the current step name as its tip text.
	 */
	@Override public void onNextStep() {
		boolean flag = buildStartParams();
		if (flag) {
			LinkedHashSet<UploadInfo> uploadInfos = new LinkedHashSet<UploadInfo>();
			WorkflowFormData request = new WorkflowFormData();
			fillFormData(request, uploadInfos, -10000);
			Intent intent = new Intent(CreateLeaveApplyActivity.this, ApplyChooseApprovalerActivity.class);
			intent.putExtra("extra_title", getString(R.string.select_approval_person));
			intent.putExtra("extra_tipBar_text", tvApprovalStep.getText().toString().trim());
			intent.putExtra("extra_submit_params_data", request);
			intent.putExtra("extra_submit_params_uploadInfo", uploadInfos);
			startActivity(intent);
		}

	}

	public void selectStartStep(View v) {
		// The step list opens only when the loaded form reported success. It returns through
		// request code 1.
		if (getBooleanValue(formData, "success")) {
			Intent intent = new Intent(CreateLeaveApplyActivity.this, WorkflowApplyStepListActivity.class);
			intent.putExtra("extra_workflow_step_list", getMapListValue(formData, "actExts"));
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.activity_open_down_up, R.anim.alpha_no_changed);
		}
	}

	/**
	 * Shows the step's taskName and chooses the right title button. Example: an assignUser of
	 * {value: ""} gives next step with tag 2222, while a non-empty value gives finish with tag
	 * 1111. taskName must be a String and assignUser a Map, or the casts throw ClassCastException.
	 */
	protected void applyStartStep(Map<String, Object> actExt) {
		if (actExt != null) {
			tvApprovalStep.setText((String) actExt.get("taskName"));
			Map<String, Object> assignUser = (Map<String, Object>) actExt.get("assignUser");
			AppLogger.info(TAG, "initStartActivity: assignUser = " + assignUser);
			if (assignUser == null || TextUtils.isEmpty((String) assignUser.get("value"))) {
				titleBar.setRightItemResource(0, R.string.next_step);
				((TextView) titleBar.getRightView(0)).setTag(Integer.valueOf(2222));
			} else {
				titleBar.setRightItemResource(0, R.string.finish);
				((TextView) titleBar.getRightView(0)).setTag(Integer.valueOf(1111));
			}
			this.currentStep = actExt;
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 brings back a start step, 123, 456 and 789 are passed to the image grid, and
		// 10000 brings back a leave type. Any other code is only logged.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Map<String, Object> actExt = (Map<String, Object>) data
						.getSerializableExtra("extra_workflow_step");
				if (actExt != null) {
					applyStartStep(actExt);
				}
			}
			break;
		case 123:
			imageGridView.onCameraResult(requestCode, resultCode, data);
			break;
		case 456:
			imageGridView.onPicturesSelected(requestCode, resultCode, data);
			break;
		case 789:
			imageGridView.onPicturesDeleted(requestCode, resultCode, data);
			break;
		case 10000:
			if (resultCode == Activity.RESULT_OK && data != null) {
				WorkflowLeaveTypeListActivity.ItemEntity selected = data.getParcelableExtra("extra_leavetype_entity");
				setSelectedLeaveType(selected);
			}
			break;
		default:
			AppLogger.info(TAG, "illegal argument requestCode");
			break;
		}
	}

	/**
	 * Uses the same request code 1 as selectStartStep, so the chosen step also goes through
	 * applyStartStep.
	 */
	public void selectStep(View v) {
		Intent intent = new Intent(CreateLeaveApplyActivity.this, WorkflowApplyStepListActivity.class);
		intent.putExtra("extra_edit_type", EditWorkflowTypeActivity.EditType.EDIT_STEP.toString());
		startActivityForResult(intent, 1);
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// The open dialog is dismissed so its window is not left attached to a destroyed activity.
		if(calendarDialog != null && calendarDialog.isShowing()){
			calendarDialog.dismiss();
		}
	}

	/**
	 * Returns early if the activity is closing, and an empty response offers a retry. Otherwise
	 * parsing runs on a background task. Success stores formData and updates the UI. A failure
	 * flag shows the server's msg. A null map or bad JSON leads to retry. After every outcome,
	 * loader 0 is destroyed on the UI thread.
	 */
	@Override public void handleLoadResult(final Loader<String> loader, final String response) {
		if (isFinishing() || isActivityDestroyed())
			return;
		if (TextUtils.isEmpty(response)) {
			showRetry();
		} else {
			BackgroundTask2<Object, Object, Object> task = new BackgroundTask2<Object, Object, Object>() {

				@Override protected Object doInBackground(Object... objects) {
					JSONObject jo;
					try {
						jo = new JSONObject(response);
						final Map<String, Object> map = JsonConvertUtils.toMap(jo);
						if (map != null) {
							boolean success = false;
							if (map.containsKey("success") && (Boolean) map.get("success")) {
								success = true;
							}
							if (success) { // 正常
								// formData is assigned on the background thread before the UI
								// runnable posted below reads it.
								loadCopyTo(map);
								formData = map;

								runOnUiThread(new Runnable() {

									@Override public void run() {
										titleBar.setCenterText((String) map.get("processName"));
										onFormLoaded();

										try {
											// A non-Integer allowSkip value throws
											// ClassCastException, which is caught and leaves
											// stepIndex unchanged.
											stepIndex = (Integer) map.get("allowSkip");

										} catch (Exception e) {
											e.printStackTrace();
										}

										List<Map<String, Object>> votes = (List<Map<String, Object>>) map
												.get("actExts");
										int votesLen = votes != null ? votes.size() : 0;
										// The first step is the default. The arrow and picker
										// appear only with more than one step and a nonzero
										// stepIndex. Example: three steps with allowSkip 1 become
										// selectable, while a single step clears the arrow and the
										// click handler.
										if (votes != null && votesLen > 0) {
											applyStartStep(votes.get(0));
											// 刷新界面
											if (votesLen > 1 && stepIndex != 0) {
												Drawable right = getResources().getDrawable(
														R.drawable.contents_arrow);
												tvApprovalStep.setCompoundDrawablesWithIntrinsicBounds(null, null,
														right, null);
												layoutApprovalStep.setOnClickListener(new OnClickListener() {

													@Override public void onClick(View v) {
														selectStartStep(v);
													}
												});
											} else {
												tvApprovalStep.setCompoundDrawablesWithIntrinsicBounds(null, null,
														null, null);
												layoutApprovalStep.setOnClickListener(null);
											}
										}
										// The parsed form is applied before the refresh, and the
										// loading state is cleared last.
										onResponseParsed(loader, response);

										onRefresh();

										isLoading = false;
										loadingTipView.setVisibility(View.GONE);
									}
								});
							} else {
								// In the failure branch the loading message and tip view are
								// also updated through runOnUiThread.
								runOnUiThread(new Runnable() {
									@Override public void run() {
										updateLoadingMessage((String) map.get("msg"));
										// In the failure branch the screen stays in the loading
										// state and shows the message in the tip view.
										isLoading = true;
										loadingTipView.setVisibility(View.VISIBLE);
									}
								});
							}
						} else {
							onRefresh();
							showRetry();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showLoadingResource(R.string.load_failed);
						showRetry();
					}
					runOnUiThread(new Runnable() {
						@Override public void run() {
							getSupportLoaderManager().destroyLoader(0);
						}
					});
					return null;
				}
			};
			task.execute(new Object[0]);
		}
	}

	@Override public void onResponseParsed(Loader<String> loader, String data) {
		// A new form only needs the leave-type field shown, with a hint when blanks are not
		// allowed. Other modes copy the saved values into the fields.
		if (mode == ApplyMode.CREATE) {
			ArrayList<Map<String, Object>> formView = getMapListValue(formData, "view");
			if (formView != null && formView.size() > 0) {
				int len = formView.size();
				for (int i = 0; i < len; i++) {
					Map<String, Object> e = formView.get(i);

					if ("leavetype".equals(e.get("id"))) {
						// 请假类型
						tfvLeaveType.setVisibility(View.VISIBLE);
						if (!toBoolean(e.get("allowBlank"))) {
							tfvLeaveType.getTextItemTextView().setHint(R.string.xuantian);
						}
					}
				}

			}
		} else {
			fillFormFromData();
		}

		mainLayout.setVisibility(View.VISIBLE);
		// the loaded form shows the button applyStartStep labelled (下一步 or 完成), as the other apply forms do
		titleBar.showRightItem(0);
	}

	/**
	 * Skipped when restored is set. It first maps each view item id to its itemId, then reads each
	 * value from formData's data map under that key. Keys that are not found stay null.
	 */
	private void fillFormFromData() {
		if (!restored) {
			String reasonKey = null;
			String uploadPicturesKey = null;
			String leaveTimeKey = null;
			String leaveTypeKey = null;
			ArrayList<Map<String, Object>> formView = getMapListValue(formData, "view");
			if (formView != null && formView.size() > 0) {
				int len = formView.size();
				for (int i = 0; i < len; i++) {
					Map<String, Object> e = formView.get(i);

					if ("reason".equals(e.get("id"))) {
						reasonKey = getStringValue(e, "itemId");

					}
					if ("photo".equals(e.get("id"))) {

						uploadPicturesKey = getStringValue(e, "itemId");

					}

					if ("leavetime".equals(e.get("id"))) {
						leaveTimeKey = getStringValue(e, "itemId");
					}
					if ("leavetype".equals(e.get("id"))) {
						// 请假类型
						leaveTypeKey = getStringValue(e, "itemId");
					}

				}
			}
			Map<String, Object> data = getMapValue(formData, "data");
			etReason.setText(getStringValue(data, reasonKey));
			List<Object> images = getListValue(data, uploadPicturesKey);

			restoreImageInfos(images, imageGridView);
			String leaveTime = getStringValue(data, leaveTimeKey);
			if (!TextUtils.isEmpty(leaveTime)) {
				// The stored leave time string is turned back into the DayState list that the
				// calendar uses.
				List<DayState> voList = ApplyRequestHelper.parseDayVoList(leaveTime);
				leaveTimeView.setDayVoList(voList);
			}
			String leaveTypeValue = getStringValue(data, leaveTypeKey);
			if (!TextUtils.isEmpty(leaveTypeValue)) {
				tfvLeaveType.setVisibility(View.VISIBLE);
				// The stored key is turned into the entity; setSelectedLeaveType ignores a null
				// result.
				WorkflowLeaveTypeListActivity.ItemEntity selected = WorkflowLeaveTypeListActivity.getEntityByKey(this, leaveTypeValue);
				setSelectedLeaveType(selected);
			}

		}
	}

	@Override protected void onFormLoaded() {
		if (formData != null) {
			String.valueOf(formData.get("processName"));
			// The text is a fixed prompt. The full remark opens through onClickQueryAllDescTv.
			tvWorkflowDesc.setText(getString(R.string.apply_desc2));
			if (TextUtils.isEmpty(String.valueOf(formData.get("remark")))) {
				footerLayout.setVisibility(View.GONE);
				tvWorkflowDesc.setVisibility(View.GONE);
			} else {
				footerLayout.setVisibility(View.VISIBLE);
				tvWorkflowDesc.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Android passes a non-null bundle here. The keys must match those written in
	 * onSaveInstanceState. The leave type is not saved, so it is not restored here.
	 */
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		etReason.setText(savedInstanceState.getCharSequence("reason"));
		imageGridView.addPicturesFromJson(savedInstanceState.getStringArrayList("imageHashKey"));
		leaveTimeView.setDayVoList(ApplyRequestHelper.parseDayVoList(savedInstanceState.getString("leaveTime")));
		tvApprovalStep.setText(savedInstanceState.getCharSequence("nextTask"));
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putCharSequence("reason", etReason.getText());
		// The image label list must really be an ArrayList, or the cast throws.
		// onRestoreInstanceState reads it back through addPicturesFromJson.
		outState.putStringArrayList("imageHashKey", (ArrayList<String>) imageGridView.getImageLabelList());
		outState.putString("leaveTime", leaveTimeView.getLeaveTimeStr());
		outState.putCharSequence("nextTask", tvApprovalStep.getText());
	}

}
