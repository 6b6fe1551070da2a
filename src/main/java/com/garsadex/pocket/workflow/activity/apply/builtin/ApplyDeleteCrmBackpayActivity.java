/*
 * Runs the built-in approval flow for deleting a CRM back-payment record, workflow type 31,
 * starting from back-payment info passed in the intent. onReady loads the process definition.
 * bindFormData then fills the reason, assignee and info view from it, replacing the intent's info
 * with the server's stored copy when a jsonData item is present. submitWorkflow either opens the
 * approver picker or posts the form built by canSubmit. Tapping the empty tip retries the load,
 * and back asks for confirmation only when a reason has been typed and processId is null or 0.
 */
package com.garsadex.pocket.workflow.activity.apply.builtin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.workflow.entity.CrmBackpayInfo;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.pocket.workflow.parsejson.WorkflowJsonParser;
import com.garsadex.pocket.workflow.widget.DeleteCrmBackpayInfoView;
import com.garsadex.procuratorate.R;

/**
 * 删除回款流程
 */
public class ApplyDeleteCrmBackpayActivity extends BuiltinBaseActivity {
	protected DeleteCrmBackpayInfoView deleteInfoView;// 回款信息
	protected EditText reasonEdit;

	/**
	 * Read from the extra_workflow_data parcelable and possibly replaced by parseBackpayInfo.
	 * canSubmit refuses to submit while it is null and the definition has a jsonData item.
	 */
	private CrmBackpayInfo backpayInfo;// 当前回款信息
	private String assignValue = "";// 指派值
	private String reasonText = "";// 申请理由
	private boolean needAssignNext = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_delete_crmbackpay);
		initTitleBar(R.string.delete_crmbackpay_apply);
		readIntentExtras();
		initViews();
		showError("");
		initWorkflowType("31");// 设置流程类型
	}

	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("extra_workflow_data")) {
				backpayInfo = intent.getParcelableExtra("extra_workflow_data");
				if (backpayInfo != null && backpayInfo.contact != null) {
					// ownerName is copied from the contact only here; info later parsed by
					// parseBackpayInfo does not get it set.
					backpayInfo.ownerName = backpayInfo.contact.name;
				}
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		deleteInfoView = (DeleteCrmBackpayInfoView) findViewById(R.id.deleteCrmBackpayInfoView);
		reasonEdit = (EditText) findViewById(R.id.et_workflow_reason);
		emptyTipView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The retry runs on mainHandler 100 ms after the tap, once the tip has been hidden
				// and the error state reset.
				emptyTipView.setVisibility(View.INVISIBLE);
				showError("");
				mainHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						retryLoad();
					}
				}, 100);
			}
		});

	}

	/**
	 * 重新请求数据
	 */
	protected void retryLoad() {
		// A null or non-positive processId makes the apply types be fetched again with
		// Integer.MAX_VALUE and true. A positive one requests the definition again through
		// onReady.
		if (requestData.processId == null || requestData.processId <= 0) {
			workflowManager.fetchApplyTypes(Integer.MAX_VALUE, true);
		} else {
			onReady();
		}
	}

	/**
	 * 返回键点击事件
	 */
	@Override
	public void onBackPressed() {
		// A blank reason closes the screen at once. With text entered, only a processId of null or
		// 0 asks for confirmation; any other value, including a negative one, closes without
		// asking.
		if (reasonEdit == null || TextUtils.isEmpty(reasonEdit.getText())) {
			finish();
		} else {
			if (requestData.processId == null || requestData.processId == 0) {
				final MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(this);
				builder.setMessage(getString(R.string.cancel_apply));
				builder.setPositiveText(getString(R.string.yes));
				builder.setNegativeText(getString(R.string.no));
				builder.setPositiveListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						builder.dismiss();
					}
				});
				builder.setNegativeListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.dismiss();
					}

				});
				alertDialog = builder.create();
				builder.show();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void configureRequest(HttpAsyncThread.Builder params) {
		// A positive processId is requested by processId; otherwise the definition is requested by
		// processDefineId, taken from taskId.
		if (requestData.processId != null && requestData.processId > 0) {
			params.addParam("processId", requestData.processId);
		} else {
			params.addParam("processDefineId", requestData.taskId);
		}
		params.addParam("isNeedExtInfo", requestData.status);
		if (backpayInfo != null) {
		}
		params.setMethod(HttpAsyncThread.HttpMethod.GET);
	}

	@Override
	protected void onReady() {
		// An empty body, success false, or any parse exception goes to showLoadError, carrying the
		// server msg only in the success-false case. approvalMode is recorded before success is
		// checked.
		requestWithCallback(new ContentRunnable() {

			@Override
			public void display(final String s) {
				AppLogger.info(getClass().getSimpleName(), "load process data, data is\n" + s);
				if (TextUtils.isEmpty(s)) {
					showLoadError("");
				} else {
					try {
						JsonElement element = new JsonParser().parse(s);
						processData = element.getAsJsonObject();
						if (processData.has("addApproval")) {
							approvalMode = processData.get("addApproval").getAsInt();
						}
						if (processData.get("success").getAsBoolean()) {
							bindFormData();
						} else {
							showLoadError(processData.get("msg").getAsString());
						}
					} catch (Exception e) {
						e.printStackTrace();
						showLoadError("");
					}
				}
			}
		}, false);
	}

	/**
	 * 绑定数据显示到界面上
	 */
	protected void bindFormData() {
		if (processData != null) {
			JsonArray views = null;
			JsonObject data = null;
			JsonObject assignNext = null;
			// The three lookups share one try. A missing or wrong-typed view therefore leaves data
			// and assignNext null too, while a missing isNeedAssignNext still keeps views and
			// data.
			try {
				// data 存用户数据
				views = processData.get("view").getAsJsonArray();
				data = processData.get("data").getAsJsonObject();
				assignNext = processData.get("isNeedAssignNext").getAsJsonObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (assignNext != null) {
				try {
					// assignValue is shown in approvalStepForm and later handed to the approver
					// picker by submitWorkflow.
					assignValue = getNextTaskName(assignNext);
					needAssignNext = checkNeedAssign(assignNext);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if ((views != null) && (data != null)) {
				// 存放名字的同时还有itemId
				// 获取当前申请的数据，原因，回款信息等
				int arrSize = views.size();
				// Each item is parsed in its own try, so a malformed item is skipped without
				// stopping the rest. For example, {id: "reason", itemId: "r1"} with data {"r1":
				// "duplicate"} sets reasonText to "duplicate"; an absent itemId looks up the key
				// "".
				for (int i = 0; i < arrSize; i++) {
					try {
						JsonObject object = views.get(i).getAsJsonObject();
						if ("reason".equals(object.get("id").getAsString())) {
							Object obj = object.get("itemId") == null || object.get("itemId").isJsonNull() ? null : object.get("itemId").getAsString();
							if (obj == null) {
								obj = "";
							}

							String itemIdCode = String.valueOf(obj);
							// 当前item的申请原因
							if (data.has(itemIdCode)) {
								reasonText = data.get(itemIdCode).getAsString();
							}
						}
						if ("jsonData".equals(views.get(i).getAsJsonObject().get("id").getAsString())) {
							parseBackpayInfo(data, views.get(i).getAsJsonObject().get("itemId"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Without view and data, the info from the intent is kept, and only its missing
				// contact and customer are looked up by owner id and customer id.
				try {
					if (backpayInfo != null && backpayInfo.contact == null) {
						backpayInfo.contact = WorkflowJsonParser.findContact(backpayInfo.ownerId);
					}
					if (backpayInfo != null && backpayInfo.order != null && backpayInfo.order.customer == null) {
						backpayInfo.order.customer = WorkflowJsonParser.findCustomer(backpayInfo.order.customerId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// All view updates happen on the UI thread, and approvalStepForm takes focus 200 ms
			// later.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onRefresh();
					reasonEdit.setText(reasonText);
					approvalStepForm.setValue(assignValue);
					deleteInfoView.setData(backpayInfo);// 数据绑定界面
					mainLayout.setVisibility(View.VISIBLE);
					titleBar.showRightItem(0);
					mainHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							approvalStepForm.requestFocus();
						}
					}, 200);
				}
			});
		}
	}

	// 解析回款信息
	private void parseBackpayInfo(JsonObject data, JsonElement itemId) {
		// A null or JSON-null itemId becomes the key "", the same rule the reason lookup uses.
		Object obj = itemId == null || itemId.isJsonNull() ? null : itemId.getAsString();
		if (obj == null) {
			obj = "";
		}
		String itemIdCode = String.valueOf(obj);
		// 该项在data中是否存在
		if (data.has(itemIdCode)) {
			try {
				// The stored value is itself a JSON string. Gson turns it into a new
				// CrmBackpayInfo that replaces the intent's copy, and its missing contact and
				// customer are then looked up.
				String processJson = data.get(itemIdCode).getAsString();
				AppLogger.info("BaseFragmentActivity", "crmBackpay processJson=" + processJson);
				if (processJson != null && !TextUtils.isEmpty(processJson)) {
					backpayInfo = new Gson().fromJson(processJson, CrmBackpayInfo.class);
					if (backpayInfo != null && backpayInfo.contact == null) {
						backpayInfo.contact = WorkflowJsonParser.findContact(backpayInfo.ownerId);
					}
					if (backpayInfo != null && backpayInfo.order != null && backpayInfo.order.customer == null) {
						backpayInfo.order.customer = WorkflowJsonParser.findCustomer(backpayInfo.order.customerId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void submitWorkflow() {
		if (canSubmit()) {
			if (!NetChangeReciver.isNetworkAvailable()) {
				showCenterToastById(R.string.workflow_network_failed_msg);
				return;
			}
			getString(R.string.finish).trim();
			String nextText = getString(R.string.next_step).trim();
			// The right title item's text decides the step. When it reads next_step, the approver
			// picker opens with assignValue; otherwise the form built by canSubmit is sent with
			// the base request parameters and httpCallback.
			if (nextText.equals(((TextView) titleBar.getRightView(0)).getText().toString().trim())) {
				openApproverPicker(assignValue);
			} else {
				WorkflowHttpSender.getInstance().sendJsonRequest(requestParams, submitParams, httpCallback);
			}
		}
	}

	@Override
	protected boolean canSubmit() {
		Intent extra = getIntent();
		if (extra == null) {
			return false;
		}
		// buildSubmitParams runs first, so the base fields and processTypeId 31 are in
		// submitParams before the view items add theirs.
		buildSubmitParams(extra, reasonEdit);
		JsonArray viewArray = processData.get("view").getAsJsonArray();
		if (viewArray != null) {
			int arrSize = viewArray.size();
			for (int i = 0; i < arrSize; i++) {
				JsonObject object = viewArray.get(i).getAsJsonObject();
				// Only reason and jsonData items are handled, and other ids are ignored. A blank
				// trimmed reason or a null backpayInfo stops submission with a toast.
				if ("reason".equals(object.get("id").getAsString())) {
					String reason = reasonEdit.getText().toString().trim();
					if (TextUtils.isEmpty(reason)) {
						showCenterToastById(R.string.input_apply_reason);
						return false;
					}

					String reasonCode = object == null || object.get("itemId") == null || object.get("itemId").isJsonNull() ? "" : object.get("itemId").getAsString();
					submitParams.addProperty(reasonCode, reason);
				}
				if ("jsonData".equals(object.get("id").getAsString())) {
					if (backpayInfo == null) {
						showCenterToastById(R.string.input_backpay_not_exist);
						return false;
					}
					String itemId = object == null || object.get("itemId") == null || object.get("itemId").isJsonNull() ? "" : object.get("itemId").getAsString();
					// backpayInfo is added as a JSON string property rather than a nested object,
					// which is the form parseBackpayInfo reads back with getAsString.
					submitParams.addProperty(itemId, new Gson().toJson(backpayInfo));
				}
			}
		}
		return true;
	}

	@Override
	protected void buildSubmitParams(Intent extra, EditText reasonEdit) {
		super.buildSubmitParams(extra, reasonEdit);
		// Adds workflow type 31 after the base parameters, so it overwrites any processTypeId they
		// set.
		submitParams.addProperty("processTypeId", "31");
	}
}
