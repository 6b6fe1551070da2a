/*
 * Shows an application form for one workflow process: it loads the process definition from the
 * server, fills in the next approval step and a prefilled reason, and posts the application when
 * the title bar's finish button is pressed. onCreate sets up the title bar and views, copies the
 * launch intent's extras into requestParams, then starts the load. The load callback stores the
 * parsed response in approvalData, which both fillApprovalView and collectSubmitData read later.
 * The finish button stays hidden until a successful load calls showContent. Submission fills
 * submitBody and assignBody, sends them together, and on success opens the finish screen and
 * closes this one.
 */
package com.garsadex.pocket.workflow.activity.apply.builtin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.draft.service.DraftUtils;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.toast.VerifyToast;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.request.ProcessOperationRequest;
import com.garsadex.pocket.workflow.entity.response.StartProcessResp;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.procuratorate.R;

import org.apache.http.ParseException;

public class ApplyNotifyPrivilegeActivity extends BaseWorkflowActivity implements View.OnClickListener {
    public static final String TAG = ApplyNotifyPrivilegeActivity.class.getSimpleName();

    /**
     * title栏
     */
    protected TitleBar titleBar;
    /**
     * Shows the name of the next approval step, taken from the response's isNeedAssignNext object.
     */
    protected TextImageNormalForm stepForm;
    /**
     * Its trimmed text decides whether leaving needs confirmation, and it is sent as the reason in
     * assignBody.
     */
    protected EditText reasonInput;
    /**
     * Hidden until a load succeeds, so the form is never shown half filled.
     */
    protected LinearLayout mainLayout;
    /**
     * Shown when loading fails; tapping it hides it again and repeats the load.
     */
    protected TextView emptyTip;

    /**
     * The whole parsed load response. It is kept so the submit step can read isNeedAssignNext,
     * view and defineOrgin from it.
     */
    protected JsonObject approvalData;

    /**
     * 草稿箱中缓存的数据
     */
    protected DraftUtils.DraftEntity draft;

    protected MoaAlertDialog alertDialog;

    /**
     * 流程申请参数
     */
    protected ProcessOperationRequest requestParams = new ProcessOperationRequest();

    /**
     * 请求时间戳
     */
    protected long reqId = System.currentTimeMillis();

    /**
     * Set from the response's addApproval field only when that key is present.
     */
    private int addApproval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_notify_privilege);

        // The order matters: views must exist before the load callback touches them, and
        // parseIntent must fill requestParams before loadProcessDefine reads them.
        setupTitleBar();
        initViews();
        parseIntent();

        loadProcessDefine();
    }

    /**
     * 初始化标题栏
     */
    protected void setupTitleBar() {
        // Left item is cancel and right item is finish; the shared listener tells them apart by
        // view id.
        titleBar = TitleBar.create(this, this, this, this, R.string.send_notify_privilege,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                        case R.id.view_title_left:
                            onClickTitleLeftTv(v);
                            break;
                        case R.id.view_title_right:
                            submitApply();
                            break;
                        default:
                            break;
                        }
                    }
                }, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);

        // The finish item stays hidden until showContent, so submitApply cannot run before
        // approvalData holds a successful response.
        titleBar.hideRightItem(0);
    }

    protected void initViews() {
        stepForm = (TextImageNormalForm) findViewById(R.id.tfv_approval_step);

        reasonInput = (EditText) findViewById(R.id.et_workflow_reason);

        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mainLayout.setVisibility(View.INVISIBLE);

        emptyTip = (TextView) findViewById(R.id.empty_bg_tip);
        emptyTip.setVisibility(View.INVISIBLE);
        emptyTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyTip.setVisibility(View.INVISIBLE);
                loadProcessDefine();
            }
        });
    }

    /**
     * 解析传递参数
     */
    protected void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The type id becomes taskId and is later sent as processDefineId. An absent extra
            // leaves the field at its initial value.
            if (intent.hasExtra("extra_workflow_type_id")) {
                long typeId = intent.getLongExtra("extra_workflow_type_id", 0L);
                requestParams.taskId = typeId;
            }
            if (intent.hasExtra("extra_workflow_process_id")) {
                long processId = intent.getLongExtra("extra_workflow_process_id", 0L);
                requestParams.processId = processId;
            }
            // The task id string is kept in remark and later sent as taskInstId.
            if (intent.hasExtra("extra_workflow_task_id")) {
                String taskId = intent.getStringExtra("extra_workflow_task_id");
                requestParams.remark = taskId;
            }
            // status is sent as the isNeedExtInfo query parameter of the load request.
            requestParams.status = 1;
        }

    }

    public void onClickTitleLeftTv(View v) {
        confirmLeave();
    }

    @Override
    public void onBackPressed() {
        confirmLeave();
    }

    private void confirmLeave() {
        // A blank or whitespace-only reason closes the screen at once; any typed text triggers a
        // yes/no dialog first.
        if (TextUtils.isEmpty(reasonInput.getText().toString().trim())) {
            finish();
        } else {
            final MoaAlertDialog.Builder dialogBuilder = new MoaAlertDialog.Builder(this);
            dialogBuilder.setMessage(getString(R.string.cancel_apply));
            dialogBuilder.setPositiveText(getString(R.string.yes));
            dialogBuilder.setNegativeText(getString(R.string.no));
            // Yes closes the screen; no only dismisses the dialog and keeps the input.
            dialogBuilder.setPositiveListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                    dialogBuilder.dismiss();
                }
            });
            dialogBuilder.setNegativeListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            });
            alertDialog = dialogBuilder.create();
            dialogBuilder.show();
        }
    }

    /**
     * 加载流程定义
     */
    protected void loadProcessDefine() {
        // GET request built from requestParams: processDefineId from taskId, processId,
        // isNeedExtInfo from status, plus a fixed permType of "2".
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setUrl(WorkflowUrls.loadProcessViewUrl());
        builder.addParam("processDefineId", requestParams.taskId);
        builder.addParam("processId", requestParams.processId);
        builder.addParam("isNeedExtInfo", requestParams.status);
        builder.addParam("permType", "2");
        builder.setMethod(HttpAsyncThread.HttpMethod.GET);
        builder.setCallback(new HttpAsyncThread.Callback() {

            @Override
            public void onStart() {

                showError("");
            }

            @Override
            public void onFinish(final String result) {
                // The response can arrive after the user has left, so no views are touched in that
                // case.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        if (TextUtils.isEmpty(result)) {
                            emptyTip.setVisibility(View.VISIBLE);
                        } else {
                            if (!TextUtils.isEmpty(result)) {
                                // Any exception in this block, such as a missing "success" or
                                // "msg" key or a non-object body, is caught below and shows the
                                // retry tip.
                                try {
                                    JsonElement jsonElement = new JsonParser().parse(result);
                                    approvalData = jsonElement.getAsJsonObject();

                                    if (approvalData.has("addApproval")) {
                                        addApproval = approvalData.get("addApproval").getAsInt();
                                    }

                                    // Only a true "success" flag fills and reveals the form;
                                    // otherwise the server's "msg" text is toasted.
                                    if (approvalData.get("success").getAsBoolean()) {
                                        fillApprovalView();

                                        showContent();
                                    } else {
                                        VerifyToast.makeText(ApplyNotifyPrivilegeActivity.this,
                                                approvalData.get("msg").getAsString()).show();
                                        emptyTip.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    emptyTip.setVisibility(View.VISIBLE);
                                }
                            } else {
                                emptyTip.setVisibility(View.VISIBLE);
                            }

                            // Runs after both success and failure of a non-empty response, moving
                            // focus to the step field after 200 ms.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stepForm.requestFocus();
                                }
                            }, 200);
                        }
                    }
                });
            }
        });
        builder.start();
    }

    /**
     * 渲染申请数据界面
     *
     */
    protected void fillApprovalView() {
        if (approvalData == null) {
            return;
        }

        // All three lookups share one try, so a failure stops the remaining ones. For example, if
        // "data" is missing, viewJsonArray is set but isNeedAssignNext stays null, so neither the
        // step name nor the reason is filled.
        JsonArray viewJsonArray = null;
        JsonObject dataJsonObject = null;
        JsonObject isNeedAssignNextJsonObject = null;
        try {
            viewJsonArray = approvalData.get("view").getAsJsonArray();
            dataJsonObject = approvalData.get("data").getAsJsonObject();
            isNeedAssignNextJsonObject = approvalData.get("isNeedAssignNext").getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isNeedAssignNextJsonObject != null) {
            try {
                String nextTaskName = isNeedAssignNextJsonObject.get("nextTaskName").getAsString();
                // When the next task has the admin audit title, the principal audit title is
                // displayed instead; any other name is shown as it is.
                if (getString(R.string.admin_audit_title).equals(nextTaskName)) {
                    stepForm.setValue(getString(R.string.principal_audit_title));
                } else {
                    stepForm.setValue(nextTaskName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (viewJsonArray != null && dataJsonObject != null) {
            int m = viewJsonArray.size();
            // Each view item has its own try, so one malformed item does not stop the others from
            // being read.
            for (int i = 0; i < m; i++) {
                try {
                    JsonObject viewJsonObject = viewJsonArray.get(i).getAsJsonObject();
                    if (viewJsonObject != null) {
                        String label = viewJsonObject.get("label").getAsString();

                        // Only the item whose label equals this fixed constant is used. Its itemId
                        // names the key in "data" that holds the saved reason text.
                        if ("\u7406\u7531".equals(label)) {
                            Object value = viewJsonObject.get("itemId") == null || viewJsonObject.get("itemId").isJsonNull() ? null : viewJsonObject.get("itemId").getAsString();
                            if (value == null) {
                                value = "";
                            }
                            // If "data" has no entry for that key, get returns null and the
                            // exception is caught per item, leaving the reason empty.
                            String itemValue = dataJsonObject.get(String.valueOf(value)).getAsString();
                            reasonInput.setText(itemValue);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 展示选择界面
    public void showContent() {
        // A cached draft's reason replaces any text that fillApprovalView wrote.
        if (draft != null) {
            reasonInput.setText(draft.reason);
        }

        mainLayout.setVisibility(View.VISIBLE);

        titleBar.showRightItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default: {
            break;
        }
        }
    }

    protected void submitApply() {
        // 提交加工后的请求数据体
        if (!collectSubmitData()) {
            return;
        }

        // 发送请求
        if (!NetChangeReciver.isNetworkAvailable()) {
            showCenterToastById(R.string.workflow_network_failed_msg);
        } else {
            // Both bodies go out in a single call; the response is handled by submitCallback.
            WorkflowHttpSender.getInstance().sendJsonRequest(submitBody, assignBody, submitCallback);
        }

    }

    /**
     * 提交申请的回调
     */
    protected HttpAsyncThread.Callback submitCallback = new HttpAsyncThread.Callback() {

        @Override
        public void onStart() {
            showProgress(R.string.commiting);
        }

        @Override
        public void onFinish(String result) {
            if (isFinishing() || isActivityDestroyed()) {
                return;
            }
            // The raw response is logged before parsing, so failed submissions can still be
            // inspected.
            AppLogger.info("StartProcessResp", "StartProcessResp=" + result);
            // ParseException and Gson parse errors are caught here and reported as a failed action.
            if (!TextUtils.isEmpty(result)) {

                try {
                    StartProcessResp processResp = new Gson().fromJson(result,
                            StartProcessResp.class);
                    // On success, the finish screen receives the task and process instance ids
                    // from the response data and the loaded defineOrgin. This screen closes only
                    // when approvalData is present.
                    if (processResp != null && processResp.success) {
                        onRefresh();

                        if (approvalData != null) {
                            String defineOrgeds = approvalData.get("defineOrgin").getAsString();
                            defineOrgeds = "" + defineOrgeds;
                            AppRouter.WorkflowIntents.startApplyFinish(ApplyNotifyPrivilegeActivity.this,
                                    processResp.data.taskInstID, processResp.data.processInstID, defineOrgeds);
                            finish();
                        }
                    } else if (processResp != null && !processResp.success) {
                        updateLoadingMessage(processResp.msg);
                    } else {
                        showLoadingResource(R.string.action_fail);
                    }
                } catch (ParseException | JsonParseException e) {
                    e.printStackTrace();
                    showLoadingResource(R.string.action_fail);
                }
            } else {
                showLoadingResource(R.string.action_fail);
            }
        }
    };

    /**
     * 请求参数
     */
    protected JsonObject submitBody = new JsonObject();

    /**
     * 请求参数集合
     */
    protected JsonObject assignBody = new JsonObject();

    /**
     * Returns false when there is no launch intent, or when a required reason is empty. Otherwise
     * it fills both bodies and returns true. The bodies are fields, and addProperty replaces an
     * existing key, so a repeated submit overwrites the previous values.
     */
    private boolean collectSubmitData() {
        Intent startIntent = getIntent();
        if (startIntent == null) {
            return false;
        }

        if (startIntent.hasExtra("extra_workflow_type_id")) {
            submitBody.addProperty("processDefineId", requestParams.taskId);
        }
        if (startIntent.hasExtra("extra_workflow_process_id")) {
            submitBody.addProperty("processId", requestParams.processId);
        }
        // reqId is fixed when the activity is created, so every retry from this screen sends the
        // same value.
        submitBody.addProperty("reqId", reqId);

        if (!TextUtils.isEmpty(requestParams.remark)) {
            submitBody.addProperty("taskInstId", requestParams.remark);
        }
        if (approvalData != null) {
            // Gson returns null here when the key is absent, and the assignment fields below are
            // then skipped.
            JsonObject isNeedAssignNextJsonObject = approvalData.getAsJsonObject("isNeedAssignNext");
            if (isNeedAssignNextJsonObject != null) {
                // The same next task id is sent twice, as nextTaskID and as assignTaskID. The
                // assignee is sent as an object with the executor's name under text and id under
                // value.
                String nextTaskID = isNeedAssignNextJsonObject.get("nextTaskID").getAsString();
                assignBody.addProperty("nextTaskID", nextTaskID);
                String nextExecutorName = isNeedAssignNextJsonObject.get("nextExecutorName").getAsString();
                String nextExecutorID = isNeedAssignNextJsonObject.get("nextExecutorID").getAsString();

                JsonObject nextUser = new JsonObject();
                nextUser.addProperty("text", nextExecutorName);
                nextUser.addProperty("value", nextExecutorID);

                assignBody.add("assignUserID", nextUser);
                assignBody.addProperty("assignTaskID", nextTaskID);
                String reason = reasonInput.getText().toString().trim();
                assignBody.addProperty("reason", reason);
            }
        }
        
        JsonArray viewJsonArray = approvalData.get("view").getAsJsonArray();
        if (viewJsonArray != null) {
            int m = viewJsonArray.size();
            for (int i = 0; i < m; i++) {
                JsonObject viewJsonObject = viewJsonArray.get(i).getAsJsonObject();
                String label = viewJsonObject.get("label").getAsString();

                if ("\u7406\u7531".equals(label)) {
                    String value = reasonInput.getText().toString().trim();
                    JsonElement allowBlank = viewJsonObject.get("allowBlank");
                    // Decides whether the reason is required. A missing or non-primitive
                    // allowBlank means required. A number means required unless it is 1, and a
                    // boolean means required unless it is true. Any other primitive means
                    // required. For example, allowBlank 1 accepts an empty reason, while 0 or
                    // false blocks it with the prompt toast.
                    boolean noBlank = allowBlank == null || !allowBlank.isJsonPrimitive() ? true
                            : allowBlank.getAsJsonPrimitive().isNumber() ? allowBlank.getAsInt() != 1
                                    : allowBlank.getAsJsonPrimitive().isBoolean() ? !allowBlank.getAsBoolean() : true;
                    if (noBlank && TextUtils.isEmpty(value)) {
                        showCenterToastById(R.string.please_input_apply_reason);

                        return false;
                    }
                    
                    // The view item's plain "itemId" text becomes the key under which the trimmed
                    // reason is stored in assignBody.
                    String itemValue = viewJsonObject == null || viewJsonObject.get("itemId") == null || viewJsonObject.get("itemId").isJsonNull() ? "" : viewJsonObject.get("itemId").getAsString();
                    // Reached only after the blank check passes, so a required reason is never
                    // stored empty.
                    assignBody.addProperty(itemValue, value);
                }
            }
        }
        return true;
    }

}
