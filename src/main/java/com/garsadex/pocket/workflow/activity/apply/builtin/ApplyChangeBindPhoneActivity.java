/*
 * Drives the screen for applying to change the bound phone. The screen loads a workflow form
 * definition from the server, fills an approval step, a reason and a new-phone field from it, then
 * submits the collected values as a workflow start request. readIntent must run before
 * requestDefineData because the GET parameters come from the ids it stores in workflowRequest. The
 * parsed response in processDetail is shared by fillForm, collectFormData and the submit callback.
 * The finish button stays hidden until fillForm succeeds, so submission can only begin after a
 * form has loaded.
 */
package com.garsadex.pocket.workflow.activity.apply.builtin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.request.ProcessOperationRequest;
import com.garsadex.pocket.workflow.entity.response.StartProcessResp;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.procuratorate.R;

import org.apache.http.ParseException;

/**
 * 申请变更手机号码
 */
public class ApplyChangeBindPhoneActivity extends BaseWorkflowActivity {

    /**
     * Its right item is the submit button; it is hidden at creation and only shown once fillForm
     * has populated the form.
     */
    protected TitleBar titleBar;

    protected TextImageNormalForm approvalStepField;

    protected TextImageNormalForm oldPhoneField;

    protected EditText reasonEdit;
    protected TextImageNormalForm newPhoneField;

    /**
     * 主表单布局
     */
    protected LinearLayout mainLayout;

    protected TextView emptyTip;

    protected MoaAlertDialog alertDialog;

    /**
     * Used as a parameter carrier: taskId holds the process type id, processId the process id,
     * remark the task id and status the "need extended info" flag, all set in readIntent.
     */
    protected ProcessOperationRequest workflowRequest = new ProcessOperationRequest();

    /**
     * Set once when the activity is created and sent as reqId, so every submit attempt from this
     * screen instance carries the same value.
     */
    protected long startTime = System.currentTimeMillis();
    /**
     * Reused across submits; addProperty replaces an existing key, so a second attempt overwrites
     * rather than duplicates entries.
     */
    protected JsonObject baseParams = new JsonObject();

    /**
     * Holds the next-step assignee and the form field values keyed by each view item's itemId;
     * filled by collectFormData.
     */
    protected JsonObject assignParams = new JsonObject();

    public static final String TAG = ApplyChangeNameActivity.class.getSimpleName();

    /**
     * Server response for the form definition; expected to contain "view", "data",
     * "isNeedAssignNext", "success" and "defineOrgin".
     */
    protected JsonObject processDetail;

    private int needApproval = 1;
    /**
     * JSON text describing the device, taken from the intent and possibly replaced by a saved
     * value in fillForm; it is parsed into DeviceInfo for display and sent unchanged as the
     * new-phone field value.
     */
    private String deviceInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_apply_change_bindphone);
        // Order matters: the views must exist before readIntent may finish the screen, and the
        // request built in requestDefineData reads the ids that readIntent stores.
        setupTitleBar();
        initViews();
        readIntent();
        showError("");
        requestDefineData();
    }

    protected void setupTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.change_bind_phone_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_left:
                        onClickTitleLeftTv(v);
                        break;
                    case R.id.view_title_right:
                        submit();
                        break;
                }
            }
        }, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        // Hidden until the form is filled, so the finish action cannot submit before processDetail
        // exists.
        titleBar.hideRightItem(0);
    }

    public void onClickTitleLeftTv(View view) {
        showExitConfirm();
    }

    private void showExitConfirm() {
        // With both the reason and the new phone blank there is nothing to lose, so the screen
        // closes without asking.
        if (TextUtils.isEmpty(reasonEdit.getText().toString().trim()) && TextUtils.isEmpty(newPhoneField.getValueTrim())) {
            finish();
        } else {
            final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
            builder.setMessage(getString(R.string.cancel_apply));
            builder.setPositiveText(getString(R.string.yes));
            builder.setNegativeText(getString(R.string.no));
            builder.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    builder.dismiss();
                }
            });
            builder.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                }
            });
            // The dialog is kept in alertDialog, but builder.show() is what displays it and both
            // listeners dismiss through the builder.
            alertDialog = builder.create();
            builder.show();
        }
    }

    protected void initViews() {
        approvalStepField = (TextImageNormalForm) findViewById(R.id.tfv_approval_step);
        oldPhoneField = (TextImageNormalForm) findViewById(R.id.tfv_old_phone);
        newPhoneField = (TextImageNormalForm) findViewById(R.id.tfv_new_phone);
        reasonEdit = (EditText) findViewById(R.id.et_workflow_reason);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        // Both the form and the retry tip start invisible; the request result decides which one
        // becomes visible.
        mainLayout.setVisibility(View.INVISIBLE);
        emptyTip = (TextView) findViewById(R.id.empty_bg_tip);
        emptyTip.setVisibility(View.INVISIBLE);
        // Tapping the retry tip hides it and re-requests the form after a 100 ms delay on the main
        // handler.
        emptyTip.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                emptyTip.setVisibility(View.INVISIBLE);
                showError("");
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestDefineData();
                    }
                }, 100);
            }
        });
    }

    /**
     * Each id is only copied when its extra exists, so absent extras leave the request's default
     * values in place.
     */
    protected void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("extra_workflow_type_id")) {
                // getLongExtra returns a primitive that is boxed here; the default 0 never applies
                // because hasExtra was checked first.
                Long typeId = intent.getLongExtra("extra_workflow_type_id", 0);
                workflowRequest.taskId = typeId;
            }
            if (intent.hasExtra("extra_workflow_process_id")) {
                Long processId = intent.getLongExtra("extra_workflow_process_id", 0);
                workflowRequest.processId = processId;
            }
            if (intent.hasExtra("extra_workflow_task_id")) {
                String taskId = intent.getStringExtra("extra_workflow_task_id");
                // The task id is kept in the remark field and later sent as taskInstId.
                workflowRequest.remark = taskId;
            }
            deviceInfo = intent.getStringExtra("extra_device_info");

            //请求表单时需要返回扩展信息
            workflowRequest.status = 1;
        }

        // An explicitly passed but empty device-info extra closes the screen at once.
        if(TextUtils.isEmpty(deviceInfo) && intent.hasExtra("extra_device_info")){
            finish();
        }
    }

    /**
     * Issues a GET for the process view using the ids from readIntent; the callback parses the
     * result into processDetail and either fills the form or shows the retry tip.
     */
    protected void requestDefineData() {
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setUrl(WorkflowUrls.loadProcessViewUrl());
        builder.addParam("processDefineId", workflowRequest.taskId);
        builder.addParam("processId", workflowRequest.processId);
        builder.addParam("isNeedExtInfo", workflowRequest.status);
        builder.setMethod(HttpAsyncThread.HttpMethod.GET);
        builder.setCallback(new HttpAsyncThread.Callback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(final String resultData) {
                // The response can arrive after the user has left; touching views of a finishing
                // activity is skipped.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                AppLogger.info(TAG, "resultData=" + resultData);
                // The callback may run off the main thread, so all view work is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        if (TextUtils.isEmpty(resultData)) {
                            emptyTip.setVisibility(View.VISIBLE);
                        } else {
                            if (!TextUtils.isEmpty(resultData)) {
                                try {
                                    JsonParser jsonParser = new JsonParser();
                                    JsonElement jsonObj = jsonParser.parse(resultData);
                                    processDetail = jsonObj.getAsJsonObject();
                                    // needApproval keeps its default of 1 when the response has no
                                    // addApproval member.
                                    if(processDetail.has("addApproval")){
                                        needApproval = processDetail.get("addApproval").getAsInt();
                                    }
                                    // Only an explicit success of true fills the form; a missing
                                    // flag, false, or any parse or cast error shows the retry tip
                                    // instead.
                                    if (processDetail.has("success") && processDetail.get("success").getAsBoolean()) {
                                        fillForm();
                                    } else {
                                        emptyTip.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    emptyTip.setVisibility(View.VISIBLE);
                                }
                            } else {
                                emptyTip.setVisibility(View.VISIBLE);
                            }
                            // Focus is moved to the approval step and the keyboard hidden after
                            // 100 ms, then focus is requested again at 500 ms so the reason field
                            // does not keep it after layout settles.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    reasonEdit.clearFocus();
                                    approvalStepField.requestFocus();
                                    KeyboardUtils2.hideKeyboard(ApplyChangeBindPhoneActivity.this);
                                }
                            }, 100);
                            //稍后再次让审批步骤获取焦点
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    approvalStepField.requestFocus();
                                }
                            }, 500);
                        }
                    }
                });
            }
        });
        builder.start();
    }

    /**
     * Maps server data onto the views: each item in the "view" array names a field id and an
     * itemId, and the value is looked up in "data" under that itemId.
     */
    protected void fillForm() {
        JsonArray array = null;
        JsonObject json = null;
        JsonObject jsonAssignNext = null;
        if (processDetail != null) {
            // All three members are read in one try, so if "view" is missing or of the wrong type,
            // "data" and "isNeedAssignNext" are not read either and stay null.
            try {
                array = processDetail.get("view").getAsJsonArray();
                json = processDetail.get("data").getAsJsonObject();
                jsonAssignNext = processDetail.get("isNeedAssignNext").getAsJsonObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //选人视图
            if (jsonAssignNext != null) {
                // Whatever the next task name is, and even when reading it fails, the step shows
                // the admin audit title.
                try {
                    String taskName = jsonAssignNext.get("nextTaskName").getAsString();
                    if (getString(R.string.admin_audit_title).equals(taskName)) {
                        approvalStepField.setValue(getString(R.string.admin_audit_title));
                    } else {
                        approvalStepField.setValue(getString(R.string.admin_audit_title));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    approvalStepField.setValue(getString(R.string.admin_audit_title));
                }
            }
            // Example: an item {"id":"reason","itemId":"f1"} with data {"f1":"lost phone"} puts
            // "lost phone" into the reason box with the cursor at position 10.
            if (array != null && json != null) {
                int length = array.size();
                for (int i = 0; i < length; i++) {
                    try {
                        JsonObject item = array.get(i).getAsJsonObject();
                        if (item != null) {
                            // A failure on one item is caught inside the loop, so the remaining
                            // items are still processed.
                            if ("reason".equals(item.get("id").getAsString())) {
                                Object objItemId = item.get("itemId") == null || item.get("itemId").isJsonNull() ? null : item.get("itemId").getAsString();
                                if (objItemId == null)
                                    objItemId = "";
                                // A missing or JSON-null itemId becomes an empty key, which
                                // normally finds nothing in data and leaves the field untouched.
                                String itemId = String.valueOf(objItemId);
                                if (json.get(itemId) != null) {
                                    String reason = json.get(itemId).getAsString();
                                    int length2 = reason == null ? 0 : reason.length();
                                    reasonEdit.setText(reason);
                                    reasonEdit.setSelection(length2);
                                }
                            }
                            if ("newPhone".equals(item.get("id").getAsString())) {
                                Object objItemId = item.get("itemId") == null || item.get("itemId").isJsonNull() ? null : item.get("itemId").getAsString();
                                if (objItemId == null)
                                    objItemId = "";
                                String itemId = String.valueOf(objItemId);
                                if (json.get(itemId) != null) {
                                    String newPhone = json.get(itemId).getAsString();
                                    // A saved non-empty value takes precedence over the device
                                    // info from the intent and is what gets parsed and submitted
                                    // later.
                                    if(!TextUtils.isEmpty(newPhone)){
                                        deviceInfo = newPhone;
                                    }
                                    newPhoneField.setValue(newPhone);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            try{
                if(!TextUtils.isEmpty(deviceInfo)){
                    // If the text is not a device JSON object and parsing throws, the exception is
                    // caught and the field keeps the raw value set above.
                    DeviceInfo newDeviceInfo = new Gson().fromJson(deviceInfo, DeviceInfo.class);
                    String phoneName = newDeviceInfo.deviceName;
                    if(!TextUtils.isEmpty(newDeviceInfo.deviceUuid)){
                        try{
                            // Shows the name followed by the first four uuid characters and a
                            // mask; e.g. name "Pixel" and uuid "ab12cd34" give "Pixel(" + device
                            // label + "ab12*****)". A uuid shorter than four characters throws
                            // here and the plain name is shown.
                            phoneName = phoneName +"("+ getString(R.string.workflow_device)+ newDeviceInfo.deviceUuid.substring(0, 4)+"*****)";
                        }catch (Exception e){
                            e.printStackTrace();;
                        }
                    }
                    newPhoneField.setValue(phoneName);
                }
            } catch(Exception e){
                e.printStackTrace();
                AppLogger.info(TAG, e.toString());
            }
            // Reached whenever processDetail is non-null, even if some members failed to parse, so
            // the form and finish button become available.
            mainLayout.setVisibility(View.VISIBLE);
            titleBar.showRightItem(0);
        }
    }

    /**
     * Validates and collects the form, checks connectivity, then sends the start request whose
     * result is handled by resultCallback.
     */
    protected void submit() {

        KeyboardUtils2.hideKeyboard(this);
        boolean result = collectFormData();
        if (result) {
            // Without a network the request is not sent and only a centered toast is shown.
            boolean hasNetwork = NetChangeReciver.isNetworkAvailable();
            if (!hasNetwork) {
                showCenterToastById(R.string.workflow_network_failed_msg);
            } else {
                String white = getString(R.string.finish).trim();
                TextView rightTextView = (TextView) titleBar.getRightView(0);
                String submit = rightTextView.getText().toString().trim();
                String next_step = getString(R.string.next_step).trim();
                // If the right title item reads the "next step" text, an error toast is shown
                // instead of sending.
                if (next_step.equals(submit)) {
                    showToastById(R.string.data_error);
                } else {
                    WorkflowHttpSender sender = WorkflowHttpSender.getInstance();
                    sender.sendJsonRequest(baseParams, assignParams, resultCallback);
                }
            }
        }
    }

    /**
     * Builds baseParams from the stored ids and assignParams from the next-step assignee and the
     * form fields; returns false to stop submission.
     */
    protected boolean collectFormData() {

        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        // The process ids are only sent when the intent originally carried them, mirroring
        // readIntent.
        if (intent.hasExtra("extra_workflow_type_id")) {
            baseParams.addProperty("processDefineId", workflowRequest.taskId);
        }
        if (intent.hasExtra("extra_workflow_process_id")) {
            baseParams.addProperty("processId", workflowRequest.processId);
        }
        baseParams.addProperty("reqId", startTime);
        if (!TextUtils.isEmpty(workflowRequest.remark)) {
            baseParams.addProperty("taskInstId", workflowRequest.remark);
        }

        if (processDetail != null) {
            JsonObject isNeedAssignNext = processDetail.getAsJsonObject("isNeedAssignNext");
            if (isNeedAssignNext != null) {
                // The next task id is sent twice, as nextTaskID and as assignTaskID, and the
                // executor is sent as a text/value pair.
                String nextTaskId = isNeedAssignNext.get("nextTaskID").getAsString();
                assignParams.addProperty("nextTaskID", nextTaskId);
                String nextExecutorName = isNeedAssignNext.get("nextExecutorName").getAsString();
                String nextExecutorId = isNeedAssignNext.get("nextExecutorID").getAsString();
                JsonObject userObj = new JsonObject();
                userObj.addProperty("text", nextExecutorName);
                userObj.addProperty("value", nextExecutorId);
                assignParams.add("assignUserID", userObj);
                assignParams.addProperty("assignTaskID", nextTaskId);
                String reason = reasonEdit.getText().toString().trim();
                assignParams.addProperty("reason", reason);

                // modifyName 同样取自原由输入框
                String careTypeName = reasonEdit.getText().toString().trim();
                assignParams.addProperty("modifyName", careTypeName);
            }
        }

        //需要填写原由的循环处理
        JsonArray viewArray = processDetail.get("view").getAsJsonArray();
        //需要添加的字段
        if (viewArray != null) {
            int length = viewArray.size();
            for (int i = 0; i < length; i++) {
                JsonObject itemObj = viewArray.get(i).getAsJsonObject();
                //原由
                if ("reason".equals(itemObj.get("id").getAsString())) {
                    String reason = reasonEdit.getText().toString().trim();
                    boolean allowBlank = itemObj.get("allowBlank") == null ? false : itemObj.get("allowBlank").getAsBoolean();
                    if (allowBlank) {
                        if (TextUtils.isEmpty(reason)) {
                            showCenterToastById(R.string.input_edit_reason1);
                            return false;
                        }
                    }
                    // Each field value is stored under its itemId from the view definition, the
                    // same key fillForm reads from "data".
                    Object objItemId = itemObj == null || itemObj.get("itemId") == null || itemObj.get("itemId").isJsonNull() ? "" : itemObj.get("itemId").getAsString();
                    String key = String.valueOf(objItemId);
                    assignParams.addProperty(key, reason);
                }
                //新手机号
                if ("newPhone".equals(itemObj.get("id").getAsString())) {
                    String newPhone = newPhoneField.getValueTrim();
                    boolean allowBlank = itemObj.get("allowBlank") == null ? false : itemObj.get("allowBlank").getAsBoolean();
                    if (allowBlank) {
                        if (TextUtils.isEmpty(newPhone)) {
                            return false;
                        }
                    }
                    Object objItemId = itemObj == null || itemObj.get("itemId") == null || itemObj.get("itemId").isJsonNull() ? "" : itemObj.get("itemId").getAsString();
                    String key = String.valueOf(objItemId);
                    // The device info JSON, not the displayed label in the field, is what gets
                    // sent for the new phone.
                    assignParams.addProperty(key, deviceInfo);
                }
            }
        }

        return true;
    }

    /**
     * 设备信息
     */
    public static class DeviceInfo {
        /**
         * Gson maps the JSON members "name" and "uuid" to these fields.
         */
        @SerializedName("name")
        public String deviceName;
        @SerializedName("uuid")
        public String deviceUuid;
    }
    /**
     * Handles the start-request response: on success opens the apply-finished screen and closes
     * this one; otherwise shows the server message or a generic failure in the loading view.
     */
    protected HttpAsyncThread.Callback resultCallback = new HttpAsyncThread.Callback() {

        @Override
        public void onStart() {
            showProgress(R.string.commiting);
        }

        @Override
        public void onFinish(final String result) {
            // Skips all work once the activity is finishing or destroyed, as in the form request
            // callback.
            if (isFinishing() || isActivityDestroyed()) {
                return;
            }
            AppLogger.info("StartProcessResp", "StartProcessResp=" + result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            Gson gson = new Gson();
                            // Parsing happens on the UI thread inside the posted runnable; only
                            // ParseException and JsonParseException are caught below.
                            StartProcessResp resp = gson.fromJson(result, StartProcessResp.class);
                            if (resp != null && resp.success) {
                                onRefresh();
                                if (processDetail != null) {
                                    // defineOrgin is passed on as a string key together with the
                                    // task and process instance ids from the response.
                                    String objOrigin = processDetail.get("defineOrgin").getAsString();
                                    String key = "" + objOrigin;
                                    AppRouter.WorkflowIntents.startApplyFinish(ApplyChangeBindPhoneActivity.this, resp.data.taskInstID, resp.data.processInstID, key);
                                    finish();
                                }
                            } else if (resp != null && !resp.success) {
                                // A failed response with a message shows that message in the
                                // loading view; without one a generic action-failed text is used.
                                if (!TextUtils.isEmpty(resp.msg)) {
                                    updateLoadingMessage(resp.msg);
                                } else {
                                    showLoadingResource(R.string.action_fail);
                                }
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
}
