/*
 * Turns a workflow task's ids into a service request URL and starts the subclass's loadData, and
 * also provides a one-time hint bubble, a tap-to-retry view, a yes/no dialog and checks on a
 * ProcessDetail. loadApplyMsg builds urlPath from taskInstanceId, processInstanceId and
 * taskOrigin, so a subclass must set those fields before calling it. buildWorkflowUrl instead
 * prefers workflowEntity when it is set. delMode is read by both paths and adds type=del to the
 * getApplyMsg request. Every touch on the screen removes the bubble before the touch is
 * dispatched.
 */
package com.garsadex.pocket.workflow.activity.approval;

import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.AlertPopup;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.ApprovalRecordEntity;
import com.garsadex.pocket.workflow.entity.ProcessDetail;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;

import java.util.LinkedList;

public abstract class BaseApprovalActivity extends BaseFragmentActivity {
    protected TitleBar titleBar;
    /**
     * Created with the activity, so it posts to the main thread; showNullRefresh uses it to delay
     * a reload by 500 ms.
     */
    protected Handler handler = new Handler();

    // 获取和拼合审批相关信息的url
    protected String urlPath;

    protected WorkflowEntity workflowEntity;
    protected String workflowType;
    protected String taskInstanceId;    // 任务ID
    protected String processInstanceId; // 流程实例ID
    protected String taskOrigin;        // 流程来源
    protected String formKey;
    protected String taskName;

    protected boolean isRequesting = false;
    public boolean isRefreshing;

    protected RelativeLayout rootLayout;

    // 气泡
    protected AlertPopup bubbleView;
    public boolean isBubbleShown;

    // 删除模式，请求URL带type=del
    protected boolean delMode = false;

    protected boolean isInitialized = false;

    // 工作流url
    protected String buildWorkflowUrl() {
        // Chooses a URL builder by origin and typeId, then rewrites the result into a srv.action
        // request. Without workflowEntity it falls back to the comflow URL built from this
        // activity's own id fields. Example: if the builder returns the asset page prefix followed
        // by "a=1" and the clock reads T ms, the result is
        // "srv.action?reqId=T&a=1&isNeedExtInfo=1".
        String result = null;
        if (workflowEntity != null) {
            // Only "garsadex" origins get per-type URLs; every other origin uses the generic
            // approve URL.
            if ("garsadex".equals(workflowEntity.taskOrigin)) {
                // typeId "101" selects the overtime URL, any other all-digit typeId selects the
                // leave URL, and a null or non-numeric typeId selects the instance-loading URL.
                if (workflowEntity.typeId != null
                        && TextUtils.isDigitsOnly(workflowEntity.typeId)
                        && "101".equals(workflowEntity.typeId)) {
                    result = WorkflowUrls.overtimeApproveUrl(workflowEntity.taskInstanceId,
                            workflowEntity.processInstanceId, workflowEntity.taskOrigin);
                } else if (workflowEntity.typeId != null && TextUtils.isDigitsOnly(workflowEntity.typeId)) {
                    result = WorkflowUrls.leaveApproveUrl(workflowEntity.taskInstanceId,
                            workflowEntity.processInstanceId, workflowEntity.taskOrigin);
                } else {
                    result = WorkflowUrls.loadInstanceUrl(workflowEntity.taskInstanceId,
                            workflowEntity.processInstanceId, workflowEntity.taskOrigin);
                }
            } else {
                result = WorkflowUrls.comflowApproveUrl(workflowEntity.taskInstanceId,
                        workflowEntity.processInstanceId, workflowEntity.taskOrigin);
            }
        } else {
            result = WorkflowUrls.comflowApproveUrl(taskInstanceId, processInstanceId, taskOrigin);
        }
        // 特殊处理url
        if (!TextUtils.isEmpty(result)) {
            // Strips the local asset page prefix so that only the query parameters remain to
            // follow srv.action.
            result = result.replace("file:///android_asset/comflow/approve.html?", "");
            // The millisecond timestamp gives each built URL its own reqId.
            String reqId = System.currentTimeMillis() + "";
            result = "srv.action?reqId=" + reqId + "&" + result + "&isNeedExtInfo=1";
        }
        return result;
    }

    // 工作流url
    protected String buildUrl(String taskInstanceId, String processInstanceId, String taskOrigin) {
        // Does the same rewriting as buildWorkflowUrl, but always uses the comflow URL for the
        // given ids and ignores workflowEntity.
        String result = WorkflowUrls.comflowApproveUrl(taskInstanceId, processInstanceId, taskOrigin);
        // 特殊处理url
        if (!TextUtils.isEmpty(result)) {
            result = result.replace("file:///android_asset/comflow/approve.html?", "");
            String reqId = System.currentTimeMillis() + "";
            result = "srv.action?reqId=" + reqId + "&" + result + "&isNeedExtInfo=1";
        }
        return result;
    }

    // 当前url
    protected String buildApplyMsgUrl() {
        // Unlike loadApplyMsg, this goes through buildWorkflowUrl, so a set workflowEntity decides
        // the base URL; it only returns the URL and loads nothing.
        String result;
        if (delMode) {
            result = buildWorkflowUrl() + "&method=getApplyMsg&type=del";
        } else {
            result = buildWorkflowUrl() + "&method=getApplyMsg";
        }
        return result;
    }

    // 加载数据
    protected void loadApplyMsg() {
        // Stores the request in urlPath before loadData runs, adding type=del in delete mode.
        if (delMode) {
            urlPath = buildUrl(taskInstanceId, processInstanceId, taskOrigin) + "&method=getApplyMsg&type=del";
        } else {
            urlPath = buildUrl(taskInstanceId, processInstanceId, taskOrigin) + "&method=getApplyMsg";
        }
        AppLogger.info("BaseFragmentActivity", "mUrlPath=" + urlPath);
        // 继续请求流程数据
        showError("");
        // Runs only after urlPath is set and the error text is cleared; the subclass decides how
        // the request is made.
        loadData();
    }

    /**
     * 加载数据
     */
    protected abstract void loadData();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch closes the bubble first and is then delivered as usual.
        dismissBubble();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 气泡
     */
    protected void dismissBubble() {
        if (bubbleView != null) {
            // Removes the popup's view from the window and clears the reference, so later calls do
            // nothing until showBubble creates a new one.
            getWindowManager().removeView(bubbleView.getView());
            bubbleView = null;
        }
    }

    /**
     * 显示气泡
     */
    protected void showBubble(String bubbleMsg) {
        // Shows the bubble at most once per stored flag. The flag is read first and set only after
        // showAt returns, so if showing throws, the flag stays unset and the next call tries
        // again. Both Exception and Error are caught, so a failure never reaches the caller.
        try {
            MoaApplication mApplication = MoaApplication.getInstance2();
            PreferenceStore kvStore = mApplication.getKvStore();
            boolean isBubbleShown = kvStore.getBoolean("is_show_new_workflow_bubble");
            if (!isBubbleShown) {
                bubbleView = new AlertPopup(this);
                bubbleView.setContent(bubbleMsg);
                bubbleView.showAt(false, 40, 8);
                // 保存为已显示气泡状态
                kvStore.putBoolean("is_show_new_workflow_bubble", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    // 点击事件
    protected void onClickLeftTitleBtn() {
        finish();
    }

    // 显示刷新
    public void showNullRefresh() {
        // Each call replaces the click listener. A tap hides the view, clears the error text and
        // reloads after 500 ms through handler.
        final View nullRefreshView = findViewById(R.id.tv_null_refresh);
        if (nullRefreshView != null) {
            nullRefreshView.setVisibility(View.VISIBLE);
            nullRefreshView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nullRefreshView.setVisibility(View.GONE);
                    showError("");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * 隐藏刷新图
     */
    public void hideNullRefresh() {
        View nullRefreshView = findViewById(R.id.tv_null_refresh);
        if (nullRefreshView != null) {
            nullRefreshView.setVisibility(View.GONE);
        }
    }

    /**
     * 是否存在当前节点之前的有效审批记录（多于一条且首条不是第一步）
     *
     * @param processDetail
     */
    protected boolean hasPreviousRecords(ProcessDetail processDetail) {
        // Walks approvalRecords in list order and keeps records whose numeric seqNo is below the
        // current record's seqNo, whose opinion is not "reject", whose opt is not "jump", and
        // which are not already kept (by equals). The walk stops after the record with seqNo "1".
        // The result is true only when at least two records are kept and the first kept one is not
        // seqNo "1". Example: current seqNo 4 with approved records 3, 2, 1 keeps [3, 2, 1], so
        // true; record 1 alone keeps [1], so false.
        boolean hasRecords = false;
        if (processDetail == null || processDetail.approvalRecords == null) {
            return hasRecords;
        } else {
            int currentSeq = -1;
            try {
                // A missing current record or an unparsable seqNo leaves -1, which the filter
                // below rejects for every record, so the result is false.
                currentSeq = processDetail.currentRecord != null ? Integer.parseInt(processDetail.currentRecord.seqNo) : -1;
            } catch (NumberFormatException e) {
            }
            LinkedList<ApprovalRecordEntity> records = new LinkedList<>();
            for (int i = 0; i < processDetail.approvalRecords.size(); i++) {
                ApprovalRecordEntity mEntity = processDetail.approvalRecords.get(i);
                int seqInt = -1;
                try {
                    // A null or non-numeric seqNo keeps -1, and the record is skipped.
                    seqInt = Integer.parseInt(mEntity.seqNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!"reject".equals(mEntity.opinion) && !"jump".equals(mEntity.opt) && !records.contains(mEntity) && seqInt != -1 && currentSeq != -1 && seqInt < currentSeq) {
                    records.addLast(mEntity);
                }
                // 第一位找到了也直接跳出
                if ("1".equals(mEntity.seqNo)) {
                    break;
                }
            }
            // The size check comes first, so get(0) is never reached on an empty list.
            if (records.size() <= 1 || "1".equals(records.get(0).seqNo)) {
                hasRecords = false;
            } else {
                hasRecords = true;
            }
            return hasRecords;
        }
    }

    protected boolean isAllowed(ProcessDetail processDetail) {
        // True only when a next task exists and is marked allowed; a null detail gives false.
        return processDetail != null && processDetail.nextTask != null && processDetail.nextTask.allowed;
    }

    // 确认对话框
    public static interface OnConfirmClickListener {
        public void onClick(MoaAlertDialog dialog, View view);
    }

    protected void showConfirmDialog(String content, final OnConfirmClickListener listener) {
        // Only the negative button dismisses here. The positive button passes the dialog to the
        // listener, and with a null listener it does nothing.
        final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(BaseApprovalActivity.this);
        builder.setMessage(content);
        builder.setPositiveText(getString(R.string.yes));
        builder.setNegativeText(getString(R.string.no));
        builder.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(builder.getDialog(), v);
                }
            }
        });
        builder.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.create();
        builder.show();
    }
}
