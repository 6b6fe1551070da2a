/*
 * Reloads the workflow approval page when web content sends the refresh action. It either rebuilds
 * the approval URL from known ids or falls back to a plain reload.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.pocket.workflow.activity.approval.WorkFlowWebViewActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshCall extends BaseJsCall implements JsCallable{

	public RefreshCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
    public void execute() {
		// When JsCallFactory builds this class, the action is already "refresh", so this check and
		// the one below pass.
		if(params.has("action")) {
			String action = null,tid = null;
			try {
				action = params.getString("action");
				// action is read first, so a missing taskInstID throws only after action is
				// already set. That leaves tid null and sends the code to the fallbacks below.
				tid = params.getString("taskInstID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(!TextUtils.isEmpty(action)&&"refresh".equals(action)&&context instanceof WorkFlowWebViewActivity) {
				WorkFlowWebViewActivity activity = (WorkFlowWebViewActivity)context;
				WorkflowEntity workflowEntity = activity.getWorkflowEntity();
				final String instId = activity.getTaskInstanceId();
				final String taskOrigin = activity.getTaskOrigin();
				
				// The branches run in priority order. An entity whose taskOrigin is "all" rebuilds
				// the URL from the entity's ids. Otherwise the activity's own task id and origin
				// are used if both are non-empty. If neither applies, the current page is
				// reloaded. In both URL branches, a non-empty tid from the request replaces the
				// task instance id.
				if(workflowEntity!=null&&"all".equals(workflowEntity.taskOrigin)) {
					activity.loadUrlOnUiThread(WorkflowUrls.comflowApproveUrl(TextUtils.isEmpty(tid)?workflowEntity.taskInstanceId:tid, 
							workflowEntity.processInstanceId, workflowEntity.taskOrigin));
				}else if(!TextUtils.isEmpty(instId)&&!TextUtils.isEmpty(taskOrigin)){
					activity.loadUrlOnUiThread(WorkflowUrls.comflowApproveUrl(TextUtils.isEmpty(tid)?instId:tid, 
							activity.getProcessInstanceId(), taskOrigin));
				}else{
					activity.reloadWebView();
				}
			}
		}
	}

	@Override
	protected String buildResult(Object obj) {
		return null;
	}

	@Override
	protected String getCallbackName() {
		return null;
	}

	@Override
	public void onResult(Object data) {
		
	}
}
