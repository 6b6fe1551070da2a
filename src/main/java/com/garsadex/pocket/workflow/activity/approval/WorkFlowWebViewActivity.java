/*
 * Abstract base for workflow screens that host a WebViewEx talking to the page through a
 * JsCallable. It keeps the title, url and process and task ids for subclasses, and its load and
 * reload methods run on the UI thread from any calling thread. Results from picker screens (a
 * contact from the roster chooser, a tag list, step maps, a single contact) arrive in
 * onActivityResult or onNewIntent and go to jsCallHandler.onResult. Request code 7 reopens the
 * approval page for the task id the approver chooser returns.
 */
package com.garsadex.pocket.workflow.activity.approval;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.bricolsoftconsulting.webview.WebViewEx;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.jscall.JsCallable;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class WorkFlowWebViewActivity extends BaseFragmentActivity{
	protected WebViewEx webView;
	protected TitleBar titleBar;
	protected WorkflowEntity workflowEntity;
	protected String title;
	protected String subTitle;
	protected String url;
	protected String processInstanceId, taskInstanceId, taskOrigin;
	protected boolean refreshPending = false;
	protected JsCallable jsCallHandler;
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public String getTitleText() {
		return title;
	}
	public void setTitleText(String title) {
		this.title = title;
	}
	public void onInitData(){}

	/** The process name shown as this page's title (for the history page). */
	public String getProcessName() {
		return title;
	}

	/** Whether the page currently shows its modal mask (set by the page, "1" or "true"). */
	protected boolean masked;

	public void setMask(String data) {
		// Any other value, null included, clears the flag, e.g. "TRUE" sets it and "yes" does not.
		masked = "1".equals(data) || "true".equalsIgnoreCase(data);
	}
	
	public void dismissProgress(){
		onRefresh();
	}

	public void dismissAndReload(){
		onRefresh();
		// onInitData does nothing here, so this only reloads data in subclasses that override it.
		onInitData();
	}

	public void reloadWebView() {
		webView.reload();
	}

	public void loadUrlOnUiThread(final String url) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// Both loads run on the UI thread in order, blank first, so the old page is replaced
			// before the target loads.
			webView.loadUrl("about:blank");
			webView.loadUrl(url);	
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("about:blank");
					webView.loadUrl(url);
				}
			});
		}
	}
	
	public WorkflowEntity getWorkflowEntity() {
		return workflowEntity;
	}
	public String getProcessInstanceId() {
		return processInstanceId;
	}
	
	public String getTaskInstanceId() {
		return taskInstanceId;
	}
	
	public String getTaskOrigin() {
		return taskOrigin;
	}
	
	public TitleBar getTitleBar() {
		return titleBar;
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	@Override
	protected void onPause(){
		super.onPause();
	}

	/**
	 * Reloads the stored url field; inside the Runnable, url also resolves to that field.
	 */
	protected void reloadUrl() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			webView.clearView();	
			webView.loadUrl(this.url);
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.clearView();
					webView.loadUrl(url);
				}
			});
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleChooseResult(intent);
	}

	public void handleChooseResult(Intent data) {
		// has_choose_type 1 marks a return from the roster chooser; only the first selected
		// contact goes to the page, then the chooser goes back to multi-choice and is reset.
		int hasChoose = data.getIntExtra("has_choose_type", 0);
		if (hasChoose == 1) {
			List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
			if(contacts == null || contacts.size() == 0){
				return;
			}
			jsCallHandler.onResult(contacts.get(0));
			MoaApplication.getInstance2().getRosterChooser().setChoiceMode(ChoiceMode.MUTI_CHOICE);
			MoaApplication.getInstance2().getRosterChooser().reset();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and request codes without a case are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				// Request 2 returns a list of integer ids to the page.
				ArrayList<Integer> tagList = data.getIntegerArrayListExtra("resultKey");
				jsCallHandler.onResult(tagList);
				break;
			case 3:
				List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
				jsCallHandler.onResult(contacts.get(0));
				MoaApplication.getInstance2().getRosterChooser().setChoiceMode(ChoiceMode.MUTI_CHOICE);
				MoaApplication.getInstance2().getRosterChooser().reset();
				break;
			case 4:
				if(data != null){
					// "pre_update" reloads the current url and sets refreshPending before the step
					// data is also passed on.
					if(data.getStringExtra("data").equals("pre_update")){
						reloadUrl();
						refreshPending = true;
					}
				}
				// 继续执行case 5，同样回传步骤数据
			case 5:
				if(data != null){
			        HashMap map = (HashMap) data.getSerializableExtra("extra_workflow_step");
			        jsCallHandler.onResult(map);
				}
				break;
			case 6:
				if (data != null) {
					Contact contact = (Contact)data.getParcelableExtra("extra_result_contact");
					jsCallHandler.onResult(contact);
				}
				break;
			case 7:
				// Prefers the entity's own ids when its taskOrigin is "all", otherwise uses this
				// activity's ids if all three are non-empty, otherwise just reloads the page.
				if (workflowEntity != null && "all".equals(workflowEntity.taskOrigin) && data != null) {
					loadUrlOnUiThread(WorkflowUrls.comflowApproveUrl(data.getStringExtra("extra_workflow_task_id"),workflowEntity.processInstanceId, workflowEntity.taskOrigin));
				} else if (!TextUtils.isEmpty(processInstanceId) && !TextUtils.isEmpty(taskInstanceId) && !TextUtils.isEmpty(taskOrigin) && data != null) {
					loadUrlOnUiThread(WorkflowUrls.comflowApproveUrl(data.getStringExtra("extra_workflow_task_id"),processInstanceId,taskOrigin));
				} else {
					reloadWebView();
				}
				break;
			}
		}
	}
}
