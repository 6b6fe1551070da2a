/*
 * Edits the approval step of an existing expense workflow (creator, approvers and cashier) and
 * then either returns the edited step to the caller or submits it to the workflow server. onCreate
 * reads the intent extras, builds the views and copies stepVo onto the screen. In modify mode,
 * submitting validates the step and opens an agree dialog for a remark, and the result goes back
 * either at once or after a signature image is saved. Otherwise the process view is loaded,
 * fillStartProcessRequest fills requestParams and extraParams from processData and stepVo, and
 * submitCallback handles the server reply. stepVo, cashier and processData are shared across these
 * steps.
 */
package com.garsadex.pocket.expenses.activity.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.moa.MOA_JNI;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.expenses.activity.ExpensesStepUseOthersActivity;
import com.garsadex.pocket.expenses.service.ApprovalService;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.expenses.wedgit.FootView;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.DualContentDialogBuilder;
import com.garsadex.pocket.sangforwidget.toast.SignToast;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.workflow.activity.approval.SignaturePadActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.request.ProcessOperationRequest;
import com.garsadex.pocket.workflow.entity.response.StartProcessResp;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.pocket.workflow.widget.SignaturePadView;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class WorkFlowEditExpensesAddStepActivity extends BaseExpensesAddStepActivity {

    /**
     * Step as it was before editing, read from the "old_data" extra; hasStepChanged compares the
     * screen against it, and a null value counts as changed.
     */
    private ApprovalStepVo oldStepVo;

    /**
     * Step being edited. onSubmit replaces it with a snapshot from the screen, and
     * onActivityResult replaces it with the step picked in the use-others screen.
     */
    private ApprovalStepVo stepVo;

    private FootView useOtherView;

    /**
     * Written on the background thread in loadContact and read on the UI thread in applyContact;
     * it stays false if the lookup throws before setting it.
     */
    private boolean useOtherVisible;

    /**
     * When true, confirming the agree dialog opens the signature pad instead of returning the
     * result directly.
     */
    private boolean signFlag = false;

    private String processId;

    private String taskId;

    /**
     * Response of loadProcessDefinition. It is set just before startProcess and read by
     * fillStartProcessRequest and by the submit callback to open the finish screen.
     */
    protected JsonObject processData;

    /**
     * Top-level body of the start-process request. It is created once and filled by
     * fillStartProcessRequest, so a repeated submit overwrites the same keys instead of adding new
     * ones.
     */
    protected JsonObject requestParams = new JsonObject();

    /**
     * Extra form data sent with requestParams: the next-task assignment and one JSON string per
     * "reimburse" view entry, keyed by its itemId.
     */
    protected JsonObject extraParams = new JsonObject();

    /**
     * Its fields are reused as carriers: taskId is sent as processDefineId, status as
     * isNeedExtInfo, and remark holds the task id sent as taskInstId.
     */
    protected ProcessOperationRequest processRequest = new ProcessOperationRequest();

    /**
     * Fixed when the activity object is constructed and sent as reqId, so every submit from the
     * same instance carries the same value.
     */
    protected long requestId = System.currentTimeMillis();

    /**
     * Modify mode turns the use_other footer into a "save and agree" button, hides the title bar's
     * right item and makes onSubmit take the agree-dialog path instead of starting the process.
     */
    private boolean modifyStepFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_expenses_step);

        // readIntentExtras may call finish on bad extras; the return below keeps initViews and
        // fillStepData from running with a null stepVo.
        readIntentExtras();
        if (isFinishing()) {
            return;
        }
        initViews();

        initTitleBar();
        fillStepData();
        // In modify mode initViews has already shown the footer as the submit button, so the
        // background visibility check would only hide or repurpose it.
        if (!modifyStepFlag) {
            checkUseOtherVisibility();
        }
    }

    /**
     * Looks up the admin contact and the workmate-approval flag off the UI thread, then shows the
     * use-others footer only when the flag is true. The contact itself does not affect the
     * visibility.
     */
    private void checkUseOtherVisibility() {
        new BackgroundTask<Object, Object, Contact>() {
            @Override
            protected Contact doInBackground(Object... params) {
                return loadContact(params);
            }

            @Override
            protected void onPostExecute(Contact c) {
                applyContact(c);
            }

            protected Contact loadContact(Object... params) {
                ContactDaoImpl contactDaoImpl = new ContactDaoImpl();
                Contact c;
                try {
                    c = contactDaoImpl.findAdmin();
                    useOtherVisible = ApprovalService.hasWorkmateApprovalStep();
                } catch (Exception e) {
                    e.printStackTrace();
                    c = null;
                }
                return c;
            }

            protected void applyContact(Contact c) {
                // The task can end after the user has left the screen; touching views then is
                // skipped.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                useOtherView.setVisibility(useOtherVisible ? View.VISIBLE : View.GONE);
            }

        }.execute();
    }

    @Override
    protected void initViews() {
        super.initViews();
        useOtherView = (FootView) findViewById(R.id.use_other);
        useOtherView.setBackgroundColor(getResources().getColor(R.color.color_f8f8f8));
        useOtherView.setValueColor(R.color.color_576b95);
        useOtherView.setOnClickListener(this);
        // Restyles the footer as a filled green button labelled save_and_agree with white text and
        // no divider; onClick routes its taps to onSubmit.
        if (modifyStepFlag) {
            useOtherView.setVisibility(View.VISIBLE);
            useOtherView.setValue(getString(R.string.save_and_agree));
            useOtherView.setValueColor("#FFFFFF");
            useOtherView.setValueSize(getResources().getDimensionPixelSize(
                    R.dimen.public_form_btn_text_size));
            useOtherView.setBg(R.drawable.selector_public_button_fill_green_nocorner);
            useOtherView.hideLine();
        }
    }

    public void readIntentExtras() {
        try {
            // Any exception while reading extras, including a process id that cannot be parsed,
            // lands in the catch block and closes the activity.
            this.oldStepVo = (ApprovalStepVo) getIntent().getParcelableExtra("old_data");
            this.stepVo = (ApprovalStepVo) getIntent().getParcelableExtra("data");
            signFlag = getIntent().getBooleanExtra("data_sign_flag", false);
            this.processId = getIntent().getStringExtra(
                    "extra_workflow_process_id");
            this.taskId = getIntent().getStringExtra("extra_workflow_task_id");
            modifyStepFlag = getIntent().getBooleanExtra("modify_step_flag", false);
            // A fixed value is sent as processDefineId by loadProcessDefinition and
            // fillStartProcessRequest.
            processRequest.taskId = Long.parseLong("-20");
            // Long.parseLong throws NumberFormatException for a missing or non-numeric process id,
            // so such an intent finishes the activity through the catch block.
            processRequest.processId = Long.parseLong(processId);
            // The task id is kept in remark so fillStartProcessRequest can send it as taskInstId
            // only when it is not empty.
            processRequest.remark = taskId;
            processRequest.status = 1;

            // finish() does not stop onCreate, so onCreate checks isFinishing after
            // readIntentExtras.
            if (stepVo == null) {
                finish();
                AppLogger.info("BaseExpensesAddStepActivity", "vo is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void initTitleBar() {
        // Cancel sits on the left and finish on the right; in modify mode the right item is
        // hidden, so the footer button takes its place as the submit control.
        TitleBar titlebar = TitleBar.create(this, this, this, this,
                R.string.modify_approval_step, this, TextView.class, R.string.cancel,
                TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        if (modifyStepFlag) {
            titlebar.hideRightItem(0);
        }

    }

    /**
     * Copies stepVo onto the screen. The member list gets exactly one entry, the creator or, when
     * that is null, the reimbursement person, and the member form stays hidden because the creator
     * is not editable here.
     */
    public void fillStepData() {
        cashier = stepVo.cashier;
        members.clear();
        members.add(stepVo.createBy != null ? stepVo.createBy : stepVo.reimPerson);
        memberForm.setVisibility(View.GONE);
        if (cashier != null) {
            setCashier(cashier);
        } else {
            // Without a cashier the field shows a "required" hint instead of a value, and
            // validateStep later rejects the step.
            cashierForm.setValueHint(getString(R.string.request));
        }
        // The approvers are copied into a new list, so changes made through replaceApprovers do
        // not alter stepVo.approvers directly.
        ArrayList<Contact> list = new ArrayList<Contact>();
        if (CollectionUtils.isNotEmpty(stepVo.approvers)) {
            list.addAll(stepVo.approvers);
        }
        replaceApprovers(list);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The same footer either submits (modify mode) or opens the use-others picker with request
        // code 1000, whose result onActivityResult handles.
        if (view.getId() == R.id.use_other) {
            if (modifyStepFlag) {
                onSubmit();
            } else {
                Intent intent = new Intent(this, ExpensesStepUseOthersActivity.class);
                startActivityForResult(intent, 1000);
            }

        }
    }

    @Override
    public void onCancel() {
        // With no cashier and no row in the step list there is nothing to lose, so the activity
        // closes without asking.
        if (cashier == null && !(stepAdapter.getContacts().size() > 0)) {
            finish();
        } else if (hasStepChanged()) {
            showExitDialog(getString(R.string.cancel_new2));
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    /**
     * Checks approvers before cashier and shows one toast per call; a step with neither shows only
     * pl_add_approval.
     */
    public boolean validateStep() {
        if (stepVo == null || stepVo.approvers == null || stepVo.approvers.size() == 0) {
            showCenterToastById(R.string.pl_add_approval);
            return false;
        }
        if (stepVo == null || stepVo.cashier == null) {
            showCenterToastById(R.string.pl_select_cashier);
            return false;
        }
        return true;
    }

    @Override
    public void onSubmit() {
        // Without a process id there is nothing to submit to, so the screen just closes.
        if (TextUtils.isEmpty(processId)) {
            finish();
            return;
        }
        // The snapshot is taken before either path, so validation, the agree dialog and the
        // request all use the current on-screen choices.
        stepVo = buildStepFromScreen();

        if (modifyStepFlag) {
            // 调整步骤前,加上同意流程提示
            if (validateStep()) {
                showAgreeDialog(getResources().getString(R.string.workflow_agree_title),
                        getResources().getString(R.string.workflow_apply_reason_agree_hint));
            }
        } else {
            // Non-modify path: the process view is fetched first, because fillStartProcessRequest
            // needs its "view" and "isNeedAssignNext" data to build the request.
            showProgress(R.string.commiting);

            loadProcessDefinition(WorkFlowEditExpensesAddStepActivity.this, processRequest,
                    new LoadCallback<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject resp) {
                            processData = resp;
                            startProcess();
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            // onRefresh runs on every failure path before the failure toast, here
                            // and in startProcess.
                            onRefresh();
                            showCenterToastById(R.string.action_fail);
                        }
                    });
        }
    }

    /**
     * Reports a change when creator, cashier or approver list differ from oldStepVo. A null
     * creator or cashier on screen also counts as changed: old cashier null and screen cashier
     * null still gives true.
     */
    private boolean hasStepChanged() {
        ApprovalStepVo s = buildStepFromScreen();

        // 如果oldstep为空,则视为已修改
        if (oldStepVo == null || s == null) {
            return true;
        }

        return (s.createBy == null || !s.createBy.equals(oldStepVo.createBy) || s.cashier == null
                || !s.cashier.equals(oldStepVo.cashier) || !CollectionUtils.isSame(s.approvers, oldStepVo.approvers));
    }

    /**
     * Sends a GET to the process view URL with processDefineId, processId, isNeedExtInfo and a
     * fixed permType. processId is read from the field processRequest, which is the same object
     * onSubmit passes in. Results reach the callback on the UI thread.
     */
    public void loadProcessDefinition(final BaseFragmentActivity activity,
            ProcessOperationRequest processOperationRequest,
            final LoadCallback<JsonObject> callback) {
        final HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setUrl(WorkflowUrls.loadProcessViewUrl());
        builder.addParam("processDefineId", processOperationRequest.taskId);
        builder.addParam("processId", processRequest.processId);
        builder.addParam("isNeedExtInfo", processOperationRequest.status);
        builder.addParam("permType", "20");
        builder.setMethod(HttpAsyncThread.HttpMethod.GET);
        final HttpAsyncThread.HttpCallback httpCallback = new HttpAsyncThread.HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(final String response) {
                AppLogger.info(getClass().getSimpleName(), "load process data, data is\n"
                        + response);
                // When the activity is finishing or destroyed, the callback is never called.
                if (activity != null && !activity.isFinishing() && !activity.isActivityDestroyed()) {
                    if (TextUtils.isEmpty(response)) {
                        // An empty response reports the error on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(-1, "");
                            }
                        });
                        return;
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(response)) {
                                    try {
                                        JsonParser jsonParser = new JsonParser();
                                        // {"success":true,...} goes to onSuccess as the whole
                                        // object; {"success":false,"msg":"x"} gives
                                        // onError(-1,"x"). Non-JSON text or a missing success
                                        // field throws and gives onError(-1,"").
                                        JsonObject result = jsonParser.parse(response)
                                                .getAsJsonObject();
                                        boolean success = result.get("success").getAsBoolean();
                                        if (success) {
                                            callback.onSuccess(result);
                                        } else {
                                            callback.onError(-1, result.get("msg").getAsString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        callback.onError(-1, "");
                                    }
                                }
                            }
                        });
                    }
                }
            }
        };

        builder.setCallback(httpCallback);
        builder.start();
    }

    /**
     * fillStartProcessRequest shows its own toast when it returns false, so only onRefresh is
     * needed here. The network check runs after the request is built, and submitCallback handles
     * the reply.
     */
    protected void startProcess() {
        boolean hasItem = fillStartProcessRequest();
        if (!hasItem) {
            onRefresh();
            return;
        }
        if (!NetChangeReciver.isNetworkAvailable()) {
            onRefresh();
            showCenterToastById(R.string.workflow_network_failed_msg);
            return;
        }
        WorkflowHttpSender.getInstance().sendJsonRequest(requestParams, extraParams, submitCallback);
    }

    /**
     * The sender may call back off the UI thread, so both methods post their view work to the UI
     * thread.
     */
    private HttpAsyncThread.HttpCallback submitCallback = new HttpAsyncThread.HttpCallback() {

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
                            StartProcessResp resp = gson.fromJson(response, StartProcessResp.class);
                            // On success the task list is synced and the apply-finish screen opens
                            // with the new task and process instance ids. The activity finishes
                            // only when processData is set.
                            if (resp != null && resp.success) {
                                onRefresh();
                                ApprovalService.syncTask.sync((Callback) null);
                                if (processData != null) {
                                    // A missing defineOrgin field throws inside the try, so the
                                    // catch block shows action_fail even though the refresh and
                                    // sync have already run.
                                    String defineOrigin = "" + processData.get("defineOrgin").getAsString();
                                    AppRouter.WorkflowIntents.startApplyFinish(
                                            WorkFlowEditExpensesAddStepActivity.this,
                                            resp.data.taskInstID, resp.data.processInstID,
                                            defineOrigin);
                                    finish();
                                }
                            } else if (resp != null && !resp.success) {
                                // A failed reply with a message shows the server's msg in the
                                // loading view; an unparsable or empty reply shows action_fail.
                                updateLoadingMessage(resp.msg);
                            } else {
                                showLoadingResource(R.string.action_fail);
                            }
                        } catch (Exception e) {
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

    /**
     * Fills requestParams with ids, then extraParams with the optional next-task assignment and
     * one entry per view item. Any view item whose id is not "reimburse" aborts the whole request
     * with action_fail.
     */
    private boolean fillStartProcessRequest() {
        if (getIntent() == null) {
            return false;
        }
        requestParams.addProperty("processDefineId", processRequest.taskId);
        requestParams.addProperty("processId", processRequest.processId);
        requestParams.addProperty("reqId", requestId);
        if (!TextUtils.isEmpty(processRequest.remark)) {
            requestParams.addProperty("taskInstId", processRequest.remark);
        }

        if (processData != null) {
            // When the server asks for the next assignee, the suggested task and executor are sent
            // back as nextTaskID, assignTaskID and an assignUserID object of the form {text: name,
            // value: id}.
            JsonObject next = processData.getAsJsonObject("isNeedAssignNext");
            if (next != null) {
                String id = next.get("nextTaskID").getAsString();
                extraParams.addProperty("nextTaskID", id);
                String nextExecutorName = next.get("nextExecutorName").getAsString();
                String nextExecutorID = next.get("nextExecutorID").getAsString();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("text", nextExecutorName);
                jsonObject.addProperty("value", nextExecutorID);
                extraParams.add("assignUserID", jsonObject);
                extraParams.addProperty("assignTaskID", id);
            }
        }
        // processData is set by the load callback before startProcess runs, which is the only
        // place that calls this method.
        JsonArray viewArray = processData.get("view").getAsJsonArray();
        if (viewArray != null) {
            int size = viewArray.size();
            for (int i = 0; i < size; i++) {
                JsonObject fieldJson = viewArray.get(i).getAsJsonObject();
                String viewType = fieldJson.get("id").getAsString();
                if ("reimburse".equals(viewType)) {
                    // These checks repeat validateStep's rules, because the non-modify path in
                    // onSubmit never calls validateStep.
                    if (stepVo == null) {
                        showCenterToastById(R.string.action_fail);
                        return false;
                    }
                    if (stepVo.approvers == null || stepVo.approvers.size() == 0) {
                        showCenterToastById(R.string.pl_add_approval);
                        return false;
                    }
                    if (stepVo.cashier == null) {
                        showCenterToastById(R.string.pl_select_cashier);
                        return false;
                    }
                    // The key is the plain itemId text (an id of abc gives the key "abc"), and a
                    // missing or null itemId gives "".
                    String itemId = fieldJson == null || fieldJson.get("itemId") == null
                            || fieldJson.get("itemId").isJsonNull() ? "" : fieldJson.get("itemId").getAsString();

                    // The reimbursing person defaults to the current user and is replaced by the
                    // step creator's server id when a creator is set.
                    long reimPid = MoaApplication.getInstance2().getCurrentUserId();
                    if (stepVo.createBy != null) {
                        reimPid = stepVo.createBy.serverId;
                    }
                    long cashier = stepVo.cashier.serverId;
                    ArrayList<Long> approve = new ArrayList<Long>();
                    Gson gson = new Gson();
                    for (int i1 = 0; i1 < stepVo.approvers.size(); i1++) {
                        approve.add(stepVo.approvers.get(i1).serverId);
                    }
                    // With creator 3, approvers 5 and 7 and cashier 9, the value stored under
                    // itemId is the Gson text of {"reimPid":3,"approve":[5,7],"cashier":9}, with
                    // keys in HashMap order.
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("reimPid", reimPid);
                    map.put("approve", approve);
                    map.put("cashier", cashier);
                    extraParams.addProperty(itemId, gson.toJson(map));
                } else {
                    showCenterToastById(R.string.action_fail);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds a fresh step from the screen: serverId and creator come from stepVo, because the
     * creator is not editable, and cashier and approvers come from the current selections.
     */
    private ApprovalStepVo buildStepFromScreen() {
        ApprovalStepVo approvalStepVo = new ApprovalStepVo();
        if (stepVo != null) {
            approvalStepVo.serverId = stepVo.serverId;
        }

        approvalStepVo.createBy = stepVo.createBy;

        approvalStepVo.cashier = cashier;
        approvalStepVo.approvers = getApprovers();

        return approvalStepVo;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or an empty result leaves the current step untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 1000:
                // The picked step arrives under the "MyExpensesStepActivity" key; its creator is
                // set to the current user and the screen is refilled from it.
                stepVo = (ApprovalStepVo) data.getParcelableExtra("MyExpensesStepActivity");
                stepVo.createBy = MoaApplication.getInstance2().getCurrentContact();
                fillStepData();
                break;
            default:
                break;
        }
    }

    /**
     * Collects a four-line agree remark. Confirming without signFlag returns the step and trimmed
     * remark as RESULT_OK; with signFlag the signature pad opens instead. The click listener is
     * attached after show and still takes effect because taps come later.
     */
    private void showAgreeDialog(String title, String hint) {
        final DualContentDialogBuilder dialog = new DualContentDialogBuilder(
                WorkFlowEditExpensesAddStepActivity.this, false).finishSelf();
        dialog.getTitlePart().setTitle(title);
        dialog.getContentPart().setMinLines(4);
        dialog.getContentPart().setMaxLines(4);
        dialog.getContentPart().setHint(hint);
        dialog.show();
        dialog.getButtonPart().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String content = dialog.getContentPart().getEditText().getEditableText().toString().trim();
                dialog.dismiss();
                if (!signFlag) {
                    Intent intent = new Intent();
                    intent.putExtra("data", stepVo);
                    intent.putExtra("data_content", content);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showSignaturePad(content, stepVo);
                }
            }
        });
        dialog.getButtonPart().setNegativeVisible(true);
    }

    /**
     * True only after onSigned and until the next start, clear or successful save; the confirm
     * button refuses to save without it.
     */
    private boolean signed = false;
    private SignaturePadView signaturePadView;
    private RelativeLayout signaturePadLayout;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton clearButton;

    /**
     * Shows the signature pad overlay on this screen with an animation. The left button hides it,
     * the clear button wipes it, and the right button saves the drawing as a JPEG on a background
     * task before returning the result.
     */
    private void showSignaturePad(final String content, final ApprovalStepVo step) {
        // 签名动画
        Animation signaturePadAnimation = AnimationUtils.loadAnimation(this,
                R.anim.animation_signature);
        signaturePadView = (SignaturePadView) findViewById(R.id.signature_pad_view);
        signaturePadLayout = (RelativeLayout) findViewById(R.id.signature_pad_layout);
        leftButton = (ImageButton) findViewById(R.id.ibtn_left);
        rightButton = (ImageButton) findViewById(R.id.ibtn_right);
        clearButton = (ImageButton) findViewById(R.id.ibtn_clear);
        signaturePadLayout.setVisibility(View.VISIBLE);

        signaturePadView.setOnSignedListener(new SignaturePadView.OnSignatureListener() {
            @Override
            public void onStartSigning() {
                signed = false;
            }

            @Override
            public void onSigned() {
                // The confirm and clear buttons are enabled only once a stroke finishes; onClear
                // disables only the clear button, so the signed flag still guards confirm.
                rightButton.setEnabled(true);
                clearButton.setEnabled(true);
                signed = true;
            }

            @Override
            public void onClear() {
                clearButton.setEnabled(false);
                signed = false;
            }
        });
        // The pad is wiped each time it opens, so a signature from an earlier attempt is never
        // reused.
        signaturePadView.clear();
        signaturePadLayout.startAnimation(signaturePadAnimation);

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                signaturePadView.clear();
                if (signaturePadLayout != null) {
                    signaturePadLayout.setVisibility(View.GONE);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!signed) {
                    SignToast.showResource(WorkFlowEditExpensesAddStepActivity.this, R.string.workflow_not_sign_hint);
                    return;
                }
                new BackgroundTask2<Void, Void, File>() {
                    @Override
                    protected void onPreExecute() {
                        showError("");
                    }

                    @Override
                    protected File doInBackground(Void... params) {
                        File signFile = null;
                        try {
                            Bitmap mBitmap = signaturePadView.getSignatureBitmap();
                            // The same temp file path is reused for every signature and
                            // overwritten by saveBitmapAsJpeg.
                            String dirPath = StoragePaths.TEMP_DIR + File.separator + "temp_sign_img.jpg";
                            signFile = new File(dirPath);
                            // If a directory sits at the file path, deleting it is tried so a file
                            // can be created there.
                            if (signFile.exists() && signFile.isDirectory()) {
                                signFile.delete();
                                signFile = new File(dirPath);
                            }
                            if (!signFile.exists()) {
                                signFile.getParentFile().mkdirs();
                                signFile.createNewFile();
                            }
                            SignaturePadActivity.saveBitmapAsJpeg(mBitmap, signFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure to write the image yields null, which onPostExecute
                            // reports with create_sign_image_fail.
                            signFile = null;
                        }
                        return signFile;
                    }

                    @Override
                    protected void onPostExecute(File result) {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        // The pad is cleared and hidden whether or not saving worked, so a failed
                        // save needs a fresh signature.
                        onRefresh();
                        if (signaturePadLayout != null) {
                            signaturePadView.clear();
                            signed = false;
                            signaturePadLayout.setVisibility(View.GONE);
                        }
                        if (result != null) {
                            returnSignatureResult(result, content, step);
                        } else {
                            showToastById(R.string.create_sign_image_fail);
                        }
                    }
                }.execute();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                signaturePadView.clear();
                signed = false;
            }
        });
    }

    /**
     * 返回签名的结果
     */
    private void returnSignatureResult(File file, String content, ApprovalStepVo step) {
        // Puts the signature into an UploadInfo: the JNI hash of the file is the key, and the
        // bounds-only decode gives width and height without loading pixels. The same values go
        // into a JSON string with flag 1, and the step, remark, upload info, JSON and file path
        // are returned as RESULT_OK.
        MOA_JNI moaJni = new MOA_JNI();
        String key = moaJni.getFileHash(file.getAbsolutePath());
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapUtils.decodeFile(file.getAbsolutePath(), opt);
        UploadInfo info = new UploadInfo();
        info.key = key;
        info.path = file.getAbsolutePath();
        info.width = opt.outWidth;
        info.height = opt.outHeight;
        info.size = file.length();
        info.reportType = 1;

        // 设置新增的参数
        JsonObject jo = new JsonObject();
        jo.addProperty("fileKey", "" + info.key);
        jo.addProperty("size", info.size);
        jo.addProperty("width", info.width);
        jo.addProperty("height", info.height);
        jo.addProperty("flag", 1);
        AppLogger.info("BaseExpensesAddStepActivity", jo.toString());
        // 返回数据
        Intent intent = new Intent();
        intent.putExtra("data", stepVo);
        intent.putExtra("data_content", content);
        intent.putExtra(SignaturePadActivity.EXTRA_UPLOAD_INFO, info);
        intent.putExtra(SignaturePadActivity.EXTRA_JSON_INFO, jo.toString());
        intent.putExtra(SignaturePadActivity.EXTRA_FILEPATH, file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

}
