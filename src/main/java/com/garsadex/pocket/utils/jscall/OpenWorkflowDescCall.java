/*
 * Opens the approval detail screen from a JS call. It takes params.data and, only when the calling
 * context is a WorkFlowWebViewActivity, starts WorkflowApplyShowDescActivity with data.data as the
 * description and data.title as the title, then applies the activity transition. In any other
 * context the call does nothing.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyShowDescActivity;
import com.garsadex.pocket.workflow.activity.approval.WorkFlowWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开审批详情
 */
public class OpenWorkflowDescCall extends BaseJsCall implements JsCallable {

    public OpenWorkflowDescCall(Context context, JSONObject jsonObject, JsCallback callback) {
        super(context, jsonObject, callback);
    }

    @Override
    public void execute() {
        /*
        "data": {"data" : details(审批详情), "title" : title.Text(审批主题)}
        * */
        try {
            if (params != null) {
                // getJSONObject throws instead of returning null when "data" is missing, and so
                // does getString for "data" and "title". Any missing key lands in the catch before
                // startActivity, so no screen opens.
                JSONObject data = params.getJSONObject("data");
                if (context instanceof WorkFlowWebViewActivity && data != null) {
                    WorkFlowWebViewActivity activity = (WorkFlowWebViewActivity)context;
                    Intent intent = new Intent(activity, WorkflowApplyShowDescActivity.class);
                    intent.putExtra("extra_workflow_desc", data.getString("data"));
                    intent.putExtra(WorkflowApplyShowDescActivity.EXTRA_WORKFLOW_TITLE, data.getString("title"));
                    activity.startActivity(intent);
                    ActivityUtils.applyTransition(activity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String buildResult(Object retValue) {
        return null;
    }

    @Override
    protected String getCallbackName() {
        return null;
    }
}
