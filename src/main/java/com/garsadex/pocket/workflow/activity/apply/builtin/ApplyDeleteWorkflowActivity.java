/*
 * Drives the form that asks for an existing workflow process to be deleted. onCreate reads an
 * optional linked ProcessShortInfo from the intent, then onReady loads the process view from the
 * server and keeps it in processData; applyProcessData fills the reason, next step name, approver
 * settings and linked process from it. On submit, canSubmit builds requestParams and submitParams
 * from the intent, processData and the reason input. Then the right title button's text decides
 * whether the approver picker opens or the request is sent directly.
 */
package com.garsadex.pocket.workflow.activity.apply.builtin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.json.JsonConvertUtils;
import com.garsadex.pocket.workflow.activity.apply.ApplyChooseApprovalerActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.ProcessShortInfo;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.pocket.workflow.parsejson.WorkflowJsonParser;
import com.garsadex.pocket.workflow.widget.DeleteApplayInfoView;
import com.garsadex.procuratorate.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApplyDeleteWorkflowActivity extends BuiltinBaseActivity implements View.OnClickListener{
	private static final String CLASS_TAG = ApplyDeleteWorkflowActivity.class.getSimpleName();

	/**
	 * Shows processShortInfo once applyProcessData has run.
	 */
	private DeleteApplayInfoView deleteInfoView;

	protected EditText reasonInput;

	//删除审批关联流程
	private ProcessShortInfo processShortInfo = null;
	//next节点的名字
	private String nextTaskName = "";
	/**
	 * Reason read from the loaded form data and written into reasonInput after loading; stays
	 * empty when the form holds no stored reason.
	 */
	private String reasonText = "";
	//当需要动态生成会签人的时候，是否需要选择人
	private boolean needAssign = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_delete_workflow);
		initTitleBar(R.string.delete_process_apply);

		// Extras are read before onReady runs, because onReady sends the linked process ids taken
		// from them.
		readIntentExtras();
		initViews();
		showLoading("");
		onReady();
	}

	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();
		Intent intent = getIntent();
		// Optional: without this extra processShortInfo stays null until a delprocess item from
		// the server supplies one, and onReady sends no deletion ids.
		if (intent != null && intent.hasExtra("extra_process_short_info")) {
			processShortInfo = intent.getParcelableExtra("extra_process_short_info");
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		deleteInfoView = (DeleteApplayInfoView) findViewById(R.id.deleteApplayInfoView);
		reasonInput = (EditText) findViewById(R.id.et_workflow_reason);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		// Leaves without asking when no reason was typed, or when processId is set and non-zero;
		// otherwise a yes/no dialog confirms discarding the input.
		if(reasonInput == null || TextUtils.isEmpty(reasonInput.getText())) {
			finish();
		} else if ( requestData.processId != null && requestData.processId != 0) {
			finish();
		} else {
			final MoaAlertDialog.AlertDialogBuilder dialog = new MoaAlertDialog.AlertDialogBuilder(this);
			dialog.setMessage(getString(R.string.cancel_apply));
			dialog.setPositiveText(getString(R.string.yes));
			dialog.setNegativeText(getString(R.string.no));

			dialog.setPositiveListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
					dialog.dismiss();
				}
			});
			dialog.setNegativeListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			this.alertDialog = dialog.create();
			dialog.show();
		}
	}

	@Override
	protected void onReady() {
		// processDefineId, processId and isNeedExtInfo come from requestData; the two deletion ids
		// are added only when a linked process was passed in.
		HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
		builder.setUrl(WorkflowUrls.loadProcessViewUrl());
		builder.addParam("processDefineId", requestData.processDefineId);
		builder.addParam("processId", requestData.processId);
		builder.addParam("isNeedExtInfo", requestData.isNeedExtInfo);

		//加载删除审批接口参数
		if (processShortInfo != null) {
			builder.addParam("delProcessId", processShortInfo.processInstId);
			builder.addParam("del_apr_fir_pid", processShortInfo.firstApprovalId);
		}

		builder.setMethod(HttpAsyncThread.HttpMethod.GET);

		builder.setCallback(new HttpAsyncThread.HttpCallback(){
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish(String response) {
				AppLogger.debug(getClass().getSimpleName(), "load process data, data is\n" + response);
				// The response can arrive after the screen has closed; nothing is parsed or shown
				// then.
				if(isFinishing() || isActivityDestroyed()) {
					return;
				}

				if(TextUtils.isEmpty(response)) {
					showLoadError("");
				} else {
					try {
						JsonParser parser = new JsonParser();
						JsonElement e = parser.parse(response);
						// Kept for applyProcessData, fillRequestParams and canSubmit, which all
						// read it later.
						processData = e.getAsJsonObject();
						// addApproval is optional; when absent approvalMode keeps its current
						// value.
						if (processData.has("addApproval")) {
							approvalMode = processData.get("addApproval").getAsInt();
						}
						// A missing success or msg field throws, and the catch reports it as a
						// load error with an empty message, the same as an unparsable body.
						if(processData.get("success").getAsBoolean()) {
							applyProcessData();
						} else {
							showLoadError(processData.get("msg").getAsString());
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						showLoadError("");
					}
				}
			}
		});
		builder.start();
	}

	/**
	 * 填充工作流数据
	 */
	private void applyProcessData() {
		if(processData == null) {
			return;
		}
		JsonArray arr = null;
		JsonObject data = null;
		JsonObject isNeedAssignNext = null;

		// The sections are read in the order view, data, isNeedAssignNext, and an exception skips
		// the rest. A missing view leaves all three null, while a missing isNeedAssignNext still
		// keeps arr and data.
		try {
			arr = processData.get("view").getAsJsonArray();
			data = processData.get("data").getAsJsonObject();

			isNeedAssignNext = processData.get("isNeedAssignNext").getAsJsonObject();
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			//获取next节点名
			if(isNeedAssignNext != null) {
				if (isNeedAssignNext.has("nextTaskName")) {
					nextTaskName = isNeedAssignNext.get("nextTaskName").getAsString();
					// A next task named with the admin audit title is shown under the principal
					// audit title instead.
					if (getString(R.string.admin_audit_title).equals(nextTaskName)) {
						nextTaskName = getString(R.string.principal_audit_title);
					}
				}

				//是否需要选择会签人
				if (isNeedAssignNext.has("needAssign")) {
					needAssign = isNeedAssignNext.get("needAssign").getAsBoolean();
					//如果需要选择会签人，则获取actExts里面的配置信息
					if (needAssign) {
						// processData is converted through org.json into plain maps and lists so
						// the first actExts entry can go to setStartParams as a Map. Further
						// entries are ignored, and an empty or missing list skips the call.
						Map<String, Object> processMap = JsonConvertUtils.toMap(new JSONObject(processData.toString()));
						List<Map<String, Object>> actExts = (List)processMap.get("actExts");
						int actExtsSize = actExts == null ? 0 : actExts.size();
						if (actExts != null && actExtsSize > 0) {
							Map<String, Object> act = actExts.get(0);
							setStartParams(act);
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Each view item is matched by its id, and its itemId names the key in data that holds its
		// value. For example an item with id reason and itemId f1, together with data holding f1
		// as "dup", sets reasonText to "dup".
		if(arr != null && data != null) {
			int size = arr.size();
			for(int i=0; i<size; ++i) {
				// A malformed item is caught here and skipped without stopping the loop.
				try {
					JsonObject o = arr.get(i).getAsJsonObject();
					if(o != null) {
						if ("reason".equals(o.get("id").getAsString())) {
							String idStr = o.get("itemId") == null || o.get("itemId").isJsonNull() ? "" : o.get("itemId").getAsString();
							if (data.has(idStr)) {
								reasonText = data.get(idStr).getAsString();
							}
						}

						//删除审批关联流程信息
						if ("delprocess".equals(o.get("id").getAsString())) {
							String idStr = o.get("itemId") == null || o.get("itemId").isJsonNull() ? "" : o.get("itemId").getAsString();
							if (data.has(idStr)) {
								try {
									// A delprocess value from the server replaces any
									// ProcessShortInfo passed in the intent. Its lastUpdateDate is
									// reformatted, and a missing owner contact is looked up by
									// processId.
									JsonObject delprocessJson = data.get(idStr).getAsJsonObject();
									if (delprocessJson != null && !delprocessJson.isJsonNull()) {
										processShortInfo = new Gson().fromJson(delprocessJson, ProcessShortInfo.class);
										if (processShortInfo != null) {
											processShortInfo.lastUpdateDate = WorkflowJsonParser.formatTimestamp(processShortInfo.lastUpdateDate);
										}
										if (processShortInfo != null && processShortInfo.ownerContact == null) {
											processShortInfo.ownerContact = WorkflowJsonParser.findContact(processShortInfo.processId);
										}

									}
									AppLogger.debug(CLASS_TAG, "delprocessJson=" + delprocessJson);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			//没有视图数据时只补全关联流程的联系人
			try {
				// Without view data, a process passed in the intent still gets its owner contact
				// filled in.
				if (processShortInfo != null && processShortInfo.ownerContact == null) {
					processShortInfo.ownerContact = WorkflowJsonParser.findContact(processShortInfo.processId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// View updates are posted with runOnUiThread so they run on the main thread whichever
		// thread calls this method.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				onRefresh();
				reasonInput.setText(reasonText);
				approvalStepForm.setValue(nextTaskName);
				//显示删除审批的相关流程信息
				deleteInfoView.setData(processShortInfo);
				mainLayout.setVisibility(View.VISIBLE);
				titleBar.setRightButtonVisibility(View.VISIBLE);
				// Focus moves to the approval step field 200 ms later rather than at once, after
				// the main layout has been made visible.
				mainHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						approvalStepForm.requestFocus();
					}}, 200);
			}
		});
	}

	@Override
	protected void submitWorkflow() {
		// canSubmit also fills requestParams and submitParams, so it must run before either branch
		// below uses them.
		if(!canSubmit()) {
			return;
		}

		if(!NetChangeReciver.isNetworkAvailable()) {
			showToast(R.string.workflow_network_failed_msg);
			return;
		}

		final String finish = getString(R.string.finish).trim();
		final String nextStep = getString(R.string.next_step).trim();
		// The right button's label picks the action. The next step label opens the approver
		// picker, which rebuilds the parameters through canSubmit again. Any other label sends
		// both parameter objects with httpCallback.
		final TextView btn = (TextView)titleBar.getRightView(0);
		final String btnText = btn.getText().toString().trim();
		if(nextStep.equals(btnText)) {
			openApproverSelection();
		} else {
			//确定
			WorkflowHttpSender.getInstance().sendJsonRequest(requestParams, submitParams, httpCallback);
		}
	}

	/**
	 * processDefineId and processId are added as strings only when the intent carried the matching
	 * extras, followed by reqId from requestTime and a non-empty taskInstId. Repeated calls
	 * overwrite the same keys, because Gson's JsonObject replaces an existing property.
	 */
	protected void fillRequestParams(Intent intent) {
		if(intent.hasExtra("extra_workflow_type_id")) {
			requestParams.addProperty("processDefineId", "" + requestData.processDefineId);
		}

		if(intent.hasExtra("extra_workflow_process_id")) {
			requestParams.addProperty("processId", "" + requestData.processId);
		}

		requestParams.addProperty("reqId", "" + requestTime);
		if(!TextUtils.isEmpty(requestData.taskInstId)) {
			requestParams.addProperty("taskInstId", requestData.taskInstId);
		}

		if(processData != null) {
			//需要选择审批人的参数
			final JsonObject ns = processData.getAsJsonObject("isNeedAssignNext");
			if(ns != null) {
				String nextTaskId = getStringOrNull(ns, "nextTaskID");
				submitParams.addProperty("nextTaskID", nextTaskId);

				String nextExecutorName = getStringOrNull(ns, "nextExecutorName");
				String nextExecutorID = getStringOrNull(ns, "nextExecutorID");
				// The assignee object holding text and value, plus assignTaskID, is added only
				// when both executor name and id came back from the server.
				if (nextExecutorName != null && nextExecutorID != null) {
					JsonObject assignUserID = new JsonObject();
					assignUserID.addProperty("text", nextExecutorName);
					assignUserID.addProperty("value", nextExecutorID);
					submitParams.add("assignUserID", assignUserID);
					submitParams.addProperty("assignTaskID", nextTaskId);
				}

				// The trimmed reason is added here only when isNeedAssignNext exists. canSubmit
				// also stores it under the reason item's own itemId.
				String reason = reasonInput.getText().toString().trim();
				submitParams.addProperty("reason", reason);
			}
		}
	}

	/**
	 * Returns null both for an absent key and for an explicit JSON null, so either case can be
	 * sent as null.
	 */
	private static String getStringOrNull(JsonObject o, String key) {
		JsonElement el = o.get(key);
		return el == null || el.isJsonNull() ? null : el.getAsString();
	}

	/**
	 * Fills the parameters first, then walks the view items. A reason item needs a non-empty
	 * trimmed reason, and a delprocess item needs processShortInfo. A failed check shows a toast
	 * and returns false, and the accepted values are stored under each item's itemId.
	 */
	@Override
	protected boolean canSubmit() {
		final Intent intent = getIntent();
		if(intent == null) {
			return false;
		}

		fillRequestParams(intent);

		JsonArray arr = processData.get("view").getAsJsonArray();
		if(arr != null) {
			int size = arr.size();
			for(int i=0; i<size; ++i) {
				JsonObject o = arr.get(i).getAsJsonObject();
				if("reason".equals(o.get("id").getAsString())) {
					String reason = reasonInput.getText().toString().trim();
					if(TextUtils.isEmpty(reason)) {
						showToast(R.string.input_delete_reason1);
						return false;
					}

					String itemId = o == null || o.get("itemId") == null || o.get("itemId").isJsonNull() ? "" : o.get("itemId").getAsString();
					submitParams.addProperty(itemId, reason);
				}

				if("delprocess".equals(o.get("id").getAsString())) {
					if (processShortInfo == null) {
						showToast(R.string.input_workflow_not_exist);
						return false;
					}

					String itemId = o == null || o.get("itemId") == null || o.get("itemId").isJsonNull() ? "" : o.get("itemId").getAsString();
					JsonObject json = new JsonObject();
					json.addProperty("processInstId", processShortInfo.processInstId);
					// The linked process is sent as a JSON string that holds only its
					// processInstId.
					submitParams.addProperty(itemId, json.toString());
				}
			}
		}
		return true;
	}

	public void openApproverSelection() {
		if(!canSubmit()) {
			return;
		}
		WorkflowFormData formData = new WorkflowFormData();
		Gson gson = new Gson();
		// Both parameter objects are turned into Map<String, Object> by Gson. processDefineId is
		// then put back as its raw requestData value, replacing any string copy that
		// fillRequestParams added.
		formData.formData = gson.fromJson(requestParams, new TypeToken<Map<String, Object>>(){}.getType());
		if(formData.formData != null) {
			formData.formData.put("processDefineId", requestData.processDefineId);
		}
		formData.extras = gson.fromJson(submitParams, new TypeToken<Map<String, Object>>(){}.getType());

		Intent intent = new Intent(this, ApplyChooseApprovalerActivity.class);
		intent.putExtra("extra_title", getString(R.string.select_approval_person));
		// The tip bar shows nextTaskName as loaded by applyProcessData.
		intent.putExtra("extra_tipBar_text", nextTaskName);
		intent.putExtra("extra_submit_params_data", formData);
		startActivity(intent);
	}
}
