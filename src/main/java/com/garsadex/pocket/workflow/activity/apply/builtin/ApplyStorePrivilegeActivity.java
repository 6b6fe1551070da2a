/*
 * Loads and submits a privilege application form. onCreate sets up the title bar and views, then
 * calls onReady. onReady sends a GET request, stores the parsed reply in processData and, on
 * success, fills the reason field and shows the form. The finish button calls submitWorkflow. That
 * path goes through canSubmit, which copies ids from processData into requestParams and
 * submitParams and checks the reason before sending. processData is shared by onReady,
 * fillFormFromData and canSubmit, so submitting only makes sense after a successful load.
 */
package com.garsadex.pocket.workflow.activity.apply.builtin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.draft.service.DraftUtils;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.toast.VerifyToast;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.procuratorate.R;

public class ApplyStorePrivilegeActivity extends BuiltinBaseActivity implements View.OnClickListener {

    /**
     * Its trimmed text decides whether leaving asks for confirmation, and it must be non-empty
     * before submission.
     */
    protected EditText reasonEditText;
    private TextImageNormalForm typeForm;
    protected DraftUtils.DraftEntity draftEntity;
    protected MoaAlertDialog alertDialog4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar is built before the views, and both before onReady, because the load
        // callback touches mainLayout, emptyTipView and the title bar's right item.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apply_bulk_store);

        initTitleBar();

        readIntentExtras();

        initViews();

        showError("");

        onReady();
    }

    @Override
    protected void initViews() {
        typeForm = (TextImageNormalForm) findViewById(R.id.type);
        approvalStepForm = (TextImageNormalForm) findViewById(R.id.tfv_approval_step);
        reasonEditText = (EditText) findViewById(R.id.et_workflow_reason);

        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        // The form stays invisible until showForm runs after a successful load, so a failed load
        // shows only the retry tip.
        mainLayout.setVisibility(View.INVISIBLE);
        emptyTipView = (TextView) findViewById(R.id.empty_bg_tip);

        emptyTipView.setVisibility(View.INVISIBLE);

        // Tapping the tip retries the load: the tip is hidden first and onReady runs again 100 ms
        // later on the main handler.
        emptyTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyTipView.setVisibility(View.INVISIBLE);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onReady();
                    }
                }, 100);
            }
        });
    }

    protected void initTitleBar() {

        // Left item cancels through onClickTitleLeftTv; the right "finish" item starts submission.
        titleBar = TitleBar.create(this, this, this, this, R.string.privilege_apply, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.view_title_left:
                        onClickTitleLeftTv(view);
                        break;
                    case R.id.view_title_right:
                        ApplyStorePrivilegeActivity.this.submitWorkflow();
                        break;
                    default:
                        break;
                }
            }
        }, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);

        // Finish is hidden until showForm reveals it, so submitWorkflow cannot run before
        // processData has been loaded.
        titleBar.hideRightItem(0);
    }


    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        // A reason that is empty after trimming closes the screen at once; any typed text first
        // asks the user to confirm discarding it.
        if (TextUtils.isEmpty(reasonEditText.getText().toString().trim())) {
            finish();
        } else {
            MoaAlertDialog.Builder b = new MoaAlertDialog.Builder(ApplyStorePrivilegeActivity.this);
            b.setMessage(getString(R.string.cancel_apply));
            b.setPositiveText(getString(R.string.yes));
            b.setNegativeText(getString(R.string.no));
            b.setPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // "Yes" closes the activity and dismisses the dialog; "No" only dismisses it.
                    ApplyStorePrivilegeActivity.this.finish();
                    b.dismiss();
                }
            });
            b.setNegativeListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    b.dismiss();
                }
            });
            alertDialog4 = b.create();
            b.show();
        }
    }

    @Override
    protected void configureRequest(HttpAsyncThread.Builder builder) {
        // Request parameters come from requestData; permType is sent as a fixed string and the
        // request uses GET.
        builder.addParam("processDefineId", requestData.processDefineId);
        builder.addParam("processId", requestData.processId);
        builder.addParam("isNeedExtInfo", requestData.isNeedExtInfo);
        builder.addParam("permType", "-29");
        builder.setMethod(HttpAsyncThread.HttpMethod.GET);
    }

    @Override
    protected void onReady() {

        requestWithCallback(new ContentRunnable() {
            @Override
            public void display(String content) {
                AppLogger.info(getClass().getSimpleName(), "load process data, data is\n" + content);
                onRefresh();
                // An empty reply shows the retry tip and leaves the form hidden.
                if (TextUtils.isEmpty(content)) {
                    emptyTipView.setVisibility(View.VISIBLE);
                } else {

                    if (!TextUtils.isEmpty(content)) {

                        try {
                            JsonElement rootElement = (new JsonParser()).parse(content);
                            processData = rootElement.getAsJsonObject();
                            // addApproval is optional; when absent, approvalMode keeps whatever
                            // value it already had.
                            if (processData.has("addApproval")) {
                                approvalMode = processData.get("addApproval").getAsInt();
                            }
                            // A missing "success" key makes get return null, so getAsBoolean
                            // throws; the catch below then shows the retry tip like any other
                            // parse failure.
                            if (processData.get("success").getAsBoolean()) { // 请求数据成功
                                fillFormFromData();
                                showForm();
                            } else {
                                VerifyToast.makeText(ApplyStorePrivilegeActivity.this, processData.get("msg").getAsString()).show();
                                emptyTipView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            emptyTipView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyTipView.setVisibility(View.VISIBLE);
                    }
                    // Focus moves to the approval step 200 ms later, on both the success and the
                    // failure path of a non-empty reply.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            approvalStepForm.requestFocus();
                        }
                    }, 200);

                }
            }
        }, true);

    }


    protected void fillFormFromData() {
        if (processData != null) {
            JsonArray jsonArray = null;
            JsonObject root = null;
            JsonObject isNeedAssignNext = null;
            // All three lookups share one try, so the first missing key leaves the later variables
            // null. For example, a reply without "view" also skips reading "data" and
            // "isNeedAssignNext".
            try {
                jsonArray = processData.get("view").getAsJsonArray();
                root = processData.get("data").getAsJsonObject();
                isNeedAssignNext = processData.get("isNeedAssignNext").getAsJsonObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNeedAssignNext != null) {
                try {
                    // The next task name is shown in the approval step row; if it is missing, the
                    // exception is only logged.
                    String nextTaskName = isNeedAssignNext.get("nextTaskName").getAsString();
                    approvalStepForm.setValue(nextTaskName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (jsonArray != null && root != null) {
                int count = jsonArray.size();

                // Each entry is parsed in its own try, so one malformed entry does not stop the
                // rest from being read.
                for (int i = 0; i < count; i++) {
                    try {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        if (jsonObject != null) {
                            if ("reason".equals(jsonObject.get("id").getAsString())) {
                                // The entry's itemId names the key inside "data" that holds the
                                // reason; a missing or JSON-null itemId becomes the key "".
                                // Example: {"id":"reason","itemId":"f1"} with data {"f1":"need
                                // access"} puts "need access" into the reason field.
                                Object reasonJson = jsonObject.get("itemId") == null || jsonObject.get("itemId").isJsonNull() ? null : jsonObject.get("itemId").getAsString();
                                if (reasonJson == null) {
                                    reasonJson = "";
                                }
                                String key = String.valueOf(reasonJson);
                                String value = root.get(key).getAsString();
                                reasonEditText.setText(value);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }


    public void showForm() {
        // A draft reason, when a draft is present, replaces the reason loaded from the server,
        // because this runs after fillFormFromData.
        if (draftEntity != null) {
            // 原因
            reasonEditText.setText(draftEntity.reason);
        }
        mainLayout.setVisibility(View.VISIBLE);
        // Revealing finish here is what allows submission to start.
        titleBar.showRightItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void submitWorkflow() {
        // canSubmit fills both parameter objects and validates the reason; the network check comes
        // only after it succeeds. The request is sent only when both pass.
        if (canSubmit()) {
            if (!NetChangeReciver.isNetworkAvailable()) {
                showCenterToastById(R.string.workflow_network_failed_msg);
            } else {
                WorkflowHttpSender.getInstance().sendJsonRequest(requestParams, submitParams, httpCallback);
            }
        }
    }

    @Override
    protected boolean canSubmit() {
        // Without an intent nothing is filled and submission stops.
        Intent intent = getIntent();
        if (intent == null)
            return false;
        if (intent.hasExtra("extra_workflow_type_id")) {
            // Ids are added only when the intent carried the matching extra; reqId is always set
            // from requestTime.
            requestParams.addProperty("processDefineId", requestData.processDefineId);
        }
        if (intent.hasExtra("extra_workflow_process_id")) {
            requestParams.addProperty("processId", requestData.processId);
        }
        // The parameter objects live across calls, and Gson's addProperty replaces an existing
        // key, so pressing finish again overwrites these values instead of duplicating them.
        requestParams.addProperty("reqId", requestTime);

        if (!TextUtils.isEmpty(requestData.taskInstId)) {
            requestParams.addProperty("taskInstId", requestData.taskInstId);

        }

        if (processData != null) {
            // When the server asked for the next assignee, nextTaskID, nextExecutorName and
            // nextExecutorID must all be present as strings. For example, name "Li" with id "u7"
            // submits assignUserID as {"text":"Li","value":"u7"}, and nextTaskID is sent as both
            // nextTaskID and assignTaskID.
            JsonObject isNeedAssignNext = processData.getAsJsonObject("isNeedAssignNext");
            if (isNeedAssignNext != null) {
                String nextTaskID = isNeedAssignNext.get("nextTaskID").getAsString();
                submitParams.addProperty("nextTaskID", nextTaskID);

                String nextExecutorName = isNeedAssignNext.get("nextExecutorName").getAsString();
                String nextExecutorID = isNeedAssignNext.get("nextExecutorID").getAsString();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("text", nextExecutorName);
                jsonObject.addProperty("value", nextExecutorID);
                submitParams.add("assignUserID", jsonObject);
                submitParams.addProperty("assignTaskID", nextTaskID);
                String reason = reasonEditText.getText().toString().trim();
                submitParams.addProperty("reason", reason);
            }
        }

        // The view list decides which submit keys carry the reason and the permission type.
        JsonArray arrayJson = processData.get("view").getAsJsonArray();
        if (arrayJson != null) {
            int count = arrayJson.size();
            for (int i = 0; i < count; i++) {
                JsonObject jsonObject = arrayJson.get(i).getAsJsonObject();
                if ("reason".equals(jsonObject.get("id").getAsString())) {
                    String reason = reasonEditText.getText().toString().trim();
                    // An empty reason shows a prompt and returns false. Keys already added above
                    // stay in the parameter objects.
                    if (TextUtils.isEmpty(reason)) {
                        showCenterToastById(R.string.please_input_apply_reason);
                        return false;
                    }
                    // The reason is submitted under the entry's itemId, or under "" when the
                    // itemId is missing or JSON null.
                    String key = jsonObject == null || jsonObject.get("itemId") == null || jsonObject.get("itemId").isJsonNull() ? "" : jsonObject.get("itemId").getAsString();
                    submitParams.addProperty(key, reason);
                }
                if ("permType".equals(jsonObject.get("id").getAsString())) {
                    // The permission-type field is submitted as the object {"type": 8} under its
                    // own itemId key.
                    String key = jsonObject == null || jsonObject.get("itemId") == null || jsonObject.get("itemId").isJsonNull() ? "" : jsonObject.get("itemId").getAsString();
                    JsonObject permType = new JsonObject();
                    permType.addProperty("type", 8);
                    submitParams.add(key, permType);
                }
            }
        }

        // True only when the intent exists and every reason entry in the view list had non-empty
        // text.
        return true;
    }

}
