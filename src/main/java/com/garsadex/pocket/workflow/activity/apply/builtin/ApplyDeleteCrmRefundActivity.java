/*
 * Shows and submits a request to delete a CRM refund through an approval workflow. A refund from
 * the intent extra is shown at first. onReady loads the process JSON into processData, and
 * bindRefundDetail reads the reason and next assignee, while parseRefundJson may swap in the
 * refund stored with the process. A missing contact and order customer are filled from
 * WorkflowJsonParser lookups. canSubmit writes the reason and the serialized refund under the
 * itemIds from the same "view" list, and submitWorkflow either opens the approver picker or posts
 * them.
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
import com.garsadex.pocket.workflow.entity.CrmRefundInfo;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.pocket.workflow.parsejson.WorkflowJsonParser;
import com.garsadex.pocket.workflow.widget.DeleteCrmRefundInfoView;
import com.garsadex.procuratorate.R;

/**
 * Form items come from the response's "view" array, and only the ids "reason" and "jsonData" are
 * acted on. Each item's itemId is the key into "data" on load and into submitParams on submit.
 */
public class ApplyDeleteCrmRefundActivity extends BuiltinBaseActivity {
	/** 删除对象的内容 **/
	protected DeleteCrmRefundInfoView refundInfoView;
	
	/*-------------------------数据对象定义------------------------------*/
	/** 删除对象 **/
	private CrmRefundInfo refundInfo;
	//下一步参与者
	private String nextAssignee = "";
	//申请原因
	private String reasonText = "";
	//是否需要添加下一步参与者
	private boolean needAssignNext = false;
	/**
	 * If its text is empty, back closes at once. After a load it shows the stored reason, and on
	 * submit a trimmed empty value blocks the request.
	 */
	protected EditText reasonInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_delete_crmrefund);
		initTitleBar(R.string.delete_crmrefund_apply);
		readIntentExtras();	
		initViews();
		showLoading("");
		// "37" is also sent as processTypeId by buildSubmitParams, so the two values must stay
		// equal.
		initWorkflowType("37");
	}
	
	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();
		
		Intent it = getIntent();
		if (it != null && it.hasExtra("extra_workflow_data")) {
			refundInfo = (CrmRefundInfo) it.getParcelableExtra("extra_workflow_data");
			if (refundInfo != null && refundInfo.contact != null) {
				// ownerName is taken from the attached contact only when one is present.
				refundInfo.ownerName = refundInfo.contact.name;
			} 
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		refundInfoView = (DeleteCrmRefundInfoView) findViewById(R.id.deleteCrmRefundInfoView);
		reasonInput = (EditText)findViewById(R.id.et_workflow_reason);
		//点击事件之后，再改变用状态
		emptyTipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyTipView.setVisibility(View.INVISIBLE);
				showLoading("");
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs 100 ms after the tip is tapped, once the tip is hidden and loading
						// is shown.
						reloadRefundData();						
					}					
				}, 100);					
			}				
		});
	}
	
	protected void reloadRefundData(){
		// Only a positive processId re-reads the existing process. A null, zero or negative id
		// fetches the apply types again.
		if (requestData.processId != null && requestData.processId > 0) {
			onReady();
		} else {
			workflowManager.fetchApplyTypes(Integer.MAX_VALUE, true);
		}		
	}
	
	// 当点击返回键时询问是不是确定退出
	@Override
	public void onBackPressed() {
		if(reasonInput == null || TextUtils.isEmpty(reasonInput.getText())) {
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
	
	/** 配置数据请求参数 */
	@Override
	protected void configureRequest(HttpAsyncThread.Builder builder) {
		// Sends processId when it is positive (12 gives processId=12) and processDefineId
		// otherwise. isNeedExtInfo is always sent, and the request is a GET.
		if (requestData.processId != null && requestData.processId > 0) {
			builder.addParam("processId", requestData.processId);
		} else {
			builder.addParam("processDefineId", requestData.processDefineId);
		}
		builder.addParam("isNeedExtInfo", requestData.isNeedExtInfo);
		if (refundInfo != null) {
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
						// Stored for bindRefundDetail and canSubmit, which both read its "view"
						// member.
						processData = element.getAsJsonObject();
						
						if (processData.has("addApproval")) {
							approvalMode = processData.get("addApproval").getAsInt();
						}
						
						// A response without "success" throws here, and the catch shows an empty
						// error.
						if (processData.get("success").getAsBoolean()) {
							bindRefundDetail();
						} else {
							showLoadError(processData.get("msg").getAsString());
						}
					} catch (Exception e) {
						e.printStackTrace();
						showLoadError("");
					}
				}
		}}, false);
	}
	
	/** 请求成功 */
	protected void bindRefundDetail() {
		if (processData == null) {
			return;
		}
		
		JsonArray viewData = null;
		JsonObject processInfo = null;
		JsonObject isNeedAssignNextJo = null;
		
		// The three reads share one try, so if "view" is absent, "data" and "isNeedAssignNext" are
		// never read and stay null.
		try {
			viewData = (processData.get("view")).getAsJsonArray();
			processInfo = (processData.get("data")).getAsJsonObject();
			isNeedAssignNextJo = (processData.get("isNeedAssignNext")).getAsJsonObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// nextAssignee feeds the approval step form after load and the approver picker on
			// submit.
			if (isNeedAssignNextJo != null) {
				//获取下一步的人
				nextAssignee = getNextTaskName(isNeedAssignNextJo);
				//是否需要添加下一步的审批人
				needAssignNext = checkNeedAssign(isNeedAssignNextJo);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		//如果没有内容，那么需要查询数据到内存
		if (viewData == null || processInfo == null) {
			try {
				//客户信息是否需要从内存中查找
				if (refundInfo != null && refundInfo.contact == null) {
					refundInfo.contact = WorkflowJsonParser.findContact(refundInfo.ownerId);
				}
				//商品所属的客户信息是否需要从内存查找
				if (refundInfo != null && refundInfo.order != null && refundInfo.order.customer == null) {
					refundInfo.order.customer = WorkflowJsonParser.findCustomer(refundInfo.order.customerId);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppLogger.info("BaseFragmentActivity", e.toString());
			}
		} else {
			int len = viewData.size();
			for (int p = 0; p < len; p++) {
				try {
					// A bad entry throws into this item's catch, and the loop goes on with the
					// next one.
					JsonObject jo = viewData.get(p).getAsJsonObject();
					
					//申请原因
					if ("reason".equals(jo.get("id").getAsString())) {
						// A missing or null itemId reads as the empty key. For example,
						// {"id":"reason","itemId":"r1"} with data {"r1":"duplicate"} sets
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
					// 删除对象
					if ("jsonData".equals(jo.get("id").getAsString())) {
						// The raw element is passed on, and parseRefundJson turns it into the key.
						JsonElement o = jo.get("itemId");
						parseRefundJson(processInfo, o);
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppLogger.info("BaseFragmentActivity", e.toString());
				}
			}
		}
		
		// The views are filled through runOnUiThread, and focus moves to the approval step form
		// 200 ms later.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				onRefresh();
				reasonInput.setText(reasonText);
				//下一步参与者
				approvalStepForm.setValue(nextAssignee);
				//退单信息赋值
				refundInfoView.setData(refundInfo);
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
	
	/**
	 * Replaces refundInfo with the refund stored as a JSON string under the item's key in "data",
	 * then fills its contact and order customer when they are absent. A missing key or empty
	 * string returns early and keeps the current refund. Failures are caught here, so refundInfo
	 * may already be replaced when a later lookup throws.
	 */
	private void parseRefundJson(JsonObject processInfo, JsonElement o) {
		// The key is the plain itemId text, the same form canSubmit uses when it writes the value.
		String itemId = o == null || o.isJsonNull() ? "" : o.getAsString();
		if (processInfo.has(itemId)) {
			try {
				String processJson = processInfo.get(itemId).getAsString();
				AppLogger.info("BaseFragmentActivity", "crmBackpay processJson=" + processJson);
				
				if (processJson == null || TextUtils.isEmpty(processJson)) {
					return;
				}
				
				// Gson builds a new object, so nothing from the intent refund is merged into it.
				refundInfo = new Gson().fromJson(processJson, CrmRefundInfo.class);
				
				//客户信息是否需要从内存中查找
				if (refundInfo != null && refundInfo.contact == null) {
					refundInfo.contact = WorkflowJsonParser.findContact(refundInfo.ownerId);
				}
				//商品所属的客户信息是否需要从内存查找
				if (refundInfo != null && refundInfo.order != null && refundInfo.order.customer == null) {
					refundInfo.order.customer = WorkflowJsonParser.findCustomer(refundInfo.order.customerId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 提交受理请求 */
	@Override
	protected void submitWorkflow() {
		// canSubmit fills submitParams as a side effect, so this check has to come first.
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
		String submitLabel = ((TextView) titleBar.getRightView(0))
				.getText().toString().trim();
				
		// 标题栏按钮为"下一步"时先选择审批人
		if (nextStepLabel.equals(submitLabel)) {
			openApproverPicker(nextAssignee);
		} else {
			WorkflowHttpSender.getInstance().sendJsonRequest(requestParams, submitParams, httpCallback);
		}
	}
	
	// 判断是否可以提交
	@Override
	protected boolean canSubmit() {
		Intent it = getIntent();		
		if (it == null) {
			return false;
		}
		
		// Called before the loop, so the item values are added to the same submitParams that
		// carries processTypeId.
		buildSubmitParams(it, reasonInput);	
				
		// Needs processData from an earlier successful load.
		JsonArray viewData = (processData.get("view")).getAsJsonArray();
		
		if (viewData != null) {
			int len = viewData.size();		
			for (int p = 0; p < len; p++) {
				JsonObject jo = viewData.get(p).getAsJsonObject();
				if ("reason".equals(jo.get("id").getAsString())) {
					String reason = reasonInput.getText().toString().trim();
					if (TextUtils.isEmpty(reason)) {
						showCenterToastById(R.string.input_apply_reason);
						return false;
					}
					String itemId = jo == null || jo.get("itemId") == null || jo.get("itemId").isJsonNull() ? "" : jo.get("itemId").getAsString();
					submitParams.addProperty(itemId, reason);
				}
				
				// 客户退单对象的内容
				if ("jsonData".equals(jo.get("id").getAsString())) {
					// With no refund there is nothing to delete, so the submit stops with a toast.
					if (refundInfo == null) {
						showCenterToastById(R.string.input_refund_not_exist);
						return false;
					}
					String itemId = jo == null || jo.get("itemId") == null || jo.get("itemId").isJsonNull() ? "" : jo.get("itemId").getAsString();				
					// The refund is written back as a JSON string, the form parseRefundJson reads
					// on a later load. For example, itemId "r2" puts the whole refund JSON under
					// "r2".
					submitParams.addProperty(itemId, new Gson().toJson(refundInfo));	
				}
			}	
		}

		// Also true when "view" lacks both items, leaving only the base parameters and
		// processTypeId.
		return true;
	}
	
	@Override
	protected void buildSubmitParams(Intent it, EditText feedback) {
		super.buildSubmitParams(it, feedback);
		// Added after the base class has filled its parameters.
		submitParams.addProperty("processTypeId", "37");
	}
}
