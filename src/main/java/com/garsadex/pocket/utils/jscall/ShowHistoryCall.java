/*
 * Opens HistoryRecordActivity for the process shown in the hosting WorkFlowWebViewActivity,
 * passing a process id and the process name. Any other context is ignored.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.workflow.activity.approval.HistoryRecordActivity;
import com.garsadex.pocket.workflow.activity.approval.WorkFlowWebViewActivity;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;

import org.json.JSONObject;

public class ShowHistoryCall extends BaseJsCall {

	public ShowHistoryCall(Context context, JSONObject params, BaseJsCall.JsCallback callback) {
		super(context, params, callback);
	}

	@Override
	public void execute() {
		if(context instanceof WorkFlowWebViewActivity) {
			WorkFlowWebViewActivity activity = (WorkFlowWebViewActivity)context;
			Intent intent = new Intent(context, HistoryRecordActivity.class);
			WorkflowEntity workflowEntity = activity.getWorkflowEntity();
			// Without a workflow entity, the activity's task instance id is sent under the same
			// process-instance key, so in that case the history screen receives a task id.
			if(workflowEntity!=null) {
				intent.putExtra("extra_process_instance_id", workflowEntity.processInstanceId);
			}else{
				intent.putExtra("extra_process_instance_id", activity.getTaskInstanceId());
			}
			// The process name extra comes from getProcessName on the activity.
			intent.putExtra("extra_process_name", activity.getProcessName());
			// The activity is started with startActivity rather than for a result, so no result is
			// expected back.
			activity.startActivity(intent);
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
}
