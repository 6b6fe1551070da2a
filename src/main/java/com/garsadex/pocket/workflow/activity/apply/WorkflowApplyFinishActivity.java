/*
 * Apply-finish screen built on the approval screen. It reads the task instance id, process
 * instance id and task origin that the approver chooser sends, and turns the approve-page URL into
 * a getApplyMsg service request. On finish it returns to the workflow main screen instead of the
 * screen below.
 */
package com.garsadex.pocket.workflow.activity.apply;

import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.pocket.workflow.activity.WorkflowMainActivity;
import com.garsadex.pocket.workflow.activity.approval.NewWorkFlowApprovalActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.procuratorate.R;

public class WorkflowApplyFinishActivity extends NewWorkFlowApprovalActivity {

    @Override
    public void finish() {
        // SINGLE_TOP with CLEAR_TOP reuses an existing main workflow activity and removes
        // everything stacked above it.
        Intent intent = new Intent(this, WorkflowMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);// 切换到工作流主页面
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        super.finish();
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // 获取任务实例id
            taskInstanceId = intent.getStringExtra("EXTRA_TASKINSTID");
            // 获取流程实例id
            processInstanceId = intent.getStringExtra("EXTRA_PROCESSINSTID");

            taskOrigin = intent.getStringExtra("EXTRA_TASKORIGIN");
        }
    }

    @Override
    protected String buildApplyMsgUrl() {
        String url = WorkflowUrls.comflowApproveUrl(taskInstanceId, processInstanceId, taskOrigin);
        if (!TextUtils.isEmpty(url)) {
            // Strips the local asset page prefix, keeping only the query. For example,
            // ".../approve.html?a=1" becomes "srv.action?reqId=<current
            // millis>&a=1&isNeedExtInfo=1&method=getApplyMsg". The millisecond timestamp gives
            // each call a fresh reqId. An empty URL is returned unchanged.
            String removeHeadString = "file:///android_asset/comflow/approve.html?";
            url = url.replace(removeHeadString, "");
            String requestId = "" + System.currentTimeMillis();
            url = "srv.action?reqId=" + requestId + "&" + url
                    + "&isNeedExtInfo=1&method=getApplyMsg";
        }
        return url;
    }

}
