/*
 * Shows a form for requesting bulk SMS permission: it loads the process definition with a GET
 * request, fills the next approval step and the reason from the response, and then lays a draft
 * reason over it when a draft is set. On submit, canSubmit copies intent-derived ids, the next
 * executor and the reason into the shared requestParams and submitParams objects before the sender
 * posts them. The back key asks for confirmation only when a reason has been typed. The response's
 * view array decides under which item keys the reason and permission data are sent.
 */
package com.garsadex.pocket.workflow.activity.apply.builtin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.draft.service.DraftUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.toast.VerifyToast;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.procuratorate.R;

/**
 * 申请群发手机短信
 *
 */
public class ApplyBulkSmsActivity extends BuiltinBaseActivity implements View.OnClickListener{

	/**
	 * Holds the reason text; it is written first by the server value, then by the draft, and read
	 * again on exit and on submit.
	 */
	protected EditText reasonInput;
	private TextImageNormalForm typeForm;
	
	/**
	 * When non-null, its reason replaces the value loaded from the server in restoreDraft.
	 */
	protected 	DraftUtils.DraftEntity draft;//草稿实体
	/**
	 * Keeps the dialog built in confirmExit, while showing is done through the builder.
	 */
	protected MoaAlertDialog alertDialog3;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_bulk_sms);
		initTitleBar(R.string.privilege_apply);
		// readIntentExtras must run before onReady, which sends requestData ids; initViews must
		// also come first because the response callback writes into reasonInput.
		readIntentExtras();
		initViews();
		showError("");
		onReady();
	}


	@Override
	protected void initViews() {
		super.initViews();
		typeForm = (TextImageNormalForm)findViewById(R.id.type);
		reasonInput = (EditText)findViewById(R.id.et_workflow_reason);
	}


	@Override
	public void onBackPressed() {
		// Back never finishes directly; confirmExit decides whether to ask first.
		confirmExit();
	}
	

	/**
	 * 退出之前
	 */
	private void confirmExit() {
		String reasonStr = reasonInput.getText().toString().trim();
		// A whitespace-only reason counts as empty, so the activity closes without asking.
		if (TextUtils.isEmpty(reasonStr)) {
			finish();
		} else {
			final MoaAlertDialog.Builder dialogBuilder = new MoaAlertDialog.Builder(this);
            dialogBuilder.setMessage(getString(R.string.cancel_apply));
            dialogBuilder.setPositiveText(getString(R.string.yes));
            dialogBuilder.setNegativeText(getString(R.string.no));
			dialogBuilder.setPositiveListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
                    dialogBuilder.dismiss();
				}
			});
			dialogBuilder.setNegativeListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    dialogBuilder.dismiss();
				}
			});
			alertDialog3 = dialogBuilder.create();
            dialogBuilder.show();
		}
	}
	

	@Override
	protected void onReady() {
		HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
		builder.setUrl(WorkflowUrls.loadProcessViewUrl());
		builder.addParam("processDefineId", requestData.processDefineId);
		builder.addParam("processId", requestData.processId);
		builder.addParam("isNeedExtInfo", Integer.valueOf(requestData.isNeedExtInfo));
		builder.addParam("permType", "-28");// XXX 权限类型写死
		builder.setMethod(HttpAsyncThread.HttpMethod.GET);
		builder.setCallback(new HttpAsyncThread.Callback() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFinish(final String data) {
				// The response may arrive after the user has left; returning here keeps the
				// callback away from a closing activity's views.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						AppLogger.info(getClass().getSimpleName(), "load process data, data is\n" + data);
						String msg = "";
						onRefresh();
						if (TextUtils.isEmpty(data)) {
							emptyTipView.setVisibility(View.VISIBLE);
						} else {
							if (!TextUtils.isEmpty(data)) {
								try {
									JsonParser parser = new JsonParser();
									JsonElement e = parser.parse(data);
									processData = e.getAsJsonObject();
									// addApproval is optional; approvalMode keeps its previous
									// value when the field is absent.
									if (processData.has("addApproval")) {
										approvalMode = processData.get("addApproval").getAsInt();
									} 
									// A missing success field or a non-object response throws into
									// the catch below, which shows the empty tip just like a
									// reported failure.
									boolean success = processData.get("success").getAsBoolean();
									if (success) {
										fillFormFromJson();
										// Runs after fillFormFromJson so a draft reason wins over
										// the server reason; it is also the only place that
										// reveals the main layout and title button, so they stay
										// hidden on every failure path.
										restoreDraft();
									} else {
										msg = processData.get("msg").getAsString();
										VerifyToast.makeText(ApplyBulkSmsActivity.this, msg).show();
										emptyTipView.setVisibility(View.VISIBLE);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
									emptyTipView.setVisibility(View.VISIBLE);
								}
							} else {
								emptyTipView.setVisibility(View.VISIBLE);
							}
							// Runs for any non-empty response, success or not, moving focus to the
							// approval step after 200 ms.
							mainHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									approvalStepForm.requestFocus();
								}
							}, 200L);
						}		
					}
				});
			}
			
		});
		builder.start();
	}
	
	
	/**
	 * 填写表单信息
	 */
	protected void fillFormFromJson() {
		if (processData != null) {
			JsonArray view = null;
			JsonObject data = null;
			JsonObject isNeedAssignNext = null;
			// The three reads share one try: if view is missing, data and isNeedAssignNext stay
			// null too and nothing is filled; if only isNeedAssignNext is missing, the reason can
			// still be filled.
			try {
				view = processData.get("view").getAsJsonArray();
				data = processData.get("data").getAsJsonObject();
				isNeedAssignNext = processData.get("isNeedAssignNext").getAsJsonObject();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// 审批步骤
			if (isNeedAssignNext != null) {
				try {
					String text = isNeedAssignNext.get("nextTaskName").getAsString();
					// The admin audit title is displayed as the principal audit title; any other
					// task name is displayed as sent.
					if (getString(R.string.admin_audit_title).equals(text)) {
						approvalStepForm.setValue(getString(R.string.principal_audit_title));
					} else {
						approvalStepForm.setValue(text);
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// 申请的理由
			if (view != null && data != null) {
				int len = view.size();
				for (int i = 0; i < len; i++) {
					try {
						JsonObject o = view.get(i).getAsJsonObject();
						if (o != null) {
							String id = o.get("id").getAsString();
							// Only a view entry with id reason is used, and its itemId names the
							// key in data holding the text, e.g. itemId f3 with data {f3: "x"}
							// puts x into the input.
							if ("reason".equals(id)) {
								// A missing or JSON-null itemId becomes the empty key.
								Object itemObj = o.get("itemId") == null || o.get("itemId").isJsonNull() ? null : o.get("itemId").getAsString();
								String itemId = "";
								if (itemObj != null) {
									itemId = String.valueOf(itemObj);
								}
								// The key is the plain itemId text; a missing field throws and is
								// caught below, leaving the input unchanged.
								String intro = data.get(itemId).getAsString();
								reasonInput.setText(intro);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}
		}
	}
	
	/**
	 * 恢复草稿
	 */
	public void restoreDraft() {
		if (draft != null) {
			reasonInput.setText(draft.reason);
		}
		mainLayout.setVisibility(View.VISIBLE);
		titleBar.setRightButtonVisibility(View.VISIBLE);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        default: return;
		}
	}
	
	@Override
	protected void submitWorkflow() {
		// The network check comes after canSubmit, so the params objects are already filled even
		// when nothing is sent.
		if (canSubmit()) {
			//无网络情况下
			if (!NetChangeReciver.isNetworkAvailable()) {
				showCenterToastById(R.string.workflow_network_failed_msg);
			} else {
				WorkflowHttpSender sender = WorkflowHttpSender.getInstance();
				sender.sendJsonRequest(this.requestParams, this.submitParams, this.httpCallback);
			}
		}
	}
	
	
	/***
	 * 判断表单是否符合合法性，在提交工作流的时候判断
	 */
	@Override
    protected boolean canSubmit() {
		Intent intent = getIntent();
		// Without an intent nothing is added and submission is refused.
		if (intent == null) {
			return false;
		} else {
			// Ids go into requestParams only when the matching extra was passed in; addProperty
			// replaces an existing key, so repeated submits overwrite rather than duplicate.
			if (intent.hasExtra("extra_workflow_type_id")) {
				requestParams.addProperty("processDefineId", requestData.processDefineId);
			}
			if (intent.hasExtra("extra_workflow_process_id")) {
				requestParams.addProperty("processId", requestData.processId);
			}
			requestParams.addProperty("reqId", Long.valueOf(requestTime));
			if (!TextUtils.isEmpty(requestData.taskInstId)) {
				requestParams.addProperty("taskInstId", requestData.taskInstId);
			}
			
			if (processData != null) {
				// nextTaskID is sent twice, as nextTaskID and as assignTaskID, and the executor is
				// wrapped as {text: name, value: id}.
				JsonObject isNeedAssignNext = processData.getAsJsonObject("isNeedAssignNext");
				if (isNeedAssignNext != null) {
					String nextTaskID = isNeedAssignNext.get("nextTaskID").getAsString();
					submitParams.addProperty("nextTaskID", nextTaskID);
					String nextExecutorName = isNeedAssignNext.get("nextExecutorName").getAsString();
					String nextExecutorID = isNeedAssignNext.get("nextExecutorID").getAsString();
					JsonObject assignUserID = new JsonObject();
					assignUserID.addProperty("text", nextExecutorName);
					assignUserID.addProperty("value", nextExecutorID);
					submitParams.add("assignUserID", assignUserID);
					submitParams.addProperty("assignTaskID", nextTaskID);
					
					// The reason is sent under the fixed key reason as well as under the itemId
					// key added in the loop below.
					String reason = reasonInput.getText().toString().trim();
					submitParams.addProperty("reason", reason);
				}
			}
			
			JsonArray view = processData.get("view").getAsJsonArray();
			if (view != null) {
				int size = view.size();
				for (int i = 0; i < size; i++) {
					JsonObject item = view.get(i).getAsJsonObject();
					if ("reason".equals(item.get("id").getAsString())) {
						String reason = reasonInput.getText().toString().trim();
						// An empty trimmed reason stops submission with a toast; properties added
						// earlier in this call stay in the params objects.
						if (TextUtils.isEmpty(reason)) {
							showCenterToastById(R.string.please_input_apply_reason);
							return false;
						}
						// The key is the plain itemId text, the field name the server expects.
						String itemId = item == null || item.get("itemId") == null || item.get("itemId").isJsonNull() ? "" : item.get("itemId").getAsString();
						submitParams.addProperty(itemId, reason);
					}
					// A permType entry adds an object whose type is always 7 under its itemId key.
					if ("permType".equals(item.get("id").getAsString())) {
						String itemId = item == null || item.get("itemId") == null || item.get("itemId").isJsonNull() ? "" : item.get("itemId").getAsString();
						JsonObject permData = new JsonObject();
						permData.addProperty("type", Integer.valueOf(7));
						submitParams.add(itemId, permData);
					}
				}
			}

		}
		// True unless the intent is absent or a reason entry finds an empty reason.
		return true;
	}
}
