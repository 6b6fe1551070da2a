/*
 * Drives a workflow application screen from setup to submission. It reads process ids from the
 * launching Intent and resolves a process define id, either at once or from a type-list broadcast.
 * It then loads the process view JSON into processData, builds requestParams and submitParams, and
 * either submits them or forwards them to the approver picker. requestData, processData and both
 * parameter objects are fields shared by all these steps. Subclasses should call readIntentExtras,
 * initTitleBar and initViews before initWorkflowType or loadProcessData, because the callbacks use
 * requestData, titleBar and emptyTipView.
 */
package com.garsadex.pocket.workflow.activity.apply.builtin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.toast.VerifyToast;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.json.JsonConvertUtils;
import com.garsadex.pocket.workflow.activity.apply.ApplyChooseApprovalerActivity;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.pocket.workflow.cache.WorkflowTypeManager;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.request.ProcessOperationRequest;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.entity.response.StartProcessResp;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;
import com.garsadex.procuratorate.R;

import java.util.List;
import java.util.Map;

import org.apache.http.ParseException;

/**
 * Abstract base; subclasses supply canSubmit, configureRequest and the onReady and
 * onProcessDataLoaded hooks that the loading steps call back into.
 */
@SuppressWarnings("deprecation")
public abstract class BuiltinBaseActivity extends BaseWorkflowActivity {
    protected TitleBar titleBar;

    /**
     * taskId holds the process define id, processId the process id, remark the task instance id
     * string, and status is set to 1 by readIntentExtras.
     */
    protected ProcessOperationRequest requestData = new ProcessOperationRequest();
    /**
     * Set only by setStartParams, from the first actExts entry of processData when assignment is
     * needed.
     */
    protected Map<String, Object> startData;
    // 流程请求id
    protected long requestTime = System.currentTimeMillis();
    /**
     * Filled by buildSubmitParams; sent as the first JSON body on submit and turned into formData
     * for the approver picker.
     */
    protected JsonObject requestParams = new JsonObject();
    /**
     * Next-task and assignee fields plus the reason, sent alongside requestParams and passed to
     * the picker as extras.
     */
    protected JsonObject submitParams = new JsonObject();
    /**
     * Parsed response of the process view request; stays null until loadProcessData gets a JSON
     * object, so readers check it first.
     */
    protected JsonObject processData;
    /**
     * Keeps 1 unless the loaded process data carries addApproval, which then replaces it as an
     * int.
     */
    protected int approvalMode = 1;

    protected TextImageNormalForm approvalStepForm;

    protected MoaAlertDialog alertDialog;

    public void onClickTitleLeftTv(View pageView) {
        onBackPressed();
    }

    /**
     * 当拟制相关数据加载完成之后
     */
    public void onProcessDataLoaded() {

    }

    /**
     * 上层应用点击提交时调用
     *
     * @return true表示可以提交，否则false
     */
    protected boolean canSubmit() {
        // The default false makes submitWorkflow and openApproverPicker do nothing unless a
        // subclass overrides this.
        return false;
    }

    /**
     * 上层控件可以通过实现此方法获取自己配置的请求数据
     *
     * @param builder httpRequest builder
     */
    protected void configureRequest(HttpAsyncThread.Builder builder) {
    }

    /**
     * Singleton used both to start the type fetch and to query the cached types after the
     * broadcast arrives.
     */
    WorkflowTypeManager workflowManager = WorkflowTypeManager.getInstance();
    /**
     * Shared callback for submitWorkflow; both methods switch to the UI thread because the HTTP
     * thread calls them.
     */
    protected HttpAsyncThread.HttpCallback httpCallback = new HttpAsyncThread.HttpCallback() {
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
        public void onFinish(final String data) {
            // Logs the raw body before parsing, so even unparseable responses are recorded.
            AppLogger.info("StartProcessResp", "StartProcessResp=" + data);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty body, a null parse result and a parse error all show the generic
                    // failure text; a server failure shows its own msg.
                    if (!TextUtils.isEmpty(data)) {
                        StartProcessResp resp = null;
                        try {
                            resp = new Gson().fromJson(data, StartProcessResp.class);
                            // Only a parsed response with success true reaches here; the finish
                            // screen opens and the activity closes only if processData was loaded,
                            // otherwise the screen stays.
                            if (resp != null && resp.success) {
                                onRefresh();

                                if (processData != null) {
                                    // defineOrgin is read from the loaded process data, not from
                                    // the submit response, and passed on with the new task and
                                    // process instance ids.
                                    String defineOrgin = processData.get("defineOrgin").getAsString();
                                    defineOrgin = "" + defineOrgin;
                                    AppRouter.WorkflowIntents.startApplyFinish(BuiltinBaseActivity.this, resp.data.taskInstID, resp.data.processInstID, defineOrgin);
                                    finish();
                                }

                            } else if (resp != null && !resp.success) {
                                // A server-side refusal replaces the loading text with the
                                // server's msg rather than the generic failure string.
                                updateLoadingMessage(resp.msg);
                            } else {
                                showLoadingResource(R.string.action_fail);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            showLoadingResource(R.string.action_fail);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                            showLoadingResource(R.string.action_fail);
                        }
                    } else {
                        showLoadingResource(R.string.action_fail);
                    }
                }
            });
        }
    };

    //处理接收到的分类信息
    protected BroadcastReceiver receiver = null;


    /**
     * 取得下一个任务节点名称
     */
    protected String getNextTaskName(JsonObject jsonObj) {
        // Stays empty when the key is absent, so callers get "" rather than null.
        String nextTaskName = "";
        if (jsonObj.has("nextTaskName")) {
            nextTaskName = jsonObj.get("nextTaskName").getAsString();
            // Display mapping: when the server names the step with the admin audit title string,
            // the principal audit title is returned instead; any other name passes through
            // unchanged.
            if (getString(R.string.admin_audit_title).equals(nextTaskName)) {
                nextTaskName = getString(R.string.principal_audit_title);
            }
        }
        return nextTaskName;
    }


    /**
     * 检查下级处理人是否需要人工指派
     */
    protected boolean checkNeedAssign(JsonObject mJsonObj) {
        // isNeed is set before actExts is read, so once needAssign is true the method returns true
        // even if reading actExts then throws.
        boolean isNeed = false;
        try {
            if (mJsonObj.has("needAssign")) {
                isNeed = mJsonObj.get("needAssign").getAsBoolean();
                if (isNeed) {
                    // Round-trips processData through its string form into org.json so
                    // JsonConvertUtils can yield plain Maps and Lists; a null processData throws
                    // here and the catch still returns true.
                    org.json.JSONObject obj = new org.json.JSONObject(processData.toString());
                    List<Map<String, Object>> list = (List<Map<String, Object>>) JsonConvertUtils.toMap(obj).get("actExts");
                    // When actExts is absent, size() throws before the null check, the catch
                    // swallows it, and no start params are set.
                    int count = list.size();
                    if (list != null && count > 0) {
                        // Only the first activity extension is used to configure the title bar.
                        setStartParams(list.get(0));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNeed;
    }

    /**
     * 需要指派下级处理人时调用，根据assignUser设置标题栏右侧按钮
     */
    protected void setStartParams(Map<String, Object> data) {
        if (data != null) {
            // assignUser is read as a map with at least a value key; anything else fails the cast.
            Map<String, String> assignUser = (Map<String, String>) data.get("assignUser");
            AppLogger.info(getClass().getSimpleName(), "initStartActivity: assignUser = " + assignUser);
            // Worked case: assignUser {value:"7"} gives a Finish button tagged 1111, while a
            // missing map or an empty value gives Next Step tagged 2222.
            if (assignUser != null && !TextUtils.isEmpty(assignUser.get("value"))) {
                titleBar.setRightItemResource(0, R.string.finish);
                ((TextView) titleBar.getRightView(0)).setTag(1111);
            } else {
                titleBar.setRightItemResource(0, R.string.next_step);
                ((TextView) titleBar.getRightView(0)).setTag(2222);
            }
            // startData keeps the last non-null map; a null argument leaves both it and the title
            // bar unchanged.
            startData = data;
        }
    }

    /**
     * 构建提交流程的数据
     */
    protected void buildSubmitParams(Intent intent, final EditText reasonText) {
        // 申请类型ID
        if (intent.hasExtra("extra_workflow_type_id")) {
            // Gated on the extra's presence, not on taskId's value; when the Intent lacks the
            // extra, the key is omitted.
            requestParams.addProperty("processDefineId", "" + requestData.taskId);
        }
        // 流程ID
        if (intent.hasExtra("extra_workflow_process_id")) {
            requestParams.addProperty("processId", "" + requestData.processId);
        }
        // reqId is the activity's creation time in milliseconds, so every submit from this
        // instance sends the same id.
        requestParams.addProperty("reqId", "" + requestTime);
        if (!TextUtils.isEmpty(requestData.remark)) {
            // remark carries the task instance id from extra_workflow_task_id and is sent only
            // when non-empty.
            requestParams.addProperty("taskInstId", requestData.remark);
        }

        if (processData != null) {
            // Assignment fields are added only when processData has an isNeedAssignNext object;
            // all three next* keys must then be present, or get() returns null and getAsString
            // throws.
            JsonObject nextTaskInfo = processData.getAsJsonObject("isNeedAssignNext");
            if (nextTaskInfo != null) {
                String nextJobTitle = nextTaskInfo.get("nextTaskID").getAsString();
                // The same nextTaskID value is also sent below as assignTaskID; addProperty
                // replaces existing keys, so repeated calls overwrite rather than duplicate.
                submitParams.addProperty("nextTaskID", nextJobTitle);

                String nextExecutorName = nextTaskInfo.get("nextExecutorName").getAsString();
                String nextExecutorID = nextTaskInfo.get("nextExecutorID").getAsString();
                JsonObject nextExecutor = new JsonObject();
                nextExecutor.addProperty("text", nextExecutorName);
                nextExecutor.addProperty("value", nextExecutorID);
                // assignUserID is sent as an object of the form {"text": name, "value": id}.
                submitParams.add("assignUserID", nextExecutor);

                // 再补一个taskId
                submitParams.addProperty("assignTaskID", nextJobTitle);
                // reason is trimmed and added only when a reason field is passed, even if it is
                // empty.
                if (reasonText != null) {
                    String reason = reasonText.getText().toString().trim();
                    submitParams.addProperty("reason", reason);
                }
            }
        }
    }

    /**
     * 流程ID就绪后回调
     */
    protected void onReady() {

    }

    /**
     * Copies launch extras into requestData; must run before initWorkflowType, which decides its
     * path from processId.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("extra_workflow_type_id")) {
                // Unboxed from a primitive long, so the Long is never null and defaults to 0 when
                // the value is unusable.
                Long processDefineId = intent.getLongExtra("extra_workflow_type_id", 0);
                requestData.taskId = processDefineId;
            }

            if (intent.hasExtra("extra_workflow_process_id")) {
                // getLongExtra returns the default 0 when the extra was stored as a String, so the
                // String form is parsed instead; "42" gives 42, while a non-numeric string leaves
                // 0.
                Long processId = intent.getLongExtra("extra_workflow_process_id", 0);
                if (processId == null || processId == 0) {
                    String processIdString = intent.getStringExtra("extra_workflow_process_id");
                    try {
                        processId = Long.parseLong(processIdString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                requestData.processId = processId;
            }

            if (intent.hasExtra("extra_workflow_task_id")) {
                String taskId = intent.getStringExtra("extra_workflow_task_id");
                requestData.remark = taskId;
            }

            // status becomes 1 whenever an Intent exists, whatever extras it carries.
            requestData.status = 1;
        }
    }

    /**
     * Left item is Cancel, which goes back; right item starts as Finish and submits;
     * setStartParams can later relabel it.
     */
    protected void initTitleBar(@StringRes int title) {
        titleBar = TitleBar.create(this, this, this, this, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_left:
                        onClickTitleLeftTv(v);
                        break;

                    case R.id.view_title_right:
                        submitWorkflow();
                        break;
                    default:
                        break;
                }
            }
        }, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        // Hidden until a subclass or the process data decides that submitting is possible.
        titleBar.hideRightItem(0);
    }

    protected TextView emptyTipView;
    protected LinearLayout mainLayout;

    /**
     * Needs a layout containing main_layout, empty_bg_tip and tfv_approval_step; both visible
     * views start invisible until the load succeeds.
     */
    protected void initViews() {
        approvalStepForm = (TextImageNormalForm) findViewById(R.id.tfv_approval_step);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mainLayout.setVisibility(View.INVISIBLE);

        emptyTipView = (TextView) findViewById(R.id.empty_bg_tip);
        emptyTipView.setVisibility(View.INVISIBLE);
        // The empty tip doubles as a retry button: it hides itself, calls showError(""), then
        // reruns onReady after 100 ms.
        emptyTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyTipView.setVisibility(View.INVISIBLE);

                showError("");
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onReady();
                    }
                }, 100);
            }
        });
    }

    /**
     * Safe to call from any thread; an empty msg shows the retry tip without a toast.
     */
    protected void showLoadError(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRefresh();
                emptyTipView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(msg)) {
                    showCenterToast(msg);
                }
            }
        });
    }

    /**
     * 打开审核人选择
     */
    public void openApproverPicker(String tipText) {
        // canSubmit guards the picker as well as direct submission, so invalid input never leaves
        // the screen.
        if (canSubmit()) {
            WorkflowFormData data = new WorkflowFormData();
            Gson gson = new Gson();
            // Gson turns requestParams into a Map, then processDefineId is overwritten with the
            // taskId string even when the Intent did not supply it.
            data.formData = gson.fromJson(requestParams, new TypeToken<Map<String, Object>>() {
            }.getType());
            if (data.formData != null) {
                data.formData.put("processDefineId", requestData.taskId + "");
            }
            data.extras = gson.fromJson(submitParams, new TypeToken<Map<String, Object>>() {
            }.getType());

            Intent intent = new Intent(this, ApplyChooseApprovalerActivity.class);
            intent.putExtra("extra_title", getString(R.string.select_approval_person));
            intent.putExtra("extra_tipBar_text", tipText);
            intent.putExtra("extra_submit_params_data", data);
            startActivity(intent);
        }
    }

    /**
     * Returns null both for malformed text and for valid JSON that is not an object, since
     * getAsJsonObject throws and is caught.
     */
    protected JsonObject parseJsonObject(String data) {
        JsonObject jsonObject = null;
        try {
            jsonObject = new JsonParser().parse(data).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * 加载拟制数据
     */
    protected void loadProcessData(Long taskId, long processId, int isNeedExtInfo) {
        // Loads the process view with explicit ids; requestWithCallback uses the same URL but
        // takes its parameters from configureRequest.
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setUrl(WorkflowUrls.loadProcessViewUrl());
        builder.addParam("processDefineId", taskId);
        builder.addParam("processId", processId);
        builder.addParam("isNeedExtInfo", isNeedExtInfo);
        builder.setMethod(HttpAsyncThread.HttpMethod.GET);
        builder.setCallback(new HttpAsyncThread.HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(final String data) {
                // Skips all UI work once the activity is closing, avoiding touches to dead views.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.info(getClass().getSimpleName(), "load process data, data is\n" + data);
                        onRefresh();
                        // An empty body shows the retry tip and skips the focus request below.
                        if (TextUtils.isEmpty(data)) {
                            emptyTipView.setVisibility(View.VISIBLE);
                        } else {
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JsonParser jsonParser = new JsonParser();
                                    JsonElement jsonElement = jsonParser.parse(data);
                                    processData = jsonElement.getAsJsonObject();
                                    // addApproval is read before success is checked, so it applies
                                    // even to failed responses.
                                    if (processData.has("addApproval")) {
                                        approvalMode = processData.get("addApproval").getAsInt();
                                    }

                                    // A missing success key throws inside the try and shows the
                                    // retry tip, as a parse error does.
                                    if (processData.get("success").getAsBoolean()) {
                                        // Subclass hook runs only here, with processData assigned
                                        // and success true.
                                        onProcessDataLoaded();
                                    } else {
                                        VerifyToast.makeText(BuiltinBaseActivity.this, processData.get("msg").getAsString()).show();
                                        emptyTipView.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    emptyTipView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                emptyTipView.setVisibility(View.VISIBLE);
                            }

                            // After any non-empty response, focus moves to the approval step form
                            // 200 ms later.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    approvalStepForm.requestFocus();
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
     * A positive processId from the Intent skips type resolution and calls onReady at once.
     */
    protected void initWorkflowType(String processType) {
        if (requestData.processId != null && requestData.processId > 0) {
            onReady();
        } else {
            IntentFilter filter = new IntentFilter();
            // The receiver is registered before fetchApplyTypes starts, so a broadcast sent during
            // the fetch is not missed.
            filter.addAction("pullWorkflowTypeForApplyer");
            filter.addAction(BroadcastActions.WORKFLOW_TYPE_PULLED);
            receiver = createTypeReceiver(processType);
            registerReceiver(receiver, filter);

            workflowManager.fetchApplyTypes(Integer.MAX_VALUE, true);
        }
    }

    protected BroadcastReceiver createTypeReceiver(final String processType) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only processId ends listening; this receiver sets taskId, so each later matching
                // broadcast resolves the type and calls onReady again.
                if (requestData.processId != null && requestData.processId > 0) {
                    return;
                }

                if (!"pullWorkflowTypeForApplyer".equals(intent.getAction())
                        && !BroadcastActions.WORKFLOW_TYPE_PULLED.equals(intent.getAction())) {
                    handleFailure();
                } else {
                    try {
                        // The first "apply" entry for the given process type supplies the process
                        // define id.
                        List<WorkflowTypeEntity> entities = workflowManager.listByProcessTypeAndType(processType, "apply");
                        if (entities != null && entities.size() > 0) {
                            WorkflowTypeEntity entity = entities.get(0);
                            try {
                                // A non-numeric processDefineId throws NumberFormatException and
                                // is reported through handleFailure.
                                requestData.taskId = Long.parseLong(entity.processDefineId);
                                onReady();
                            } catch (Exception e) {
                                e.printStackTrace();
                                handleFailure();
                            }
                        } else {
                            handleFailure();
                        }
                    } catch (Exception e) {
                        AppLogger.info("BaseFragmentActivity", Log.getStackTraceString(e));
                        handleFailure();
                    }

                }
            }
        };
    }

    /**
     * Does nothing after finish or destroy; otherwise shows the retry tip without a toast.
     */
    protected void handleFailure() {
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        onRefresh();
        showLoadError("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A receiver is set only on the broadcast path of initWorkflowType, hence the null check.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    protected void submitWorkflow() {
        if (canSubmit()) {
            // The network check comes after canSubmit, so invalid input is handled by the subclass
            // before any connectivity toast.
            if (!NetChangeReciver.isNetworkAvailable()) {
                showCenterToastById(R.string.workflow_network_failed_msg);
                return;
            }
            WorkflowHttpSender.getInstance().sendJsonRequest(requestParams, submitParams, httpCallback);
        }
    }

    /**
     * Carries one response string into a Runnable; setContent returns the same instance so it can
     * be handed straight to runOnUiThread.
     */
    abstract static class ContentRunnable implements Runnable {
        public String content;

        public abstract void display(String response);

        /**
         * Stores the value on the shared instance, so overlapping requests with one runnable
         * overwrite each other's content.
         */
        public Runnable setContent(String content) {
            this.content = content;
            return this;
        }

        @Override
        public void run() {
            display(content);
        }
    }

    /**
     * display true posts the runnable to the UI thread; false runs display on the HTTP callback
     * thread, so it must not touch views.
     */
    protected void requestWithCallback(final ContentRunnable contentRunnable, final boolean display) {
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setUrl(WorkflowUrls.loadProcessViewUrl());
        configureRequest(builder);
        builder.setMethod(HttpAsyncThread.HttpMethod.GET);
        builder.setCallback(new HttpAsyncThread.HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(String data) {
                // Like loadProcessData, drops the response once the activity is finishing or
                // destroyed.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                if (display) {
                    runOnUiThread(contentRunnable.setContent(data));
                } else {
                    contentRunnable.setContent(data).run();
                }
            }
        });
        builder.start();
    }
}
