/*
 * A screen that fills in and submits a workflow request to delete an existing expense record.
 * onCreate reads the chosen expense from the intent and sets up the views, then onReady loads the
 * process view with a GET request. The JSON reply is kept in the inherited processData field, and
 * applyResponseData takes the reason, next step name, assignment flag and expense details from it
 * before filling the views on the UI thread. submitWorkflow calls canSubmit, which reads
 * processData and the form to fill the shared requestParams and submitParams objects, then either
 * sends them or passes them to the approver chooser.
 */
package com.garsadex.pocket.workflow.activity.apply.builtin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.expenses.vo.ExpenseShortInfo;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.json.JsonConvertUtils;
import com.garsadex.pocket.workflow.activity.apply.ApplyChooseApprovalerActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.pocket.workflow.parsejson.WorkflowJsonParser;
import com.garsadex.pocket.workflow.widget.DeleteExpensesInfoView;
import com.garsadex.procuratorate.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 删除报销单申请流程
 */
public class ApplyDeleteExpensesActivity extends BuiltinBaseActivity implements View.OnClickListener {
	/**
	 * Log tag for the delReim debug output in applyResponseData.
	 */
	private static final String TAG = ApplyDeleteExpensesActivity.class.getSimpleName();

	// 选择的原报销单信息
	private ExpenseShortInfo expenseInfo = null;
	protected EditText reasonEditText;
	private DeleteExpensesInfoView deleteExpensesInfoView;

	/**
	 * Taken from isNeedAssignNext.nextTaskName in the reply, shown in approvalStepForm and passed
	 * to the approver chooser as its tip bar text.
	 */
	private String nextTaskName = "";// 下一个审查显示人
	/**
	 * Prefilled from the reply's data object under the reason view item's itemId, then written
	 * into reasonEditText.
	 */
	private String reasonText = "";// 删除报销单reason

	/**
	 * When the reply sets this to true, the first actExts entry of the reply goes to
	 * setStartParams.
	 */
	private boolean needAssign = false;// 是否需要 选择后期审批人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_delete_expenses);
		initTitleBar(R.string.delete_expenses_apply);
		// The intent is read before onReady so the expense ids can go into the load request, and
		// initViews runs before it because the load result writes to those views.
		readIntentExtras();
		initViews();
		showError("");
		onReady();
	}

	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();
		Intent intent = getIntent();
		if (intent != null) {
			// If the extra is missing or null, expenseInfo stays null and the load request carries
			// no delete parameters; the expense can still come from the reply's delReim item.
			if (intent.hasExtra("extra_expenses_short_info")) {
				Parcelable ep = intent.getParcelableExtra("extra_expenses_short_info");
				if (ep != null) {
					expenseInfo = (ExpenseShortInfo) ep;
				}
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		deleteExpensesInfoView = (DeleteExpensesInfoView) findViewById(R.id.deleteExpensesInfoView);
		reasonEditText = (EditText) findViewById(R.id.et_workflow_reason);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onReady() {
		HttpAsyncThread.Builder loadBuilder = new HttpAsyncThread.Builder();
		loadBuilder.setUrl(WorkflowUrls.loadProcessViewUrl());
		loadBuilder.addParam("processDefineId", requestData.processDefineId);
		loadBuilder.addParam("processId", requestData.processId);
		loadBuilder.addParam("isNeedExtInfo", requestData.isNeedExtInfo);

		// The two delete parameters are sent only when an expense came in with the intent.
		if (expenseInfo != null) {
			loadBuilder.addParam("delProcessId", expenseInfo.processInstId);
			loadBuilder.addParam("del_apr_fir_pid", expenseInfo.firstApproverPid);
		}

		loadBuilder.setMethod(HttpAsyncThread.HttpMethod.GET);
		loadBuilder.setCallback(new HttpAsyncThread.Callback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(String data) {
				AppLogger.info(getClass().getSimpleName(), "load process data, data is\n" + data);
				// A reply that arrives after the screen has closed is dropped so no views are
				// touched.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}

				// An empty body counts as a load failure and shows an empty message.
				if (TextUtils.isEmpty(data)) {
					showLoadError("");
				} else {
					try {
						JsonElement root = new JsonParser().parse(data);
						processData = root.getAsJsonObject();

						// addApproval is optional, and approvalMode keeps its earlier value when
						// the key is absent.
						if (processData.has("addApproval")) {
							approvalMode = processData.get("addApproval").getAsInt();
						}

						// A missing success or msg key throws inside the try, and the catch
						// reports it as a load error with an empty message.
						if (processData.get("success").getAsBoolean()) {
							applyResponseData();
						} else {
							showLoadError(processData.get("msg").getAsString());
						}
					} catch (Exception e) {
						e.printStackTrace();
						showLoadError("");
					}
				}
			}
		});
		loadBuilder.start();
	}

	/** 解析并填充数据 */
	private void applyResponseData() {
		if (processData == null) {
			return;
		}
		// 1.处理是否需要指定的的后期审核人 -- 数据体
		JsonArray viewArray = null;
		JsonObject data = null;
		JsonObject isNeedAssignNextObj = null;
		// Each lookup throws if its key is missing or has the wrong type, and the catch leaves
		// that value and the later ones null. For example, with no data key, viewArray is set but
		// data and isNeedAssignNextObj stay null, so the view loop below is skipped.
		try {
			viewArray = processData.get("view").getAsJsonArray();
			data = processData.get("data").getAsJsonObject();
			isNeedAssignNextObj = processData.get("isNeedAssignNext").getAsJsonObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 2.处理是否需要指定审核人 -- 视图
		if (isNeedAssignNextObj != null)
			try {
				if (isNeedAssignNextObj.has("nextTaskName")) {
					nextTaskName = isNeedAssignNextObj.get("nextTaskName").getAsString();
					// The admin audit title is replaced by the principal audit title for display.
					if (getString(R.string.admin_audit_title).equals(nextTaskName)) {
						nextTaskName = getString(R.string.principal_audit_title);
					}
				}
				if (isNeedAssignNextObj.has("needAssign")) {
					needAssign = isNeedAssignNextObj.get("needAssign").getAsBoolean();
					if (needAssign) {
						// The whole reply is converted through org.json into a Map so actExts can
						// be read as a list of maps; only its first entry is used.
						Map processDataMap = JsonConvertUtils.toMap(new JSONObject(processData.toString()));
						List<Map> actExtsList = (List<Map>) processDataMap.get("actExts");
						int len = actExtsList.size();
						if (actExtsList != null && len > 0) {
							setStartParams(actExtsList.get(0));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		// The view items are scanned only when both the view array and data exist. Otherwise only
		// the contact of the expense from the intent is looked up.
		if (viewArray != null && data != null) {
			int vlen = viewArray.size();
			for (int pos = 0; pos < vlen; pos++) {
				// Each item has its own try, so one malformed view item does not stop the others
				// from being read.
				try {
					JsonObject viewObject = viewArray.get(pos).getAsJsonObject();
					// 8.删除报销单的reason
					if (viewObject != null && "reason".equals(viewObject.get("id").getAsString())) {
						String itemKey = viewObject.get("itemId") == null || viewObject.get("itemId").isJsonNull() ? "" : viewObject.get("itemId").getAsString();
						if (data.has(itemKey))
							reasonText = data.get(itemKey).getAsString();
					}
					// 0.删除报销单
					if (viewObject != null && "delReim".equals(viewObject.get("id").getAsString())) {
						String itemKey = viewObject.get("itemId") == null || viewObject.get("itemId").isJsonNull() ? "" : viewObject.get("itemId").getAsString();

						if (data.has(itemKey)) {
							try {
								JsonObject delReimJson = data.get(itemKey).getAsJsonObject();
								if (delReimJson != null && !delReimJson.isJsonNull()) {
									expenseInfo = new Gson().fromJson(delReimJson, ExpenseShortInfo.class);
									if (expenseInfo != null && expenseInfo.contact == null) {
										expenseInfo.contact = WorkflowJsonParser.findContact(expenseInfo.pid);
									}
								}
								AppLogger.info(TAG, "delReimJson=" + delReimJson);
							} catch (Exception ef) {
								ef.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				if (expenseInfo != null && expenseInfo.contact == null) {
					expenseInfo.contact = WorkflowJsonParser.findContact(expenseInfo.pid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// View updates are posted to the UI thread: onRefresh runs first, then the fields are
		// filled and the layout is shown.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				onRefresh();
				// 7.设置 手动的下拉
				reasonEditText.setText(reasonText);
				approvalStepForm.setValue(nextTaskName);
				// 原报销单信息
				deleteExpensesInfoView.setData(expenseInfo);

				// This shows the title bar's first right item, whose text submitWorkflow reads to
				// choose how to submit.
				titleBar.showRightItem(0);

				mainLayout.setVisibility(View.VISIBLE);

				// Focus is requested 200 ms after the layout becomes visible.
				mainHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						approvalStepForm.requestFocus();
					}
				}, 200L);
			}
		});
	}

	@Override
	protected void submitWorkflow() {

		if (!canSubmit()) {
			return;
		}

		// The network check runs after canSubmit has already filled the parameters.
		if (!NetChangeReciver.isNetworkAvailable()) {
			showCenterToastById(R.string.workflow_network_failed_msg);
			return;
		}

		// 判断是否需要 指定审批人提交
		String finishButtonText = getString(R.string.finish).trim();
		// 判断是否需要 指定审批人提交
		String rightButtonText = ((TextView) titleBar.getRightView(0)).getText().toString().trim();
		// Only the next_step string is compared with the right button text; if they match, the
		// approver chooser opens instead of sending directly.
		finishButtonText = getString(R.string.next_step).trim();
		// 是下一步提交的
		if (finishButtonText.equals(rightButtonText)) {

			// 打开审批人指定界面
			openApproverChooser();

		} else {
			// Sends the parameters filled by canSubmit, with the inherited httpCallback handling
			// the reply.
			WorkflowHttpSender.getInstance().sendJsonRequest(requestParams, submitParams, httpCallback);
		}

	}

	@Override
	protected boolean canSubmit() {
		// canSubmit both checks the input and fills requestParams and submitParams, which the
		// submit paths then read.
		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}
		// The ids are added as strings, and only when the intent carried the matching extra.
		if (intent.hasExtra("extra_workflow_type_id")) {
			requestParams.addProperty("processDefineId", "" + requestData.processDefineId);
		}

		if (intent.hasExtra("extra_workflow_process_id")) {
			requestParams.addProperty("processId", "" + requestData.processId);
		}

		// reqId is taken from requestTime.
		requestParams.addProperty("reqId", "" + requestTime);
		if (!TextUtils.isEmpty(requestData.taskInstId)) {
			requestParams.addProperty("taskInstId", requestData.taskInstId);
		}

		if (processData != null) {
			// nextTaskID and the executor fields are sent only when present in the response.
			JsonObject __object = processData.getAsJsonObject("isNeedAssignNext");
			if (__object != null) {
				// 下个节点任务id
				String nextTaskId = null;
				// nextTaskID is copied as it is. assignUserID, a text/value object, and
				// assignTaskID are added only when nextTaskID and both executor fields are
				// present.
				if (__object.has("nextTaskID")) {
					nextTaskId = __object.get("nextTaskID").getAsString();
					submitParams.addProperty("nextTaskID", nextTaskId);
				}

				// 需要选择人 -> 指定 审核人
				if (nextTaskId != null && __object.has("nextExecutorName") && __object.has("nextExecutorID")) {
					String nextExecutorName = __object.get("nextExecutorName").getAsString();
					String nextExecutorID = __object.get("nextExecutorID").getAsString();
					JsonObject ownerObject = new JsonObject();
					ownerObject.addProperty("text", nextExecutorName);
					ownerObject.addProperty("value", nextExecutorID);
					submitParams.add("assignUserID", ownerObject);
					submitParams.addProperty("assignTaskID", nextTaskId);
				}

				// 回报原因
				String reason = reasonEditText.getText().toString().trim();
				submitParams.addProperty("reason", reason);
			}
		}

		// Each view item is matched by id. An empty reason or a missing expense shows a toast and
		// returns false before the rest of the items are handled.
		JsonArray viewArray = processData.get("view").getAsJsonArray();
		if (viewArray != null) {
			int vlen = viewArray.size();
			for (int pos = 0; pos < vlen; pos++) {
				JsonObject viewObject = viewArray.get(pos).getAsJsonObject();

				// 回报原因
				if ("reason".equals(viewObject.get("id").getAsString())) {
					String reasonText = reasonEditText.getText().toString().trim();
					if (TextUtils.isEmpty(reasonText)) {
						showCenterToastById(R.string.input_delete_reason1);
						return false;
					}
					String itemKey = viewObject == null || viewObject.get("itemId") == null || viewObject.get("itemId").isJsonNull() ? "" : viewObject.get("itemId").getAsString();
					submitParams.addProperty(itemKey, reasonText);
				}

				// 要删除的那个报销单
				if ("delReim".equals(viewObject.get("id").getAsString())) {
					if (expenseInfo == null) {
						showCenterToastById(R.string.input_expenses_not_exist);
						return false;
					}
					String itemKey = viewObject == null || viewObject.get("itemId") == null || viewObject.get("itemId").isJsonNull() ? "" : viewObject.get("itemId").getAsString();

					// The expense is stored under its itemId as a JSON string, not as a nested
					// object; name and img are empty when there is no contact.
					JsonObject jsobj = new JsonObject();
					jsobj.addProperty("pid", expenseInfo.pid);
					if (expenseInfo.contact != null) {
						jsobj.addProperty("name", expenseInfo.contact.name);
						jsobj.addProperty("img", "");
						// img is replaced by the fileKey parsed from the contact's thumb label; if
						// parsing fails, it stays "".
						try {
							jsobj.addProperty(
									"img",
									gson
											.fromJson(expenseInfo.contact.getThumbLabel(), ImJsonParser.ImPictureOrFile.class).fileKey);
						} catch (Exception ef) {
							ef.printStackTrace();
						}
					} else {
						jsobj.addProperty("name", "");
						jsobj.addProperty("img", "");
					}
					jsobj.addProperty("processInstId", expenseInfo.processInstId);
					jsobj.addProperty("processState", expenseInfo.processState);
					jsobj.addProperty("processName", expenseInfo.processName);
					jsobj.addProperty("reimbNumber", expenseInfo.reimbNumber);
					jsobj.addProperty("totalAmount", expenseInfo.totalAmount);
					jsobj.addProperty("processLastUpdateDate", expenseInfo.processLastUpdateDate);

					submitParams.addProperty(itemKey, jsobj.toString());
				}
			}
		}
		return true;
	}

	public void openApproverChooser() {

		// canSubmit runs again here. Gson's addProperty replaces keys that already exist, so
		// repeated calls overwrite entries rather than add them twice.
		if (!canSubmit()) {
			return;
		}

		WorkflowFormData submitData = new WorkflowFormData();
		Gson gson = new Gson();

		// requestParams becomes formData, and processDefineId is then put back as its raw value
		// instead of a string.
		submitData.formData = gson.fromJson(requestParams, new TypeToken<Map<String, Object>>() {
		}.getType());

		if (submitData.formData != null) {
			submitData.formData.put("processDefineId", requestData.processDefineId);
		}

		// submitParams becomes extras.
		submitData.extras = gson.fromJson(submitParams, new TypeToken<Map<String, Object>>() {
		}.getType());

		// The chooser receives the title, nextTaskName as its tip text and the form data; this
		// screen stays open.
		Intent intent = new Intent(this, ApplyChooseApprovalerActivity.class);
		intent.putExtra("extra_title", getString(R.string.select_approval_person));
		intent.putExtra("extra_tipBar_text", nextTaskName);
		intent.putExtra("extra_submit_params_data", submitData);
		startActivity(intent);
	}
}
