/*
 * Builds the request path that loads a copied-to-me workflow item's details, and marks the item
 * read the first time it is opened. buildApplyMsgUrl picks one of four URL builders from the
 * item's origin and type id, always with the "copyto" mode, then turns the page URL into a
 * srv.action call. The title button and the back key both go through confirmDelete, which closes
 * the screen.
 */
package com.garsadex.pocket.workflow.activity.approval;

import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.service.WorkflowHttpService;

/**
 * 工作流:来自抄送的项的审批界面
 */
public class WorkflowCCToMeApprovalActivity extends NewWorkFlowApprovalActivity {

    @Override
    protected String buildApplyMsgUrl() {
        String url = "";
        // With no workflowEntity the url stays empty and is returned unchanged.
        if (workflowEntity != null) {
            // Only an unread item ("0") becomes "1", is saved to the cache and triggers a sync of
            // untreated items; a failure there is printed and the URL is still built.
            if ("0".equals(workflowEntity.readState)) {// 设置已读状态
                workflowEntity.readState = "1";
                try {
                    AppLogger.info(TAG, "getPath:" + workflowEntity);
                    WorkflowCache.getInstance().save(workflowEntity);
                    WorkflowHttpService.startUnTreatSync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (workflowEntity != null) {
                if ("garsadex".equals(workflowEntity.taskOrigin)) {
                    // A type id of exactly "101" gives the overtime page, any other all-digit id
                    // the leave page, and a null or non-numeric id the generic instance page.
                    if (workflowEntity.typeId != null && TextUtils.isDigitsOnly(workflowEntity.typeId) && "101".equals(workflowEntity.typeId)) {
                        url = WorkflowUrls.overtimeApproveUrl(workflowEntity.taskInstanceId, workflowEntity.processInstanceId, workflowEntity.taskOrigin, "copyto");
                    } else if (workflowEntity.typeId != null && TextUtils.isDigitsOnly(workflowEntity.typeId)) {
                        url = WorkflowUrls.leaveApproveUrl(workflowEntity.taskInstanceId, workflowEntity.processInstanceId, workflowEntity.taskOrigin, "copyto");
                    } else {
                        url = WorkflowUrls.loadInstanceUrl(workflowEntity.taskInstanceId, workflowEntity.processInstanceId, workflowEntity.taskOrigin, "copyto");
                    }
                } else {
                    url = WorkflowUrls.comflowApproveUrl(workflowEntity.taskInstanceId, workflowEntity.processInstanceId, workflowEntity.taskOrigin, "copyto");
                }
            }
        }

        if (!TextUtils.isEmpty(url)) {
            // Stripping the page prefix leaves only the query, so "approve.html?a=1" becomes
            // srv.action?reqId=<current millis>&a=1&isNeedExtInfo=1&method=getApplyMsg.
            url = url.replace("file:///android_asset/comflow/approve.html?", "");
            String reqId = "" + System.currentTimeMillis();
            url = "srv.action?reqId=" + reqId + "&" + url + "&isNeedExtInfo=1&method=getApplyMsg";
        }
        return url;
    }

    @Override
    protected void onClickLeftTitleBtn() {
        confirmDelete();
    }

    @Override
    public void onBackPressed() {
        confirmDelete();
    }

    protected void confirmDelete() {
        Intent result = new Intent();
        result.putExtra("dataitem", workflowEntity);
        finish();
    }

}
