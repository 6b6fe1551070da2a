/*
 * Shows and submits a request to delete a CRM order through an approval workflow. The order comes
 * in as a parcelable intent extra. onReady loads the process JSON into processData, and
 * bindOrderDetail takes the reason text, the next assignee and possibly a stored order from it
 * before filling the views on the UI thread. On submit, canSubmit rebuilds submitParams from the
 * same "view" list, writing each value under its itemId. submitWorkflow then either opens the
 * approver picker or posts the parameters.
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
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.workflow.entity.CrmOrderInfo;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.pocket.workflow.parsejson.WorkflowJsonParser;
import com.garsadex.pocket.workflow.widget.DeleteCrmOrderInfoView;
import com.garsadex.procuratorate.R;

/**
 * The response's "view" array lists form items by id, and only the ids "reason" and "jsonData" are
 * acted on. Each item's itemId is the key read from "data" on load and written into submitParams
 * on submit.
 */
public class ApplyDeleteCrmOrderActivity extends BuiltinBaseActivity {
	/** 删除对象的内容 **/
	protected DeleteCrmOrderInfoView orderInfoView;

	/*-------------------------数据对象定义------------------------------*/
	/** 删除对象,打开入口传递过来 **/
	protected CrmOrderInfo orderInfo;

	// 下一步参与者
	private String nextAssignee = "";
	// 申请原因
	private String reasonText = "";
	// 是否需要添加下一步参与者
	private boolean needAssignNext = false;

	/**
	 * If its text is empty, back closes at once. After a load it shows the stored reason, and on
	 * submit its trimmed text becomes the reason item.
	 */
	protected EditText reasonInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_delete_crmorder);
		initTitleBar(R.string.delete_crmorder_apply);
		// Extras are read before the load because the intent order stays in use unless the
		// response supplies an order JSON.
		readIntentExtras();
		initViews();
		showLoading("");
		// The same value is sent as processTypeId by buildSubmitParams, so the two must stay
		// equal.
		initWorkflowType("30");
	}

	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();

		Intent it = getIntent();
		if (it != null && it.hasExtra("extra_workflow_data")) {
			orderInfo = (CrmOrderInfo) it.getParcelableExtra("extra_workflow_data");
			if (orderInfo != null && orderInfo.contact != null) {
				// ownerName is copied from the attached contact only when a contact is present.
				orderInfo.ownerName = orderInfo.contact.name;
			}
		}
	}

	/** 返回事件处理 */
	@Override
	public void onBackPressed() {
		// With no reason typed there is nothing to lose, so the screen closes without asking.
		if (reasonInput == null || TextUtils.isEmpty(reasonInput.getText())) {
			finish();
			return;
		}
		// 正式审批中的不提示，直接退出
		if (requestData.processId != null && requestData.processId != 0) {
			finish();
			return;
		}
		final MoaAlertDialog.Builder dialog = new MoaAlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.cancel_apply));
		dialog.setPositiveText(getString(R.string.yes));
		dialog.setNegativeText(getString(R.string.no));
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dialog.dismiss();
			}
		});
		dialog.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		this.alertDialog = dialog.create();
		dialog.show();
	}

	@Override
	protected void initViews() {
		super.initViews();
		orderInfoView = (DeleteCrmOrderInfoView) findViewById(R.id.deleteCrmOrderInfoView);
		reasonInput = (EditText) findViewById(R.id.et_workflow_reason);
		// 点击事件之后，再改变用状态
		emptyTipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyTipView.setVisibility(View.INVISIBLE);
				showLoading("");
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						reloadOrderData();
					}
				}, 100);
			}
		});

	}

	/**
	 * 重新加载审批数据
	 */
	protected void reloadOrderData() {
		// A positive processId re-reads the existing process through onReady. A null, zero or
		// negative id fetches the apply types again instead.
		if (requestData.processId != null && requestData.processId > 0) {
			onReady();
		} else {
			workflowManager.fetchApplyTypes(Integer.MAX_VALUE, true);
		}
	}

	/** 配置数据请求参数 */
	@Override
	protected void configureRequest(HttpAsyncThread.Builder builder) {
		// Only one id is sent: processId 12 gives processId=12, while a null or 0 id sends
		// processDefineId.
		if (requestData.processId != null && requestData.processId > 0) {
			builder.addParam("processId", requestData.processId);
		} else {
			builder.addParam("processDefineId", requestData.processDefineId);
		}
		builder.addParam("isNeedExtInfo", requestData.isNeedExtInfo);
		if (orderInfo != null) {
		}
		builder.setMethod(HttpAsyncThread.HttpMethod.GET);
	}

	/** 请求具体数据 */
	@Override
	protected void onReady() {
		requestWithCallback(new ContentRunnable() {
			@Override
			public void display(String result) {
				if (TextUtils.isEmpty(result)) {
					showLoadError("");
				} else {
					try {
						JsonParser parser = new JsonParser();
						JsonElement element = parser.parse(result);
						// Kept for bindOrderDetail and canSubmit, which both read its "view"
						// member.
						processData = element.getAsJsonObject();

						if (processData.has("addApproval")) {
							approvalMode = processData.get("addApproval").getAsInt();
						}

						// A response without a "success" or "msg" member throws inside this try,
						// and the catch shows an empty error.
						if (processData.get("success").getAsBoolean()) {
							bindOrderDetail();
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

	protected void bindOrderDetail() {
		if (processData == null) {
			return;
		}

		JsonArray viewData = null;
		JsonObject processInfo = null;
		JsonObject isNeedAssignNextJo = null;

		// All three reads share one try, so a failure on "view" leaves processInfo and
		// isNeedAssignNextJo null as well. That skips the assignee step and sends control to the
		// cache lookup below.
		try {
			viewData = (processData.get("view")).getAsJsonArray();
			processInfo = (processData.get("data")).getAsJsonObject();
			isNeedAssignNextJo = (processData.get("isNeedAssignNext")).getAsJsonObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (isNeedAssignNextJo != null) {
				// 获取下一步的人
				nextAssignee = getNextTaskName(isNeedAssignNextJo);
				// 是否需要添加下一步的审批人
				needAssignNext = checkNeedAssign(isNeedAssignNextJo);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 如果没有内容，那么需要查询数据到内存
		if (viewData == null || processInfo == null) {

			try {
				// 客户信息是否需要从内存中查找
				if (orderInfo != null && orderInfo.customer == null) {
					orderInfo.customer = WorkflowJsonParser.findCustomer(orderInfo.customerId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			int len = viewData.size();
			for (int p = 0; p < len; p++) {
				// Each item has its own try, so one malformed entry is skipped and the rest are
				// still read.
				try {
					JsonObject jo = viewData.get(p).getAsJsonObject();
					if ("reason".equals(jo.get("id").getAsString())) {
						// A missing or JSON-null itemId becomes the empty key. For example,
						// {"id":"reason","itemId":"f1"} with data {"f1":"duplicate"} sets
						// reasonText to "duplicate".
						Object o = jo.get("itemId") == null || jo.get("itemId").isJsonNull() ? null : jo.get("itemId").getAsString();
						if (o == null) {
							o = "";
						}
						String itemId = String.valueOf(o);
						if (processInfo.has(itemId)) {
							reasonText = processInfo.get(itemId).getAsString();
						}
					}

					if ("jsonData".equals(jo.get("id").getAsString())) {
						Object o = jo.get("itemId") == null || jo.get("itemId").isJsonNull() ? null : jo.get("itemId").getAsString();
						if (o == null) {
							o = "";
						}

						String itemId = String.valueOf(o);
						if (processInfo.has(itemId)) {
							try {
								String processJson = processInfo.get(itemId).getAsString();
								AppLogger.info("BaseFragmentActivity", "crmorder processJson=" + processJson);

								// An empty string keeps the intent order, and continue moves on to
								// the next item.
								if (processJson == null || TextUtils.isEmpty(processJson)) {
									continue;
								}

								// Gson builds a new object, so the stored order replaces the
								// intent order as a whole rather than being merged into it.
								orderInfo = new Gson().fromJson(processJson, CrmOrderInfo.class);

								// 客户信息是否需要从内存中查找
								if (orderInfo != null && orderInfo.customer == null) {
									orderInfo.customer = WorkflowJsonParser
											.findCustomer(orderInfo.customerId);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The views are filled through runOnUiThread, and focus moves to the approval step form
		// 200 ms later.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onRefresh();
				reasonInput.setText(reasonText);
				// 下一步参与者
				approvalStepForm.setValue(nextAssignee);
				// 订单信息赋值
				orderInfoView.setData(orderInfo);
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

	/** 提交受理请求 */
	@Override
	protected void submitWorkflow() {
		// canSubmit fills submitParams as a side effect, so it must run before either branch that
		// sends them.
		if (!canSubmit()) {
			return;
		}
		if (!NetChangeReciver.isNetworkAvailable()) {
			showCenterToastById(R.string.workflow_network_failed_msg);
			return;
		}
		String finishLabel = getString(R.string.finish).trim();
		String nextStepLabel = getString(R.string.next_step).trim();
		// The right title button's text picks the branch. If it equals the next-step label, the
		// approver picker opens with nextAssignee; any other text sends requestParams and
		// submitParams with httpCallback.
		String submitLabel = ((TextView) titleBar.getRightView(0)).getText().toString()
				.trim();

		// 标题栏按钮为"下一步"时先选择审批人
		if (nextStepLabel.equals(submitLabel)) {
			openApproverPicker(nextAssignee);
		} else {
			WorkflowHttpSender.getInstance().sendJsonRequest(requestParams, submitParams, httpCallback);
		}
	}

	@Override
	protected boolean canSubmit() {
		Intent it = getIntent();
		if (it == null) {
			return false;
		}

		// Runs before the loop, so the item values below are added to the same submitParams that
		// carries processTypeId.
		buildSubmitParams(it, reasonInput);

		// Needs processData from an earlier successful load.
		JsonArray viewData = (processData.get("view")).getAsJsonArray();

		if (viewData != null) {
			int len = viewData.size();
			for (int p = 0; p < len; p++) {
				JsonObject jo = viewData.get(p).getAsJsonObject();
				if ("reason".equals(jo.get("id").getAsString())) {
					// The text is trimmed, so input of only spaces counts as empty and blocks the
					// submit.
					String reason = reasonInput.getText().toString().trim();
					if (TextUtils.isEmpty(reason)) {
						showCenterToastById(R.string.input_apply_reason);
						return false;
					}
					String itemId = jo == null || jo.get("itemId") == null || jo.get("itemId").isJsonNull() ? "" : jo.get("itemId").getAsString();
					submitParams.addProperty(itemId, reason);
				}

				// 删除对象的内容
				if ("jsonData".equals(jo.get("id").getAsString())) {
					if (orderInfo == null) {
						showCenterToastById(R.string.input_order_not_exist);
						return false;
					}
					String itemId = jo == null || jo.get("itemId") == null || jo.get("itemId").isJsonNull() ? "" : jo.get("itemId").getAsString();
					// The order is written back as a JSON string, the same form bindOrderDetail
					// parses on a later load. For example, itemId "f2" puts the whole order JSON
					// under "f2".
					submitParams.addProperty(itemId, new Gson().toJson(orderInfo));
				}
			}
		}
		// Also returns true when "view" holds neither item, leaving only the base parameters and
		// processTypeId.
		return true;
	}

	@Override
	protected void buildSubmitParams(Intent it, EditText feedback) {
		super.buildSubmitParams(it, feedback);
		submitParams.addProperty("processTypeId", "30");
	}
}
