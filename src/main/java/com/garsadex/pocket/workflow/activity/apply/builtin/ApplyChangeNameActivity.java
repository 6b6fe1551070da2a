/*
 * A workflow screen for applying to change a name. onCreate copies the ids from the launching
 * Intent into requestInfo and fetches the process view with a GET request. A successful response
 * is parsed into workflowInfo, and fillFormData uses it to show the next approval step and prefill
 * the reason and new-name fields. Only after that are the form and the title bar's finish button
 * shown. Submitting validates the fields into requestBody and formData and sends them through
 * WorkflowHttpSender; on success, submitCallback opens the finish screen. Cancel and back both ask
 * for confirmation once either field has text.
 */
package com.garsadex.pocket.workflow.activity.apply.builtin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.loader.HttpAsyncThread.HttpCallback;
import com.garsadex.pocket.loader.HttpAsyncThread.HttpMethod;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.request.ProcessOperationRequest;
import com.garsadex.pocket.workflow.entity.response.StartProcessResp;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.procuratorate.R;

import org.apache.http.ParseException;

public class ApplyChangeNameActivity extends BaseWorkflowActivity implements OnClickListener {
	public static final String TAG = ApplyChangeNameActivity.class.getSimpleName();

	protected TitleBar titleBar;
	protected TextImageNormalForm approvalStepForm;
	protected EditText reasonInput;
	protected TextEditableForm nameForm;
	protected LinearLayout mainLayout;
	protected TextView emptyTip;
	protected MoaAlertDialog alertDialog;

	/**
	 * Holds the ids read from the Intent: taskId is sent as processDefineId, processId as
	 * processId, and remark carries the task instance id string that is later sent as taskInstId.
	 */
	protected ProcessOperationRequest requestInfo = new ProcessOperationRequest();
	/**
	 * Set once when the activity object is built, so every submit from this screen sends the same
	 * reqId.
	 */
	protected long requestId = System.currentTimeMillis();
	/**
	 * requestBody and formData are reused by every submit; addProperty replaces an existing key,
	 * so a retry overwrites values rather than piling up duplicates.
	 */
	protected JsonObject requestBody = new JsonObject();
	protected JsonObject formData = new JsonObject();
	/**
	 * Stays null until a load response parses as a JSON object.
	 */
	protected JsonObject workflowInfo;// 工作流详情信息

	private String tempValue = "";

	/**
	 * Starts at 1 and is overwritten only when the load response has an addApproval field.
	 */
	private int addApproval = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE shrinks the window when the keyboard opens; ALWAYS_HIDDEN keeps the
		// keyboard closed when the screen first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager
				.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_apply_change_name);
		setupTitleBar();
		initViews();
		// Must run before loadProcessInfo, because the request parameters are read from
		// requestInfo; otherwise the ids would stay at their defaults.
		readIntentExtras();
		showError("");
		loadProcessInfo();
	}

	protected void setupTitleBar() {
		titleBar = TitleBar.create(this, this, this, this, R.string.modify_name, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.view_title_left:
						onClickTitleLeftTv(v);
						break;
					case R.id.view_title_right:
						submit();
						break;
				}
			}
		}, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
		// The finish item stays hidden until fillFormData shows it, so submit cannot run before
		// the process view has loaded.
		titleBar.hideRightItem(0);
	}

	protected void initViews() {
		approvalStepForm = (TextImageNormalForm) findViewById(R.id.tfv_approval_step);
		nameForm = (TextEditableForm) findViewById(R.id.efv_change_name);
		CharacterUtils.applyInputFilter(nameForm.getEditText());
		reasonInput = (EditText) findViewById(R.id.et_workflow_reason);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		// Kept invisible until fillFormData reveals it after a successful load.
		mainLayout.setVisibility(View.INVISIBLE);
		emptyTip = (TextView) findViewById(R.id.empty_bg_tip);
		emptyTip.setVisibility(View.INVISIBLE);
		// The empty tip also works as a retry button: a tap hides it and reloads after a 100 ms
		// delay on mainHandler.
		emptyTip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				emptyTip.setVisibility(View.INVISIBLE);
				showError("");
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadProcessInfo();
					}
				}, 100);
			}
		});
	}

	protected void readIntentExtras() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		if (intent.hasExtra("extra_workflow_type_id")) {
			long taskId = intent.getLongExtra("extra_workflow_type_id", 0L);
			requestInfo.taskId = taskId;
		}
		if (intent.hasExtra("extra_workflow_process_id")) {
			long processId = intent.getLongExtra("extra_workflow_process_id", 0L);
			requestInfo.processId = processId;
		}
		if (intent.hasExtra("extra_workflow_task_id")) {
			String key = intent.getStringExtra("extra_workflow_task_id");
			requestInfo.remark = key;
		}
		// This value is sent as isNeedExtInfo in the load request.
		requestInfo.status = 1;
	}

	/**
	 * Builds a GET request with the definition id, the process id, the ext-info flag and permType
	 * "13"; the callback decides whether to fill the form or show the empty tip.
	 */
	protected void loadProcessInfo() {
		HttpAsyncThread.Builder request = new HttpAsyncThread.Builder();
		request.setUrl(WorkflowUrls.loadProcessViewUrl());
		request.addParam("processDefineId", requestInfo.taskId);
		request.addParam("processId", requestInfo.processId);
		request.addParam("isNeedExtInfo", Integer.valueOf(requestInfo.status));
		request.addParam("permType", "13");
		request.setMethod(HttpMethod.GET);
		request.setCallback(new HttpCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onResult(final String result) {
				// Drops results that arrive after the screen is closing, then switches to the UI
				// thread before touching any view.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onRefresh();
						if (TextUtils.isEmpty(result)) {
							emptyTip.setVisibility(View.VISIBLE);
						} else {
							if (TextUtils.isEmpty(result)) {
								emptyTip.setVisibility(View.VISIBLE);
							} else {
								try {
									JsonElement element = new JsonParser().parse(result);
									workflowInfo = element.getAsJsonObject();

									if (workflowInfo.has("addApproval")) {
										addApproval = workflowInfo.get("addApproval").getAsInt();
									}

									// If "success" is absent, get returns null and the call
									// throws; the catch below then shows the empty tip, just like
									// a false success value.
									if (workflowInfo.get("success").getAsBoolean()) {
										fillFormData();
									} else {
										emptyTip.setVisibility(View.VISIBLE);
									}
								} catch (Exception e1) {
									e1.printStackTrace();
									emptyTip.setVisibility(View.VISIBLE);
								}
							}
							// Clears focus from the reason field and moves it to the approval step
							// so the keyboard stays closed; the 500 ms post repeats the focus
							// request.
							mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									reasonInput.clearFocus();
									approvalStepForm.requestFocus();
									KeyboardUtils2.hideKeyboard(ApplyChangeNameActivity.this);
								}
							}, 100);
							mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									approvalStepForm.requestFocus();
								}
							}, 500L);
						}
					}
				});
			}
		});
		request.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * All three lookups share one try, so a missing "view" also leaves data and isNeedAssignNext
	 * null, skipping both the step name and the field prefill.
	 */
	protected void fillFormData() {
		if (workflowInfo == null) {// 判断是否有数据
			return;
		}

		JsonArray viewArray = null;
		JsonObject processDataObj = null;
		JsonObject nextApproval = null;

		try {
			viewArray = workflowInfo.get("view").getAsJsonArray();
			processDataObj = workflowInfo.get("data").getAsJsonObject();
			nextApproval = workflowInfo.get("isNeedAssignNext").getAsJsonObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (nextApproval != null) {// 填充下一步审批人
			try {
				String nextTaskName = nextApproval.get("nextTaskName").getAsString();
				// The admin audit title is shown as the principal audit title; any other step name
				// is shown as it is.
				if (getString(R.string.admin_audit_title).equals(nextTaskName)) {
					approvalStepForm.setValue(getString(R.string.principal_audit_title));
				} else {
					approvalStepForm.setValue(nextTaskName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (viewArray != null && processDataObj != null) {
			int size = viewArray.size();
			// Each view entry maps a field id to an itemId key in data. For example,
			// {"id":"reason","itemId":"f1"} with data {"f1":"moving"} puts "moving" in the reason
			// box with the cursor at 6.
			for (int i = 0; i < size; i++) {
				try {
					JsonObject chData = viewArray.get(i).getAsJsonObject();
					if (chData != null) {
						if ("reason".equals(chData.get("id").getAsString())) {
							// A missing or JSON-null itemId becomes the key "", so the lookup then
							// uses the empty key.
							Object obj = chData.get("itemId") == null || chData.get("itemId").isJsonNull() ? null : chData.get("itemId").getAsString();
							if (obj == null) {
								obj = "";
							}
							String itemId = String.valueOf(obj);
							if (processDataObj.get(itemId) != null) {
								String reason = processDataObj.get(itemId).getAsString();
								int index = reason == null ? 0 : reason.length();
								this.reasonInput.setText(reason);
								this.reasonInput.setSelection(index);
							}

						}
						if ("modifyName".equals(chData.get("id").getAsString())) {
							Object obj = chData.get("itemId") == null || chData.get("itemId").isJsonNull() ? null : chData.get("itemId").getAsString();
							if (obj == null) {
								obj = "";
							}
							String itemId = String.valueOf(obj);
							if (processDataObj.get(itemId) != null) {
								String reason = processDataObj.get(itemId).getAsString();
								int index = reason == null ? 0 : reason.length();
								this.nameForm.setValue(reason);
								this.nameForm.getEditText().setSelection(index);
							}
						}
					}
				} catch (Exception e) {
					// Each entry has its own try, so one malformed entry does not stop the rest
					// from filling.
					e.printStackTrace();
				}
			}
		}
		// The layout and finish button are shown whenever workflowInfo is present, even if the
		// view or data parts failed to parse.
		mainLayout.setVisibility(View.VISIBLE);
		this.titleBar.showRightItem(0);
	}

	@Override
	public void onClick(View v) {
	}

	public void onClickTitleLeftTv(View v) {
		confirmExit();
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	// 弹框提示 取消本次申请
	private void confirmExit() {
		// Finishes at once when both the trimmed reason and the trimmed name are empty; otherwise
		// it asks before discarding the input.
		if (TextUtils.isEmpty(this.reasonInput.getText().toString().trim())
				&& TextUtils.isEmpty(this.nameForm.getValueTrim())) {
			finish();
		} else {
			final MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(this);
			builder.setMessage(getString(R.string.cancel_apply));
			builder.setPositiveText(getString(R.string.yes));
			builder.setNegativeText(getString(R.string.no));
			builder.setPositiveListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ApplyChangeNameActivity.this.finish();
					builder.dismiss();
				}
			});
			builder.setNegativeListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
			// The built dialog is kept in alertDialog, but it is shown through builder.show().
			alertDialog = builder.create();
			builder.show();
		}
	}

	/**
	 * Hides the keyboard, validates and collects the fields, checks the network, and only then
	 * sends; any failed step stops with a toast and sends nothing.
	 */
	protected void submit() {
		KeyboardUtils2.hideKeyboard(this);
		if (!collectFormData()) {
			return;
		}
		if (!NetChangeReciver.isNetworkAvailable()) {
			showCenterToastById(R.string.workflow_network_failed_msg);
			return;
		}
		WorkflowHttpSender.getInstance().sendJsonRequest(requestBody, formData, submitCallback);
	}

	/**
	 * Returns false to stop the submit. Entries written before a failed check stay in formData
	 * until the next submit overwrites them.
	 */
	protected boolean collectFormData() {
		Intent intent = this.getIntent();
		if (intent == null) {
			return false;
		}
		if (intent.hasExtra("extra_workflow_type_id")) {
			requestBody.addProperty("processDefineId", requestInfo.taskId);
		}
		if (intent.hasExtra("extra_workflow_process_id")) {
			requestBody.addProperty("processId", requestInfo.processId);
		}
		requestBody.addProperty("reqId", requestId);

		if (!TextUtils.isEmpty(requestInfo.remark)) {
			requestBody.addProperty("taskInstId", requestInfo.remark);
		}

		// When isNeedAssignNext is present, it copies the next task id, which is written both as
		// nextTaskID and as assignTaskID. The executor is sent as a {text, value} object under
		// assignUserID. Reason and new name are also sent under fixed keys.
		if (workflowInfo != null) {
			JsonObject nextTaskData = workflowInfo.getAsJsonObject("isNeedAssignNext");
			if (nextTaskData != null) {
				// 是否选审批人
				String nextTaskID = nextTaskData.get("nextTaskID").getAsString();
				formData.addProperty("nextTaskID", nextTaskID);
				String nextExecutorName = nextTaskData.get("nextExecutorName").getAsString();
				String nextExecutorID = nextTaskData.get("nextExecutorID").getAsString();
				JsonObject assignUserObj = new JsonObject();
				assignUserObj.addProperty("text", nextExecutorName);
				assignUserObj.addProperty("value", nextExecutorID);
				formData.add("assignUserID", assignUserObj);
				formData.addProperty("assignTaskID", nextTaskID);
				String subject = reasonInput.getText().toString().trim();// 申请原因
				formData.addProperty("reason", subject);

				String newName = nameForm.getValueTrim();
				formData.addProperty("modifyName", newName);
			}
		}

		// The view entries also write the same values under their itemId keys, the same keys
		// fillFormData reads from.
		JsonArray viewArray = workflowInfo.get("view").getAsJsonArray();
		if (viewArray != null) {
			int size = viewArray.size();
			for (int i = 0; i < size; i++) {
				JsonObject chData = viewArray.get(i).getAsJsonObject();
				if ("reason".equals(chData.get("id").getAsString())) {
					String reason = reasonInput.getText().toString().trim();
					boolean allowBlank = (chData.get("allowBlank") == null ? false : chData
							.get("allowBlank").getAsBoolean());
					// When allowBlank is true and the trimmed reason is empty, a toast is shown
					// and submission stops.
					if (allowBlank && TextUtils.isEmpty(reason)) {
						showCenterToastById(R.string.please_input_apply_reason);
						return false;
					}
					// The key is the plain itemId text, as in fillFormData, so these form entries
					// use the same key text as the prefill lookup.
					String key = chData == null || chData.get("itemId") == null || chData.get("itemId").isJsonNull() ? "" : chData.get("itemId").getAsString();
					formData.addProperty(key, reason);
				}
				if ("modifyName".equals(chData.get("id").getAsString())) {
					String name = this.nameForm.getValueTrim();
					boolean allowBlank = (chData.get("allowBlank") == null ? false : chData
							.get("allowBlank").getAsBoolean());
					if (allowBlank && TextUtils.isEmpty(name)) {
						showCenterToastById(R.string.input_change_name);
						return false;
					}
					// A name shorter than two characters is rejected whatever allowBlank says. For
					// example, "A" (length 1) fails, and so does an empty name.
					if (name.length() < 2) {
						showCenterToastById(R.string.input_change_name2);
						return false;
					}
					String key = chData == null || chData.get("itemId") == null || chData.get("itemId").isJsonNull() ? "" : chData.get("itemId").getAsString();
					formData.addProperty(key, name);
				}
			}
		}

		return true;
	}

	/**
	 * Shows a progress indicator on start. On a successful reply it opens the finish screen with
	 * the returned task and process instance ids, then closes this screen.
	 */
	protected HttpCallback submitCallback = new HttpCallback() {

		@Override
		public void onStart() {
			showProgress(R.string.commiting);
		}

		@Override
		public void onResult(String data) {
			if (isFinishing() || isActivityDestroyed()) {
				return;
			}
			AppLogger.info("StartProcessResp", "StartProcessResp=" + data);
			if (!TextUtils.isEmpty(data)) {
				try {
					Gson gson = new Gson();
					// Gson maps the reply onto StartProcessResp; its success, msg and data fields
					// decide the outcome below.
					StartProcessResp resp = gson.fromJson(data, StartProcessResp.class);
					if (resp != null && resp.success) {
						onRefresh();
						if (workflowInfo != null) {// 判断是否有数据
							// Appending "" turns the defineOrgin value into the label passed to
							// the finish screen.
							String defineName = workflowInfo.get("defineOrgin").getAsString() + "";
							AppRouter.WorkflowIntents.startApplyFinish(ApplyChangeNameActivity.this,
									resp.data.taskInstID, resp.data.processInstID, defineName);
							finish();
						}
					} else if (resp != null && !resp.success) {
						// When the server reports failure, its own msg is shown if present;
						// otherwise a generic failure text is shown.
						if (!TextUtils.isEmpty(resp.msg)) {
							updateLoadingMessage(resp.msg);
						} else {
							showLoadingResource(R.string.action_fail);
						}
					} else {
						showLoadingResource(R.string.action_fail);
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
					showLoadingResource(R.string.action_fail);
				} catch (JsonParseException e1) {
					e1.printStackTrace();
					showLoadingResource(R.string.action_fail);
				}
			} else {
				showLoadingResource(R.string.action_fail);
			}
		}
	};
}
