/*
 * Runs a screen for filing a department and position change as a workflow request. onCreate copies
 * the launch intent's ids into request, starts a GET for the process view, and takes the current
 * contact's post and department as defaults. A successful response is parsed into jsonData;
 * fillViewData then fills the form from its labelled "view" entries and "data" values, and
 * showForm reveals the layout and the finish button. The department chooser sends its pick back
 * through onNewIntent and the application's shared pending-group list. submit runs collectData to
 * check the input and build baseParams and formData, sends them, and submitCallback opens the
 * finish screen when the server reports success.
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
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.draft.service.DraftUtils;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.request.ProcessOperationRequest;
import com.garsadex.pocket.workflow.entity.response.StartProcessResp;
import com.garsadex.pocket.workflow.http.WorkflowHttpSender;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;

import org.apache.http.ParseException;

/**
 * Description 部门岗位信息变更申请
 */
public class ApplyModifyDepartPosActivity extends BaseWorkflowActivity implements View.OnClickListener {

    /**
     * Log tag; collectData uses it when it logs the computed change flag.
     */
    public static final String TAG = ApplyModifyDepartPosActivity.class.getSimpleName();

    protected TitleBar titleBar;
    /**
     * The department row opens the chooser through onClick; the approval-step row only shows the
     * next task name taken from the load response.
     */
    protected TextImageNormalForm departmentForm;
    protected TextImageNormalForm approvalStepForm;
    protected TextEditableForm positionForm;
    protected EditText reasonEdit;

    protected LinearLayout mainLayout;
    protected TextView emptyTip;

    /**
     * When non-null, showForm copies its reason into the reason field.
     */
    protected DraftUtils.DraftEntity draftEntity;
    /**
     * Parsed body of the process-view response. fillViewData and collectData read it, and
     * submitCallback reads its "defineOrgin" value for the finish screen.
     */
    protected JsonObject jsonData;
    protected MoaAlertDialog confirmDialog;


    /**
     * The contact's post, set in onCreate. When no saved data exists, collectData compares the
     * entered position with it.
     */
    protected String post = "";//岗位信息
    /**
     * The contact's department id. It replaces selectedDepartmentId in fillViewData when no saved
     * data exists, and onClick treats any value of 1 or less as no preselection.
     */
    protected long defaultDepartmentId = 1;//初始化默认部门为1
    protected String department = "";

    /**
     * Position name from saved data. fillViewData applies it after post, so it takes precedence on
     * screen.
     */
    protected String positionName = "";
    /**
     * Id of the department to submit. handleChooseResult resets it to 1 when no department is
     * picked, and 1 still passes collectData's "less than 1" check.
     */
    protected long selectedDepartmentId = 1;//初始化默认部门为1
    protected String selectedDepartmentName = "";
    /**
     * Set again on every collectData run and only written to the log.
     */
    protected boolean changed = false; //是否发生变更
    /**
     * Carries the ids read by readIntent: taskId holds the process define id, processId the
     * process id, remark the task instance id, and status the isNeedExtInfo flag.
     */
    protected ProcessOperationRequest request = new ProcessOperationRequest();
    /**
     * Fixed when the activity is created and sent as reqId, so every submit from one screen
     * instance carries the same id.
     */
    protected long requestTime = System.currentTimeMillis();
    private int addApproval;
    private boolean positionChanged = false;
    private boolean departmentChanged = false;
    /**
     * True once the "data" map holds an entry for the position, department or reason field,
     * meaning the form was filled from saved values.
     */
    private boolean hasSavedData = false;//是否是保存过的草稿数据

    /**
     * Handles the submit response. The result is the raw response body, parsed here into
     * StartProcessResp.
     */
    protected HttpAsyncThread.HttpCallback submitCallback = new HttpAsyncThread.HttpCallback() {
        @Override
        public void onStart() {

            showProgress(R.string.commiting);
        }

        @Override
        public void onFinish(String result) {
            AppLogger.info("StartProcessResp", "StartProcessResp=" + result);
            // The response can arrive after the user left, so a finishing or destroyed activity
            // gets no UI updates.
            if (ApplyModifyDepartPosActivity.this.isFinishing() || ApplyModifyDepartPosActivity.this.isActivityDestroyed()) {
                // Activity已经Finish了直接返回
                return;
            }
            if (!TextUtils.isEmpty(result)) {
                try {
                    Gson gson = new Gson();
                    StartProcessResp resp = gson.fromJson(result, StartProcessResp.class);
                    // On success, the finish screen gets the new task and process instance ids
                    // plus the process definition origin. If jsonData is null, the screen stays
                    // open.
                    if (resp != null && resp.success) {
                        onRefresh();
                        if (jsonData != null) {
                            String define = "" + jsonData.get("defineOrgin").getAsString();
                            AppRouter.WorkflowIntents.startApplyFinish(ApplyModifyDepartPosActivity.this, resp.data.taskInstID, resp.data.processInstID, define);
                            ApplyModifyDepartPosActivity.this.finish();
                        }
                    } else if (resp != null && !resp.success) {
                        // The server's own failure message is shown in the loading dialog instead
                        // of the generic failure text.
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
    };
    /**
     * Fields kept across submits. Gson's addProperty replaces a key that already exists, so a
     * second submit overwrites values but keeps keys it no longer writes.
     */
    protected JsonObject baseParams = new JsonObject();
    protected JsonObject formData = new JsonObject();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_apply_modify_depart_pos);
        initTitleBar();
        initViews();
        // readIntent has to run before loadProcessDefine, which sends request's ids as query
        // parameters.
        readIntent();
        showError("");
        loadProcessDefine();
        // fillViewData reads these defaults, so they must be set before the load result is
        // handled. Missing names become empty strings.
        Contact contact = MoaApplication.getInstance2().getCurrentContact();
        if (contact != null) {//获取默认部门和岗位信息 还有部门id
            post = contact.getPost() == null ? "" : contact.getPost();
            department = contact.getDepartment() == null ? "" : contact.getDepartment();
            defaultDepartmentId = contact.getDepartmentId();
            selectedDepartmentName = contact.getDepartment() == null ? "" : contact.getDepartment();
            selectedDepartmentId = contact.getDepartmentId();
        }

    }

    protected void initTitleBar() {
        // Cancel on the left goes through confirmLeave and Finish on the right calls submit. The
        // right item stays hidden until showForm, so nothing can be submitted before the process
        // view has loaded.
        titleBar = TitleBar.create(this, this, this, this, R.string.modify_depart_pos,
                new View.OnClickListener() {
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
        titleBar.hideRightItem(0);
    }

    protected void initViews() {
        departmentForm = (TextImageNormalForm) findViewById(R.id.sfv_department);
        departmentForm.setOnClickListener(this);
        approvalStepForm = (TextImageNormalForm) findViewById(R.id.tfv_approval_step);

        positionForm = (TextEditableForm) findViewById(R.id.efv_position);
        reasonEdit = (EditText) findViewById(R.id.et_workflow_reason);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        // Kept invisible until a load succeeds. A failed load shows emptyTip instead.
        mainLayout.setVisibility(View.INVISIBLE);

        emptyTip = (TextView) findViewById(R.id.empty_bg_tip);
        emptyTip.setVisibility(View.GONE);
        // Tapping the empty tip acts as a retry: it hides the tip and reloads after 100 ms on
        // mainHandler.
        emptyTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyTip.setVisibility(View.GONE);
                showError("");
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadProcessDefine();
                    }
                }, 100);
            }
        });
    }

    /**
     * Reads only extras that are present, so a missing extra leaves the field at the request's own
     * default, not at the getter's fallback of 0.
     */
    protected void readIntent() {
        Intent data = getIntent();
        if (data != null) {
            if (data.hasExtra("extra_workflow_type_id")) {
                Long id = data.getLongExtra("extra_workflow_type_id", 0);
                request.taskId = id;
            }
            if (data.hasExtra("extra_workflow_process_id")) {
                Long id = data.getLongExtra("extra_workflow_process_id", 0);
                request.processId = id;
            }
            if (data.hasExtra("extra_workflow_task_id")) {
                String remark = data.getStringExtra("extra_workflow_task_id");
                request.remark = remark;
            }
            // Set whenever an intent exists and sent as isNeedExtInfo=1 in the load request.
            request.status = 1;
        }
    }


    public void onClickTitleLeftTv(View v) {
        confirmLeave();
    }

    @Override
    public void onBackPressed() {
        confirmLeave();
    }

    /**
     * Leaves at once only if reason, position and department are all blank. After a successful
     * load the department row usually shows the contact's department, so in that case the confirm
     * dialog normally appears.
     */
    private void confirmLeave() {
        if (TextUtils.isEmpty(reasonEdit.getText().toString().trim()) && TextUtils.isEmpty(positionForm.getValueTrim())
                && TextUtils.isEmpty(departmentForm.getValueTrim())) {
            finish();
        } else {
            final MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(this);
            builder.setMessage(ApplyModifyDepartPosActivity.this.getString(R.string.cancel_apply));
            builder.setPositiveText(ApplyModifyDepartPosActivity.this.getString(R.string.yes));
            builder.setNegativeText(ApplyModifyDepartPosActivity.this.getString(R.string.no));
            builder.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes finishes the activity and closes the dialog; No only closes the dialog.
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
            // Kept in a field so onDestroy can dismiss a dialog that is still showing.
            confirmDialog = builder.create();
            builder.show();
        }
    }

    /**
     * Fetches the process view: form field definitions, saved values and next-task info for the
     * define and process ids in request, with permType fixed to "1".
     */
    protected void loadProcessDefine() {
        HttpAsyncThread.Builder httpconBuilder = new HttpAsyncThread.Builder();
        String commitUrl = WorkflowUrls.loadProcessViewUrl();
        httpconBuilder.setUrl(commitUrl);
        httpconBuilder.addParam("processDefineId", request.taskId);
        httpconBuilder.addParam("processId", request.processId);
        httpconBuilder.addParam("isNeedExtInfo", request.status);
        httpconBuilder.addParam("permType", "1");
        httpconBuilder.setMethod(HttpAsyncThread.HttpMethod.GET);
        httpconBuilder.setCallback(new HttpAsyncThread.HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(final String result) {
                // Same guard as submitCallback: the result is dropped once the activity is
                // finishing or destroyed.
                if (ApplyModifyDepartPosActivity.this.isFinishing() || ApplyModifyDepartPosActivity.this.isActivityDestroyed()) {
                    // Activity已经Finish了直接返回
                    return;
                }
                // Views are updated on the UI thread, since onFinish may be called from elsewhere.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        // An empty body, "success" false, or any parse or field error shows the
                        // retry tip and leaves the form hidden.
                        if (TextUtils.isEmpty(result)) {
                            emptyTip.setVisibility(View.VISIBLE);
                        } else {
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    JsonElement element = new JsonParser().parse(result);
                                    jsonData = element.getAsJsonObject();
                                    if (jsonData.has("addApproval")) {//是否增加审批人
                                        // Read before the success check, so it is set even when
                                        // the response reports failure.
                                        addApproval = jsonData.get("addApproval").getAsInt();
                                    }
                                    if (jsonData.get("success").getAsBoolean()) {
                                        fillViewData();
                                        showForm();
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
                            // For any non-empty result, focus moves to the approval-step row after
                            // 200 ms, away from the editable fields.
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
        httpconBuilder.start();
    }


    /**
     * Expects jsonData to hold a "view" array of field definitions (label, itemId), a "data"
     * object keyed by itemId, and an "isNeedAssignNext" object.
     */
    protected void fillViewData() {
        if (jsonData != null) {//处理是否需要填充数据

            JsonArray view = null;
            JsonObject data = null;
            JsonObject nextTaskInfo = null;
            // All three reads share one try. If "view" fails, data and nextTaskInfo stay null; if
            // only "isNeedAssignNext" fails, view and data are still set.
            try {
                view = jsonData.get("view").getAsJsonArray();
                data = jsonData.get("data").getAsJsonObject();
                nextTaskInfo = jsonData.get("isNeedAssignNext").getAsJsonObject();
            } catch (Exception e) {
                e.printStackTrace();
            }

            /*下一节点信息*/
            if (nextTaskInfo != null) {
                try {
                    String nextTaskName = nextTaskInfo.get("nextTaskName").getAsString();
                    //判断是显示部门负责人还是分管领导审批
                    if (ApplyModifyDepartPosActivity.this.getString(R.string.admin_audit_title).equals(nextTaskName)) {
                        approvalStepForm.setValue(ApplyModifyDepartPosActivity.this.getString(R.string.principal_audit_title));
                    } else {
                        approvalStepForm.setValue(nextTaskName);
                    }
                } catch (Exception ea) {
                    ea.printStackTrace();
                }
            }
            if (view != null && data != null) {
                int count = view.size();
                // Entries are matched by comparing their label with localized strings, and each
                // match uses its itemId as the key into "data". A failure in one entry skips only
                // the rest of that entry.
                for (int i = 0; i < count; i++) {
                    try {
                        JsonObject obj = view.get(i).getAsJsonObject();
                        if (obj != null) {
                            if (getString(R.string.apply_position).equals(obj.get("label").getAsString())) {
                                // A missing or JSON-null itemId becomes the empty string key "".
                                Object objIID = obj.get("itemId") == null || obj.get("itemId").isJsonNull() ? null : obj.get("itemId").getAsString();
                                String itemId = String.valueOf(objIID == null ? "" : objIID);
                                JsonParser parser = new JsonParser();
                                if (data.get(itemId) != null) {
                                    hasSavedData = true;
                                }
                                // The saved value is itself a JSON string that must be parsed
                                // again. For example, data
                                // {"7":"{\"name\":\"Clerk\",\"id\":3,\"change\":true}"} shows
                                // "Clerk", stores tag 3 and sets positionChanged to true.
                                JsonObject post = parser.parse(data.get(itemId).getAsString()).getAsJsonObject();
                                String positionStr = post.get("name").getAsString();
                                positionForm.setValue(positionStr);
                                positionForm.setTag(post.get("id").getAsInt());
                                positionName = positionStr;


                                if (post.has("change")) {//岗位是否有变更
                                    positionChanged = post.get("change").getAsBoolean();
                                }
                            }
                            if (getString(R.string.apply_department).equals(obj.get("label").getAsString())) {
                                Object objIID = obj.get("itemId") == null || obj.get("itemId").isJsonNull() ? null : obj.get("itemId").getAsString();
                                String itemId = String.valueOf(objIID == null ? "" : objIID);
                                JsonParser parser = new JsonParser();
                                if (data.get(itemId) != null) {
                                    hasSavedData = true;
                                }
                                // Same nested encoding as the position: name and id become the
                                // selected department, and the optional "change" flag is kept.
                                JsonObject dpt = parser.parse(data.get(itemId).getAsString()).getAsJsonObject();
                                String departmentStr = dpt.get("name").getAsString();
                                int departmentId = dpt.get("id").getAsInt();
                                departmentForm.setValue(departmentStr);
                                selectedDepartmentId = departmentId;
                                selectedDepartmentName = departmentStr;

                                if (dpt.has("change")) {//部门是否有变更
                                    departmentChanged = dpt.get("change").getAsBoolean();
                                }
                            }
                            if (getString(R.string.apply_reason2).equals(obj.get("label").getAsString())) {
                                Object objIID = obj.get("itemId") == null || obj.get("itemId").isJsonNull() ? null : obj.get("itemId").getAsString();
                                String itemId = String.valueOf(objIID == null ? "" : objIID);
                                if (data.get(itemId) != null) {
                                    hasSavedData = true;
                                }
                                // The reason is stored as a plain string, not as nested JSON.
                                String reason = data.get(itemId).getAsString();
                                reasonEdit.setText(reason);
                            }
                        }

                    } catch (Exception ea) {
                        ea.printStackTrace();
                        AppLogger.info("initViewData", "mJsonObjLoadProcess=" + jsonData + " \r\n" + ea.toString());
                    }
                }

            }


            // Order sets precedence: a saved position overrides the contact's post, and the
            // selected department name overrides the contact's department. For example, post
            // "Clerk" with saved name "Analyst" shows "Analyst".
            if (!TextUtils.isEmpty(post)) {//岗位信息
                positionForm.setValue(post);
            }
            if (!TextUtils.isEmpty(positionName)) {//岗位信息
                positionForm.setValue(positionName);
            }
            if (!TextUtils.isEmpty(department)) {//部门信息
                departmentForm.setValue(department);
            }
            if (!TextUtils.isEmpty(selectedDepartmentName)) {
                departmentForm.setValue(selectedDepartmentName);
            }
            // Without saved data, any id read earlier gives way to the contact's department id.
            if (!hasSavedData) {//没有保存过的数据，则部门id就是默认部门id
                selectedDepartmentId = defaultDepartmentId;
            }
        }
    }


    /**
     * Called only after fillViewData on a successful load. It reveals the form and the Finish
     * button hidden in initTitleBar.
     */
    public void showForm() {
        if (draftEntity != null) {
            reasonEdit.setText(draftEntity.reason);
        }
        mainLayout.setVisibility(View.VISIBLE);
        titleBar.showRightItem(0);
    }


    /**
     * Returns false with no intent, or after a toast when a required field is empty. Otherwise it
     * fills baseParams and formData and returns true.
     */
    private boolean collectData() {
        boolean result = false;
        Intent data = getIntent();
        if (data != null) {
            if (data.hasExtra("extra_workflow_type_id")) {//流程定义id
                baseParams.addProperty("processDefineId", request.taskId);
            }
            if (data.hasExtra("extra_workflow_process_id")) {//流程实例id
                baseParams.addProperty("processId", request.processId);
            }
            // reqId is requestTime, fixed for this screen instance.
            baseParams.addProperty("reqId", requestTime);
            if (!TextUtils.isEmpty(request.remark)) {//审批任务id
                baseParams.addProperty("taskInstId", request.remark);
            }

            JsonArray view = null;
            if (jsonData != null) {
                // When next-assignee info exists, the next task id and executor are copied into
                // formData; the executor goes in as {"text": name, "value": id} under
                // assignUserID, and the trimmed reason is added.
                JsonObject assignUser = jsonData.getAsJsonObject("isNeedAssignNext");
                if (assignUser != null) {
                    String nextTaskID = assignUser.get("nextTaskID").getAsString();
                    formData.addProperty("nextTaskID", nextTaskID);
                    String nextExecutorName = assignUser.get("nextExecutorName").getAsString();
                    String nextExecutorID = assignUser.get("nextExecutorID").getAsString();
                    JsonObject objUser = new JsonObject();
                    objUser.addProperty("text", nextExecutorName);
                    objUser.addProperty("value", nextExecutorID);
                    formData.add("assignUserID", objUser);
                    formData.addProperty("assignTaskID", nextTaskID);
                    String reason = reasonEdit.getText().toString().trim();
                    formData.addProperty("reason", reason);
                }
            }
            // The field list comes from the same "view" array fillViewData used, so values are
            // keyed by the same itemIds.
            view = jsonData.get("view").getAsJsonArray();
            if (view != null) {
                String reason = reasonEdit.getText().toString().trim();
                String position = positionForm.getValueTrim();
                changed = false;
                int count = view.size();
                for (int i = 0; i < count; i++) {
                    try {
                        JsonObject Obj = view.get(i).getAsJsonObject();
                        if (getString(R.string.apply_reason2).equals(Obj.get("label").getAsString())) {
                            // The field counts as required when "allowBlank" is true: an empty
                            // reason then stops collection with a toast.
                            boolean isNeedCheck = Obj.get("allowBlank") == null ? false : Obj.get("allowBlank").getAsBoolean();
                            if (isNeedCheck && TextUtils.isEmpty(reason)) {
                                showCenterToastById(R.string.please_input_apply_reason);
                                return result;
                            }

                            Object objID = Obj == null || Obj.get("itemId") == null || Obj.get("itemId").isJsonNull() ? "" : Obj.get("itemId").getAsString();
                            String itemId = String.valueOf(objID);
                            formData.addProperty(itemId, reason);
                        }//申请岗位
                        if (getString(R.string.apply_position).equals(Obj.get("label").getAsString())) {
                            boolean isNeedCheck = Obj.get("allowBlank") == null ? false : Obj.get("allowBlank").getAsBoolean();
                            if (isNeedCheck && TextUtils.isEmpty(position)) {
                                showCenterToastById(R.string.input_position2);
                                return result;
                            }
                            // The position goes out as a JSON string with id "0" and "change" true
                            // in every branch. Only the local changed flag differs: with no saved
                            // data and the entry equal to post, for example "Clerk" against
                            // "Clerk", it stays false; otherwise it becomes true.
                            JsonObject newObj = new JsonObject();
                            newObj.addProperty("name", position);
                            newObj.addProperty("id", "0");
                            if (!hasSavedData) {
                                if (post.equals(position)) {
                                    newObj.addProperty("change", true);
                                } else {
                                    changed = true;
                                    newObj.addProperty("change", true);
                                }
                            } else {
                                newObj.addProperty("change", true);
                                changed = true;
                            }

                            Object objID = Obj == null || Obj.get("itemId") == null || Obj.get("itemId").isJsonNull() ? "" : Obj.get("itemId").getAsString();
                            String itemId = String.valueOf(objID);
                            formData.addProperty(itemId, newObj.toString());
                        }//申请部门
                        if (getString(R.string.apply_department).equals(Obj.get("label").getAsString())) {
                            boolean isNeedCheck = Obj.get("allowBlank") == null ? false : Obj.get("allowBlank").getAsBoolean();
                            // A required department must have an id of at least 1, so the reset
                            // value 1 is accepted.
                            if (isNeedCheck && selectedDepartmentId < 1) {
                                showCenterToastById(R.string.input_select_depart);
                                return result;
                            }
                            // Sent as a JSON string of name, numeric id and "change" true. changed
                            // stays false only when there is no saved data and the id equals the
                            // contact's default; for example, default 5 with selected 5 leaves it
                            // false.
                            JsonObject newObj = new JsonObject();
                            newObj.addProperty("name", selectedDepartmentName);
                            newObj.addProperty("id", selectedDepartmentId);
                            if (!hasSavedData) {
                                if (selectedDepartmentId == defaultDepartmentId) {
                                    newObj.addProperty("change", true);
                                } else {
                                    changed = true;
                                    newObj.addProperty("change", true);
                                }
                            } else {
                                newObj.addProperty("change", true);
                                changed = true;
                            }

                            Object objID = Obj == null || Obj.get("itemId") == null || Obj.get("itemId").isJsonNull() ? "" : Obj.get("itemId").getAsString();
                            String itemId = String.valueOf(objID);
                            formData.addProperty(itemId, newObj.toString());
                        }

                    } catch (Exception ea) {
                        ea.printStackTrace();
                    }
                }
            }


            AppLogger.info(TAG, "isChange=" + changed);
            // Reached whether or not anything changed; changed does not block submission.
            result = true;

        }
        return result;
    }

    /**
     * description 提交申请到服务器
     */
    protected void submit() {
        // Collection and validation run before the network check, so validation toasts appear even
        // offline.
        KeyboardUtils2.hideKeyboard(this);
        /**
         * * 收集数据生成JsonObject
         */
        if (collectData()) {
            //请检查网络
            if (!NetChangeReciver.isNetworkAvailable()) {
                showCenterToastById(R.string.workflow_network_failed_msg);
                return;
            }

            // Sends the base parameters and form data; submitCallback shows progress and handles
            // the reply.
            WorkflowHttpSender.getInstance().sendJsonRequest(baseParams, formData, submitCallback);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The department chooser, started with this activity, returns its result here as a new
        // intent.
        handleChooseResult(intent);
    }

    public void handleChooseResult(Intent intent) {
        // A flag of 1 means a department was picked. It is read as the first entry of the
        // application's pending-group list, which is then cleared so a later result cannot reuse
        // it. Any other value, such as the "none" option, resets the choice to id 1 and an empty
        // name.
        if (intent.getIntExtra("has_choose_type", 0) == 1) {
            List<Group> groups = MoaApplication.getInstance2().getPendingGroups();
            if (groups != null && groups.size() > 0) {
                selectedDepartmentId = groups.get(0).serverId;
                selectedDepartmentName = groups.get(0).getName();
            }
            if (!TextUtils.isEmpty(selectedDepartmentName)) {
                departmentForm.setValue(selectedDepartmentName);
            }
            groups.clear();
        } else {
            selectedDepartmentId = 1;
            selectedDepartmentName = "";
            departmentForm.setValue("");
        }
    }

    @Override
    public void onClick(View v) {
        // Picks the chooser's preselection: a selected id above 1 wins over the default id above
        // 1, and if both are 1 or less nothing is preselected. For example, default 5 and selected
        // 1 preselect 5, while selected 8 preselects 8.
        switch (v.getId()) {
            case R.id.sfv_department:
                try {
                    ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
                    long defaultDepartId = 0;
                    if (defaultDepartmentId > 1) {
                        defaultDepartId = defaultDepartmentId;
                    }
                    if (selectedDepartmentId > 1) {
                        defaultDepartId = selectedDepartmentId;
                    }
                    if (defaultDepartId > 1) {
                        // The preselected group is looked up in the local database by server id
                        // and made the only entry of the shared pending list.
                        GroupDao dao = new GroupDao();
                        Group group = dao.queryByServerId(defaultDepartId);
                        MoaApplication.getInstance2().getPendingGroups().clear();
                        MoaApplication.getInstance2().getPendingGroups().add(group);
                    }
                    // Single choice, limited to one department, with a "none" option labelled
                    // none_own_depart.
                    AppRouter.MiscIntents.startChooserFromParam(this, builder
                            .setMultiChoice(false)
                            .setShowNoneOption(true)
                            .setChooseType(ChooserType.TYPE_CHOOSE_DEPART_SINGLE)
                            .setLimit(1).setActivity(this)
                            .setNoneOptionText(getString(R.string.none_own_depart))
                            .build());

                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a leave-confirm dialog that is still showing when the activity is destroyed.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }
}
