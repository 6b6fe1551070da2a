/*
 * Collects a reimbursement approval chain passed in by the launching screen and submits it to the
 * workflow server as a new process. Pressing the permission view's button first fetches the
 * process definition with a GET request. Its JSON is kept in processData, and then submitWorkflow
 * runs canSubmit, which copies the definition's assignment data and one serialized approver entry
 * per view item into requestParams2 and submitParams2. Those two objects are posted through
 * WorkflowHttpSender, and httpCallback2 opens the apply-finish screen and closes this one on
 * success. A background lookup may replace the administrator name shown in the hint.
 */
package com.garsadex.pocket.expenses.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.expenses.service.ApprovalService;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.expenses.wedgit.PublicUnModifyPermissionView;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.workflow.activity.apply.builtin.BuiltinBaseActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.request.ProcessOperationRequest;
import com.garsadex.pocket.workflow.entity.response.StartProcessResp;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.ParseException;

/**
 * @brief 获取报销流程配置并提交审批步骤的页面
 */
public class SubmitApprovalStepActivity extends BuiltinBaseActivity implements View.OnClickListener {

    /**
     * Log tag used by the administrator lookup.
     */
    private static final String TAG20 = SubmitApprovalStepActivity.class.getSimpleName();

    /**
     * Approval chain received under the intent extra "data". canSubmit reads its approvers,
     * cashier and createBy, and rejects submission when it is null.
     */
    protected ApprovalStepVo approvalStep;

    /**
     * Holds the submit button and the hint that names the administrator.
     */
    protected PublicUnModifyPermissionView permissionView;

    /**
     * Request-side and body-side parameters of the start-process call, filled by canSubmit and
     * sent by submitWorkflow. They live as long as the activity, so a second attempt replaces the
     * keys it writes again but keeps any others from the first.
     */
    protected JsonObject requestParams2 = new JsonObject();
    protected JsonObject submitParams2 = new JsonObject();

    /**
     * Name shown in the hint. It starts from the admin string resource, then readIntentExtras
     * overwrites it with the "data_admin_name" extra, which is null when that extra is absent. The
     * background lookup in initViews may replace it again.
     */
    private String adminName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenses_submit_approval_step_activity);

        // readIntentExtras must run before initViews, because initViews decides from adminName
        // whether to show the hint and start the lookup.
        adminName = getString(R.string.admin);
        initTitleBar();
        readIntentExtras();
        initViews();

    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Both ids are fixed at -20 whatever the intent holds. loadProcessDefine sends taskId
            // as processDefineId, and canSubmit sends it again in the request parameters.
            requestData.taskId = Long.parseLong("-20");
            requestData.processId = Long.parseLong("-20");
            // When this extra is absent, taskInstId stays unset and canSubmit leaves it out of the
            // request.
            if (intent.hasExtra("extra_workflow_task_id")) {
                String processInstId = intent.getStringExtra("extra_workflow_task_id");
                requestData.taskInstId = processInstId;
            }
            approvalStep = intent.getParcelableExtra("data");
            // status is sent as isNeedExtInfo by loadProcessDefine.
            requestData.status = 1;
            adminName = intent.getStringExtra("data_admin_name");
        }
    }


    @Override
    protected void initViews() {

        permissionView = (PublicUnModifyPermissionView) findViewById(R.id.public_ll);
        permissionView.setBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submission is two requests in sequence. The process definition must arrive and
                // be stored in processData before submitWorkflow runs, because canSubmit reads the
                // assignment and view data from it.
                showProgress(R.string.commiting);
                loadProcessDefine(SubmitApprovalStepActivity.this, requestData, new LoadCallback<JsonObject>() {

                    @Override
                    public void onSuccess(JsonObject data) {
                        processData = data;
                        submitWorkflow();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // onRefresh runs before the toast, as on the other failed submission
                        // paths.
                        onRefresh();
                        showCenterToastById(R.string.action_fail);
                    }
                });
            }
        });
        // The hint and the lookup run only when a name is already known, so a null name from the
        // intent skips both.
        if (!TextUtils.isEmpty(adminName)) {
            permissionView.setHintText(getString(R.string.setting_approval_hint_desc, adminName));
            new BackgroundTask2<Object, Void, Contact>() {

                @Override
                protected Contact doInBackground(Object... params) {
                    Contact admin = null;
                    try {
                        // The holder of the expense-management privilege is preferred, and the
                        // local contact store's admin is the fallback. Any exception yields null,
                        // so the hint keeps its current name.
                        admin = PrivilegeChecker.getPrivilegeHolder(PrivilegeType.PRVLG_MNG_EXPENSE);
                        AppLogger.info(TAG20, "MpService.getVerifier----->mAdmin=" + admin);
                        if (admin == null) {
                            ContactDaoImpl contactDaoImpl = new ContactDaoImpl();
                            admin = contactDaoImpl.findAdmin();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        admin = null;
                    }
                    return admin;
                }

                @Override
                protected void onPostExecute(Contact result) {
                    // The result arrives after the background lookup, so a closing or destroyed
                    // activity is left untouched.
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }
                    if (result != null) {
                        adminName = result.getName();
                        permissionView.setHintText(getString(R.string.setting_approval_hint_desc, adminName));
                    }

                }
            }.execute();
        }
    }

    protected void initTitleBar() {
        // The left item finishes the activity. The right item calls submitWorkflow directly,
        // without loading the process definition first.
        titleBar = TitleBar.create(this, this, this, this, R.string.submit_approval_step_title, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_left:
                        finish();
                        break;
                    case R.id.view_title_right:
                        submitWorkflow();
                        break;
                    default:
                        break;
                }

            }
        }, TextView.class, R.string.up_step, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);

        // The right item is hidden right after the bar is built.
        titleBar.hideRightItem(0);

    }

    @Override
    protected void onReady() {

    }

    /**
     * Fetches the process definition for request.taskId and hands its JSON to the callback on the
     * UI thread. With the values set in readIntentExtras, the query carries processDefineId -20,
     * isNeedExtInfo 1 and permType "20". The callback gets onSuccess only when the body parses as
     * a JSON object whose success member is true. An empty body, a false success (passing the
     * server's msg), or any parse or field error each lead to onError with code -1.
     */
    public void loadProcessDefine(final BaseFragmentActivity activity, final ProcessOperationRequest request, final LoadCallback callback) {

        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setUrl(WorkflowUrls.loadProcessViewUrl());
        builder.addParam("processDefineId", request.taskId);
        builder.addParam("isNeedExtInfo", request.status);
        builder.addParam("permType", "20");
        builder.setMethod(HttpAsyncThread.HttpMethod.GET);
        builder.setCallback(new HttpAsyncThread.Callback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(final String response) {
                AppLogger.info(getClass().getSimpleName(), "load process data, data is\n" + response);
                // If the activity is gone, the callback is not called at all.
                if (activity == null || activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }
                if (TextUtils.isEmpty(response)) {
                    // An empty response is reported via runOnUiThread like the other paths.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onError(-1, "");
                        }
                    });
                    return;
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                // A body such as {"success":false,"msg":"x"} reaches onError(-1,
                                // "x"). A missing msg or success member throws, and the catch
                                // reports an empty message instead.
                                JsonObject json = new JsonParser().parse(response).getAsJsonObject();
                                if (json.get("success").getAsBoolean()) {
                                    callback.onSuccess(json);
                                } else {
                                    callback.onError(-1, json.get("msg").getAsString());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onError(-1, "");
                            }
                        }
                    }
                });

            }
        });
        builder.start();
    }

    /**
     * Receives the start-process response for submitWorkflow. Both hooks post their work to the UI
     * thread because they touch views.
     */
    protected HttpAsyncThread.HttpCallback httpCallback2 = new HttpAsyncThread.HttpCallback() {
        @Override
        public void onStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(R.string.commiting);
                }
            });
        }

        @Override
        public void onFinish(final String response) {
            AppLogger.info("StartProcessResp", "StartProcessResp=" + response);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            Gson gson = new Gson();
                            // On success the callback refreshes, triggers a task sync, opens the
                            // apply-finish screen with the returned task and process instance ids
                            // and the definition's defineOrgin, then finishes. A false success
                            // shows the server's msg in the loading view. A null parse result, an
                            // exception or an empty body shows the generic failure text.
                            StartProcessResp resp = gson.fromJson(response, StartProcessResp.class);
                            if (resp != null && resp.success) {
                                onRefresh();
                                ApprovalService.syncTask.sync(null);
                                // With no stored definition, the activity stays open after a
                                // successful submit, since the finish screen needs defineOrgin.
                                if (processData != null) {
                                    String defineOrigin = "" + processData.get("defineOrgin").getAsString();
                                    AppRouter.WorkflowIntents.startApplyFinish(SubmitApprovalStepActivity.this, resp.data.taskInstID, resp.data.processInstID, defineOrigin);
                                    finish();
                                }
                            } else if (resp != null && (!resp.success)) {
                                updateLoadingMessage(resp.msg);
                            } else {
                                showLoadingResource(R.string.action_fail);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            showLoadingResource(R.string.action_fail);
                        }
                    } else {
                        showLoadingResource(R.string.action_fail);
                    }
                }
            });
        }
    };

    /**
     * Registered with the title bar as a click listener; it does nothing for any view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 0:
                break;

            default:
                break;
        }

    }

    @Override
    protected void submitWorkflow() {
        if (canSubmit()) {
            if (!NetChangeReciver.isNetworkAvailable()) {
                onRefresh();
                showCenterToastById(R.string.workflow_network_failed_msg);
            } else {
                WorkflowHttpSender.getInstance().sendJsonRequest(requestParams2, submitParams2,
                        httpCallback2);
            }
        } else {
            onRefresh();
        }

    }

    @Override
    protected boolean canSubmit() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        } else {

            requestParams2.addProperty("processDefineId", requestData.taskId);
            requestParams2.addProperty("reqId", requestTime);
            if (!TextUtils.isEmpty(requestData.taskInstId)) {
                requestParams2.addProperty("taskInstId", requestData.taskInstId);
            }

            if (processData != null) {
                JsonObject assignData = processData.getAsJsonObject("isNeedAssignNext");
                if (assignData != null) {
                    String nextTaskID = assignData.get("nextTaskID").getAsString();
                    submitParams2.addProperty("nextTaskID", nextTaskID);
                    String nextExecutorName = assignData.get("nextExecutorName").getAsString();
                    String nextExecutorID = assignData.get("nextExecutorID").getAsString();
                    JsonObject op = new JsonObject();
                    op.addProperty("text", nextExecutorName);
                    op.addProperty("value", nextExecutorID);
                    submitParams2.add("assignUserID", op);
                    submitParams2.addProperty("assignTaskID", nextTaskID);
                }
            }
            // Every entry of the view array must have id "reimburse", and any other id fails the
            // whole submission. An empty array skips the loop and returns true with only the
            // assignment data.
            JsonArray array = processData.get("view").getAsJsonArray();

            if (array != null) {
                int size = array.size();

                for (int i = 0; i < size; i++) {
                    JsonObject item = array.get(i).getAsJsonObject();
                    String uiId = item.get("id").getAsString();
                    if (!"reimburse".equals(uiId)) {
                        showCenterToastById(R.string.action_fail);
                        return false;
                    }
                    // These checks repeat for each item in this order: no chain, no approvers,
                    // then no cashier, each with its own toast.
                    if (approvalStep == null) {
                        showCenterToastById(R.string.action_fail);
                        return false;
                    }
                    if (approvalStep.approvers == null || approvalStep.approvers.size() == 0) {
                        showCenterToastById(R.string.pl_add_approval);
                        return false;
                    }
                    if (approvalStep.cashier == null) {
                        showCenterToastById(R.string.pl_select_cashier);
                        return false;
                    }
                    String uiItemKey = "";
                    // The key is the plain itemId text, e.g. itemId "a1" gives the key "a1", and a
                    // missing or null itemId gives "".
                    uiItemKey = item == null || item.get("itemId") == null || item.get("itemId").isJsonNull()
                            ? "" : item.get("itemId").getAsString();

                    // 报销人：默认当前用户，已选报销申请人时取其 id
                    long reimPid = MoaApplication.getInstance2().getCurrentUserId();
                    // When a reimbursement applicant was chosen, that applicant's server id
                    // replaces the current user's.
                    if (approvalStep.createBy != null) {
                        reimPid = approvalStep.createBy.serverId;
                    }
                    long cashierId = approvalStep.cashier.serverId;

                    List<Long> appList = new ArrayList<Long>();

                    Gson gson = new Gson();
                    for (int j = 0; j < approvalStep.approvers.size(); j++) {
                        appList.add(approvalStep.approvers.get(j).serverId);
                    }
                    Map<String, Object> expenseLeaveSave = new HashMap<String, Object>();
                    expenseLeaveSave.put("reimPid", reimPid);
                    expenseLeaveSave.put("approve", appList);
                    expenseLeaveSave.put("cashier", cashierId);
                    // The entry is stored as a JSON string, not as a nested object. For example,
                    // current user 3, no createBy, approvers 7 and 9, cashier 5 and itemId "a1"
                    // make key a1 hold the text {"reimPid":3,"approve":[7,9],"cashier":5}, with
                    // keys in HashMap order. Items that share an itemId overwrite each other.
                    submitParams2.addProperty(uiItemKey, gson.toJson(expenseLeaveSave));
                }

            }
            return true;
        }

    }

    /**
     * Finishes the given activity and then dismisses the dialog. Both fields must be assigned
     * before a click, since no constructor sets them.
     */
    static class FinishAndDismissListener implements View.OnClickListener {
        MoaAlertDialog.Builder dialog;
        SubmitApprovalStepActivity activity;

        @Override
        public void onClick(View v) {
            this.activity.finish();
            this.dialog.dismiss();
        }
    }

    /**
     * Dismisses the given dialog, which must be assigned before a click.
     */
    static class DismissListener implements View.OnClickListener {
        MoaAlertDialog.Builder dialog;

        @Override
        public void onClick(View v) {
            this.dialog.dismiss();
        }
    }
}
