/*
 * Shows a permission-apply form and starts its approval process on the server. On create,
 * readIntent copies the intent extras into startRequest and permissionType, and initViews binds
 * the views. loadProcessData then GETs the process view, parses it into processData, fills the
 * approval step and reason fields, and shows the form and the title bar's finish button. Pressing
 * finish calls submit, which builds requestParams and extraParams from startRequest, processData
 * and the typed reason, and sends them through WorkflowHttpSender. submitCallback opens the
 * apply-finish page and closes this screen when the server reports success.
 */
package com.garsadex.pocket.workflow.activity.apply.builtin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.draft.service.DraftUtils;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.toast.VerifyToast;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.pocket.workflow.common.PermissionCodes;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.request.ProcessOperationRequest;
import com.garsadex.pocket.workflow.entity.response.StartProcessResp;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.procuratorate.R;

import org.apache.http.ParseException;

public class NewNotifyPrivilegeActivity extends BaseWorkflowActivity implements
		OnClickListener {
	public static final String logTag = NewNotifyPrivilegeActivity.class
			.getSimpleName();

	protected TitleBar titleBar;
	/** 审批步骤 */
	protected TextImageNormalForm approvalStepForm;

	protected EditText reasonEdit;

	protected MoaAlertDialog alertDialog;
	protected LinearLayout mainLayout;
	protected TextView emptyTip;

	/**
	 * Filled by readIntent. taskId is sent as the process define id, remark carries the task
	 * instance id, and status (set to 1) is sent as isNeedExtInfo when loading.
	 */
	protected ProcessOperationRequest startRequest = new ProcessOperationRequest();
	/**
	 * The whole parsed load response, including its success flag. It stays null until a non-empty
	 * response parses as a JSON object, and submit reads it again to build the parameters.
	 */
	protected JsonObject processData;
	/**
	 * requestParams and extraParams live as long as the activity, so a second submit writes into
	 * the same objects. addProperty on an existing key replaces its old value.
	 */
	protected JsonObject requestParams = new JsonObject();
	protected JsonObject extraParams = new JsonObject();
	protected DraftUtils.DraftEntity draft;
	protected LegWorkPermission.PermissionType permissionType;

	/**
	 * Fixed when the activity is created, so every submit from this instance sends the same reqId.
	 */
	protected long reqId = System.currentTimeMillis();

	/**
	 * Parses the submit response as StartProcessResp. An empty body, a null parse result or any
	 * exception shows action_fail, and a response with success false shows the server's msg.
	 */
	protected HttpAsyncThread.Callback submitCallback = new HttpAsyncThread.Callback() {
		@Override
		public void onStart() {
			showProgress(R.string.commiting);
		}

		@Override
		public void onFinish(final String data) {
			AppLogger.debug("StartProcessResp", "StartProcessResp=" + data);

			if (TextUtils.isEmpty(data)) {
				showLoadingResource(R.string.action_fail);
			} else {
				try {
					StartProcessResp resp = new Gson().fromJson(data, StartProcessResp.class);

					if (resp != null && resp.success) {
						// If processData is null the success path only refreshes and the screen
						// stays open. Otherwise the finish page gets the response's task and
						// process instance ids plus defineOrgin.
						onRefresh();
						// 根据当前处理任务的申请类型，启动对应申请完成结果页面
						if (processData != null) {
							// Only reached when processData is not null. It assumes "defineOrgin"
							// is present, and a missing key would throw a NullPointerException
							// that the catch below handles.
							String defineOri = ""
									+ processData.get("defineOrgin")
											.getAsString();
							AppRouter.WorkflowIntents.startApplyFinish(
									NewNotifyPrivilegeActivity.this,
									resp.data.taskInstID, resp.data.processInstID,
									defineOri);
							NewNotifyPrivilegeActivity.this.finish();
						}
					} else if (resp != null && !resp.success) {
						updateLoadingMessage(resp.msg);
					} else {
						showLoadingResource(R.string.action_fail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showLoadingResource(R.string.action_fail);
				}
			}
		}
	};
	/**
	 * Set from addApproval in the load response when that key is present, and left at 0 otherwise.
	 */
	private int addApproval;

	/** 申请类型 */
	private TextImageNormalForm typeForm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_privilege_new);
		setupTitleBar();
		readIntent();
		initViews();
		loadProcessData();
	}

	/**
	 * The left item (cancel) goes through the same back handling as the system back key, and the
	 * right item (finish) calls submit.
	 */
	protected void setupTitleBar() {
		titleBar = TitleBar.create(this, this, this, this,
				R.string.privilege_apply, new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.view_title_left:
							onClickTitleLeftTv(v);
							break;
						case R.id.view_title_right:
							submit();
							break;
						default:
							break;
						}
					}
				}, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
				TextView.class, R.string.finish);
		// Hidden until showForm runs after a successful load, so submit cannot run before
		// processData is in place.
		titleBar.hideRightItem(0);
	}

	protected void initViews() {
		typeForm = (TextImageNormalForm)findViewById(R.id.type);
		approvalStepForm = (TextImageNormalForm) findViewById(R.id.tfv_approval_step);
		reasonEdit = (EditText) findViewById(R.id.et_workflow_reason);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		mainLayout.setVisibility(View.INVISIBLE);

		emptyTip = (TextView) findViewById(R.id.empty_bg_tip);
		emptyTip.setVisibility(View.INVISIBLE);
		// The empty tip doubles as a retry button: tapping it hides the tip and loads the process
		// data again.
		emptyTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyTip.setVisibility(View.INVISIBLE);
				loadProcessData();
			}
		});
		// This relies on onCreate calling readIntent before initViews, because permissionType
		// comes from the intent. Only the cloud-disk type changes the type label.
		if (permissionType== LegWorkPermission.PermissionType.PERMISSION_CLOUD_DISK){
			typeForm.setValue(R.string.apply_file_operator);
		}
	}

	/**
	 * Each id is copied only when its extra is present, so a missing extra leaves the request
	 * field at its default. status is set to 1 whenever an intent exists.
	 */
	protected void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("extra_workflow_type_id")) {
				Long taskId = intent.getLongExtra(
						"extra_workflow_type_id", 0);
				this.startRequest.taskId = taskId;
			}

			if (intent.hasExtra("extra_workflow_process_id")) {
				Long processId = intent.getLongExtra(
						"extra_workflow_process_id", 0);
				this.startRequest.processId = processId;
			}
			if (intent.hasExtra("extra_workflow_task_id")) {
				String taskInstId = intent
						.getStringExtra("extra_workflow_task_id");
				this.startRequest.remark = taskInstId;
			}
			if (intent.hasExtra("data")) {
				// The data extra is expected to hold a PermissionType. It is later mapped to a
				// code by PermissionCodes when submitting.
				permissionType = (LegWorkPermission.PermissionType) intent.getSerializableExtra("data");
			}
			this.startRequest.status = 1;

		}

	}

	public void onClickTitleLeftTv(View v) {
		handleBack();
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	/**
	 * A blank reason (after trimming) closes the screen at once. Otherwise the user must confirm
	 * with a yes/no dialog before losing the text.
	 */
	private void handleBack() {
		if (TextUtils.isEmpty(reasonEdit.getText().toString().trim())) {
			finish();
		} else {
			final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
			builder.setMessage(getString(R.string.cancel_apply));
			builder.setPositiveText(getString(R.string.yes));
			builder.setNegativeText(getString(R.string.no));
			builder.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					builder.dismiss();
				}
			});
			builder.setNegativeListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
			alertDialog = builder.create();
			builder.show();
		}
	}

	/**
	 * Sends the define id, the process id and the isNeedExtInfo flag from startRequest, with
	 * permType fixed at "2".
	 */
	protected void loadProcessData() {
		HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
		builder.setUrl(WorkflowUrls.loadProcessViewUrl());
		builder.addParam("processDefineId", startRequest.taskId);
		builder.addParam("processId", startRequest.processId);
		builder.addParam("isNeedExtInfo", startRequest.status);
		builder.addParam("permType", "2");

		builder.setMethod(HttpAsyncThread.HttpMethod.GET);
		builder.setCallback(new HttpAsyncThread.Callback() {
			@Override
			public void onStart() {
				// Clears any earlier error text before the request runs.
				showError("");
			}

			@Override
			public void onFinish(final String data) {
				// Results that arrive after the screen started closing are dropped, so no view is
				// touched.
				if (NewNotifyPrivilegeActivity.this.isFinishing()
						|| NewNotifyPrivilegeActivity.this.isActivityDestroyed()) {
					return;
				}

				// The callback may run off the main thread, and everything below updates views.
				NewNotifyPrivilegeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AppLogger.debug(logTag, "load process data, data is\n"
								+ data);

						onRefresh();

						if (TextUtils.isEmpty(data)) {
							emptyTip.setVisibility(View.VISIBLE);
						} else {
							if (!TextUtils.isEmpty(data)) {
								try {
									JsonParser parser = new JsonParser();
									JsonElement element = parser.parse(data);
									processData = element.getAsJsonObject();
									if (processData.has("addApproval")) {
										addApproval = processData.get("addApproval").getAsInt();
									}
									// A missing success key throws here and lands in the catch,
									// which shows the retry tip like any other failure.
									if (processData.get("success")
											.getAsBoolean()) {
										fillFormFromData();
										showForm();
									} else {
										// On a server-side failure its msg is shown as a toast,
										// and the tip stays visible so the user can retry.
										VerifyToast
												.makeText(
														NewNotifyPrivilegeActivity.this,
														processData.get("msg")
																.getAsString())
												.show();
										emptyTip.setVisibility(View.VISIBLE);
									}
								} catch (Exception e) {
									e.printStackTrace();
									emptyTip.setVisibility(View.VISIBLE);
								}
							} else {
								emptyTip.setVisibility(View.VISIBLE);
							}

							// 表单加载后延迟将焦点移到审批步骤
							mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									approvalStepForm.requestFocus();
								}
							}, 200);
						}
					}
				});
			}
		});

		builder.start();
	}

	/**
	 * All three lookups share one try block, so they fail in order. If view is missing, data and
	 * assign also stay null and both sections below are skipped. If only isNeedAssignNext is
	 * missing, the reason is still filled.
	 */
	protected void fillFormFromData() {
		if (this.processData != null) {
			JsonArray view = null;
			JsonObject data = null;
			JsonObject assign = null;
			try {
				view = this.processData.get("view").getAsJsonArray();
				data = this.processData.get("data").getAsJsonObject();
				assign = this.processData.get("isNeedAssignNext")
						.getAsJsonObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(assign != null) {
				try {
					String nextTaskName = assign.get("nextTaskName").getAsString();
					// When the next task is named with the admin-audit title, the principal-audit
					// title is shown instead. Any other name is shown as it is.
					if(getString(R.string.admin_audit_title).equals(nextTaskName)){
						approvalStepForm.setValue(getString(R.string.principal_audit_title));
					}else{
						// 设置审批步骤
						approvalStepForm.setValue(nextTaskName);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			if (view != null && data != null) {
				int length = view.size();
				for (int i = 0; i < length; i++) {
					try {
						JsonObject item = view.get(i).getAsJsonObject();
						// The reason field is the view item labelled "理由". Its itemId is the key
						// into the data object, and a missing or JSON-null itemId becomes an empty
						// key.
						if (item != null
								&& "理由".equals(item.get("label").getAsString())) {
							Object key = item.get("itemId") == null || item.get("itemId").isJsonNull() ? null : item.get("itemId").getAsString();
							if (key == null) {
								key = "";
							}
							String reason = data.get(String.valueOf(key))
									.getAsString();
							reasonEdit.setText(reason);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * A draft's reason, when a draft is set, replaces the reason filled from the server. The form
	 * and the finish button become visible together.
	 */
	public void showForm() {
		if (this.draft != null) {
			reasonEdit.setText(this.draft.reason);
		}
		mainLayout.setVisibility(View.VISIBLE);
		titleBar.showRightItem(0);
	}

	@Override
	public void onClick(View v) {
		// No view id has a case here, so every click falls through to default.
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * The network is checked only after the parameters are built and validated, so a blank
	 * required reason is reported first.
	 */
	protected void submit() {
		if (buildSubmitParams()) {
			if (!NetChangeReciver.isNetworkAvailable()) {
				showCenterToastById(R.string.workflow_network_failed_msg);
			} else {
				WorkflowHttpSender.getInstance().sendJsonRequest(requestParams,
						extraParams, submitCallback);
			}
		}
	}

	/**
	 * Returns false when there is no intent or when the reason is required but blank. Otherwise it
	 * fills requestParams and extraParams and returns true.
	 */
	private boolean buildSubmitParams() {
		boolean result = false;
		Intent intent = this.getIntent();
		if (intent != null) {
			// The ids are added only when the matching intent extra exists, mirroring readIntent.
			if (intent.hasExtra("extra_workflow_type_id")) {
				this.requestParams.addProperty("processDefineId",
						startRequest.taskId);
			}

			if (intent.hasExtra("extra_workflow_process_id")) {
				this.requestParams.addProperty("processId",
						startRequest.processId);
			}

			this.requestParams.addProperty("reqId", reqId);
			// 设置任务实例id
			if (!TextUtils.isEmpty(startRequest.remark)) {
				this.requestParams.addProperty("taskInstId",
						startRequest.remark);
			}

			// 设置指定下一步信息
			if (this.processData != null) {
				// The next step's task id is written twice, as nextTaskID and as assignTaskID. The
				// executor goes under assignUserID as {"text": name, "value": id}.
				JsonObject assign = this.processData
						.getAsJsonObject("isNeedAssignNext");
				if (assign != null) {
					String taskId = assign.get("nextTaskID").getAsString();
					this.extraParams.addProperty("nextTaskID", taskId);
					String nextExecutorName = assign.get("nextExecutorName")
							.getAsString();
					String nextExecutorID = assign.get("nextExecutorID")
							.getAsString();
					JsonObject nextExecutor = new JsonObject();
					nextExecutor.addProperty("text", nextExecutorName);
					nextExecutor.addProperty("value", nextExecutorID);
					this.extraParams.add("assignUserID", nextExecutor);
					this.extraParams.addProperty("assignTaskID", taskId);

					String text = reasonEdit.getText().toString().trim();
					// In this block the reason is stored under the fixed key "reason". The view
					// loop below stores it again under the reason item's itemId.
					this.extraParams.addProperty("reason", text);
				}
			}

			// 设置其他信息
			JsonArray view = this.processData.get("view").getAsJsonArray();
			if (view != null) {
				int length = view.size();
				String text = "";
				for (int i = 0; i < length; i++) {
					JsonObject item = view.get(i).getAsJsonObject();
					if ("理由".equals(item.get("label").getAsString())) {
						text = reasonEdit.getText().toString().trim();
						JsonElement element = item.get("allowBlank");
						boolean isAllowBlank = false;
						// allowBlank may arrive as a number (1 allows blank) or as a boolean.
						if (element != null && element.isJsonPrimitive()
								&& element.getAsJsonPrimitive().isNumber()) {
							// For example, allowBlank 1 allows an empty reason and 0 requires one.
							// A missing value, or one that is neither a number nor a boolean,
							// leaves the reason required.
							isAllowBlank = element.getAsInt() == 1;
						} else if (element != null && element.isJsonPrimitive()
								&& element.getAsJsonPrimitive().isBoolean()) {
							isAllowBlank = item.get("allowBlank") == null ? false
									: item.get("allowBlank").getAsBoolean();
						}
						if (!isAllowBlank && TextUtils.isEmpty(text)) {
							showCenterToastById(R.string.please_input_apply_reason);
							return result;
						}
						// item cannot be null here.
						String key = item == null || item.get("itemId") == null || item
								.get("itemId").isJsonNull() ? "" : item.get("itemId").getAsString();
						this.extraParams.addProperty(key, text);
					}
					// The item with id permType is sent under its itemId as {"type": code}, where
					// the code comes from the permission type read from the intent.
					if ("permType".equals(item.get("id").getAsString())) {
						String key = item == null || item.get("itemId") == null || item
								.get("itemId").isJsonNull() ? "" : item.get("itemId").getAsString();
						JsonObject beans = new JsonObject();
						beans.addProperty("type",
								PermissionCodes.toCode(permissionType));
						this.extraParams.add(key, beans);
					}
				}
			}
			// Reached even when the view has no reason item, so the request then goes out without
			// a reason check.
			result = true;
		}

		return result;
	}

}
