/*
 * Collects and submits an overtime application, either as a new request or by editing a saved one.
 * The loader base class fetches the form definition; `onResponseParsed`, `onViewLoaded`,
 * `onActExtsLoaded` and `onFormLoaded` then set up the screen from it. The user picks days in a
 * calendar dialog, a pay type in a select dialog and an approval step from a step list screen.
 * These choices live in `selectedDays`, `payType` and `currentStep` until submit time. Finishing
 * or moving to the next step runs `isFormValid`, then `submit` fills `formValues` and
 * `extraValues`, and a `WorkflowFormData` is built and passed either to the file upload service or
 * to the approval person picker.
 */
package com.garsadex.pocket.workflow.activity.apply.overtime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.widget.CalendarView;
import com.garsadex.pocket.ui.widget.CalendarViewDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.activity.apply.BaseApplyLoaderActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyShowDescActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyStepListActivity;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeActivity;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/*
创建加班申请
 */
public class CreateOverTimeApplyActivity extends BaseApplyLoaderActivity {
    /**
     * Log tag used by the warnings in `onActivityResult` and `setCurrentStep`.
     */
    public static final String TAG = CreateOverTimeApplyActivity.class.getSimpleName();
    protected RelativeLayout mainLayout;
    protected TextFieldView dayField;
    protected TextFieldView payField;
    protected EditText reasonInput;
    protected TextFieldView stepField;
    protected TextView descText;
    protected CalendarViewDialog calendarDialog;
    /**
     * The list is cleared and refilled, never reassigned, so the same instance is handed to the
     * calendar dialog. It is serialized with `buildLeaveTimeStr` both when validating and when
     * submitting.
     */
    protected List<CalendarView.DayState> selectedDays = new ArrayList<CalendarView.DayState>();
    /**
     * Set by `setCurrentStep`; when it is still null at submit time, `putAssignParams` looks the
     * step up by `nextTaskID` instead.
     */
    protected Map<String, Object> currentStep;
    /**
     * Holds "DaysOff" or "Overtime" once chosen or restored, and stays null before that; it is
     * sent as the value of the compensate field.
     */
    protected String payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_overtime_apply);
        super.initialize();
        // Uses the same -20000 value that `onFinishStep` and `onNextStep` later pass to
        // `fillFormData`.
        fileService = ApplyRequestHelper.createFileService(-20000, apObserver);
        // Focus goes to the step field after a 200 ms delay posted on the shared handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stepField.requestFocus();
            }
        }, 200);
    }

    @Override
    protected void readIntentExtras() {
        // Each id is copied only when its extra is present, so missing extras leave the inherited
        // defaults in place; `request.flag` is set to 1 whenever an intent exists.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("extra_workflow_type_id")) {
                workflowTypeId = intent.getLongExtra("extra_workflow_type_id", 0);
                request.typeId = workflowTypeId;
            }
            if (intent.hasExtra("extra_workflow_process_id")) {
                processId = intent.getLongExtra("extra_workflow_process_id", 0);
                request.processId = processId;
            }
            if (intent.hasExtra("extra_workflow_task_id")) {
                taskInstId = intent.getStringExtra("extra_workflow_task_id");
            }
            if (intent.hasExtra("extra_create_or_edit_mode")) {
                // `valueOf` throws if the extra does not name an `ApplyMode` constant exactly, or
                // if it is null.
                mode = BaseApplyActivity.ApplyMode.valueOf(intent.getStringExtra("extra_create_or_edit_mode"));
            }
            request.flag = 1;
        }
    }

    @Override
    protected void showPreview(JsonArray data, String processName) {

    }

    @Override
    protected void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        // The form stays hidden until `onResponseParsed` makes it visible after loading.
        mainLayout.setVisibility(View.GONE);
        dayField = (TextFieldView) findViewById(R.id.tfv_over_time_day);
        payField = (TextFieldView) findViewById(R.id.tfv_over_time_pay);
        reasonInput = (EditText) findViewById(R.id.et_workflow_reason);
        stepField = (TextFieldView) findViewById(R.id.tfv_over_time_step);
        descText = (TextView) findViewById(R.id.tv_workflow_desc);
        footerLayout = (LinearLayout) findViewById(R.id.ll_workflow_desc);
        descText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickQueryAllDescTv(v);
            }
        });
        loadingTipView = (TextView) findViewById(R.id.empty_bg_tip);
        loadingTipView.setVisibility(View.GONE);

        copyToField = (TextFieldView) findViewById(R.id.tfv_select_ccto);
        if (copyToField != null) {
            // The label is the contact count followed by the person unit string, so 3 contacts
            // shows "3" plus that string.
            copyToField.setTextItemValue(copyToContacts.size() + this.getString(R.string.person));
            copyToField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectContacts(copyToContacts, preselectedContacts);
                }
            });
        }

    }

    @Override
    public void onClickTitleLeftTv(View v) {
        handleBackAction();
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    /**
     * Only a non-blank reason triggers the discard prompt in CREATE mode, so days or a pay type
     * chosen alone are dropped without asking; other modes always finish at once.
     */
    private void handleBackAction() {
        //如果用户正在编辑
        //弹出提示框提示用户是否放弃编辑
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            if (TextUtils.isEmpty(reasonInput.getText().toString().trim())) {
                finish();
            } else {
                final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
                builder.setMessage(this.getString(R.string.cancel_apply));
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
                // The created dialog is kept in `alertDialog`, while `builder.show()` is what
                // displays it.
                alertDialog = builder.create();
                builder.show();
            }

        } else {
            finish();
        }
    }

    public void onClickQueryAllDescTv(View v) {
        Intent intent = new Intent(this, WorkflowApplyShowDescActivity.class);
        // The form's remark is sent to the description screen so it can show the full text.
        intent.putExtra("extra_workflow_desc", getStringValue(formData, "remark"));
        startActivity(intent);
        ActivityUtils.applyTransition(this);
    }

    /**
     * The dialog starts with the current selection. On confirm, a null day list keeps the old
     * selection, but the label is still rebuilt from the dialog's total.
     */
    public void selectOverTime(View v) {
        calendarDialog = new CalendarViewDialog(this);
        calendarDialog.setStateDays(selectedDays);

        calendarDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CalendarView.DayState> days = calendarDialog.getStateDays();
                if (days != null) {
                    selectedDays.clear();
                    selectedDays.addAll(days);
                }
                float total = calendarDialog.getCheckedDayTotal();
                if (total > 0) {
                    // At most one decimal is kept, so a total of 2.5 shows "2.5" plus the day unit
                    // and 3.0 shows "3"; the separator follows the default locale.
                    NumberFormat instance = NumberFormat.getNumberInstance();
                    instance.setMaximumFractionDigits(1);
                    dayField.setTextItemValue(instance.format(total) + getString(R.string.day_unit));
                } else {
                    // A zero total clears the label even if `selectedDays` still holds entries.
                    dayField.setTextItemValue("");
                }
                calendarDialog.dismiss();
            }
        });
        calendarDialog.show();
    }

    public void selectOverTimePay(View v) {
        // The order of the items fixes the indexes used in the switch below: 0 maps to DaysOff and
        // 1 to Overtime.
        int[] items = {
                R.string.tiaoxiu,
                R.string.jiabanfei
        };
        MoaSelectDialog dialog = new MoaSelectDialog(this, R.string.overtime_pay, items, new MoaSelectDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int which, String name) {
                // Any other index leaves `payType` and the label unchanged.
                switch (which) {
                    case 0:
                        payType = "DaysOff";
                        payField.setTextItemValue(name);
                        break;
                    case 1:
                        payType = "Overtime";
                        payField.setTextItemValue(name);
                        break;
                }
            }

        });
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    protected boolean isFormValid() {
        boolean isValid = false;
        ArrayList<Map<String, Object>> views = getMapListValue(formData, "view");

        Map<String, Object> reasonObj = ApplyRequestHelper.findItemById(views, "reason");
        if (reasonObj != null && TextUtils.isEmpty(reasonInput.getText().toString().trim())) {
            showCenterToastById(R.string.please_input_apply_reason);
            return isValid;
        }

        Map<String, Object> daysObj = ApplyRequestHelper.findItemById(views, "overtime");
        if (daysObj != null && TextUtils.isEmpty(ApplyRequestHelper.buildLeaveTimeStr(selectedDays))) {
            showCenterToastById(R.string.select_over_time_day);
            return isValid;
        }

        Map<String, Object> payObj = ApplyRequestHelper.findItemById(views, "compensate");
        // The pay type is required only when the compensate item's `allowBlank` value converts to
        // true through `toBoolean`.
        if (payObj != null && toBoolean(payObj.get("allowBlank"))) {
            if (TextUtils.isEmpty(payType)) {
                showCenterToastById(R.string.select_over_time_pay);
                return isValid;
            }
        }
        isValid = true;
        return isValid;
    }

    @Override
    protected void submit() {
        putWorkflowIds();
        putAssignParams();
        putViewParams();
    }

    private void putWorkflowIds() {
        // The process ids are written only when the matching extras were given, mirroring
        // `readIntentExtras`.
        if (getIntent().hasExtra("extra_workflow_type_id")) {
            formValues.put("processDefineId", workflowTypeId);
        }
        if (getIntent().hasExtra("extra_workflow_process_id")) {
            formValues.put("processId", processId);
        }
        // The `startTime` value is sent as `reqId`.
        formValues.put("reqId", startTime);
        if (!TextUtils.isEmpty(taskInstId)) {
            formValues.put("taskInstId", taskInstId);
        }
    }

    private void putAssignParams() {
        if (formData != null) {
            // Assignment values are added only when the loaded form contains an `isNeedAssignNext`
            // map.
            Map<String, Object> isNeedAssignNext = getMapValue(formData, "isNeedAssignNext");
            if (isNeedAssignNext != null) {
                String nextTaskId = getStringValue(isNeedAssignNext, "nextTaskID");
                // If the user never picked a step, the step whose task id matches `nextTaskID` is
                // used instead.
                if (currentStep == null) {
                    currentStep = findActExtByTaskId(nextTaskId);
                }
                extraValues.put("nextTaskID", getStringValue(isNeedAssignNext, "nextTaskID"));
                // The assignee map is stored as-is under `assignUserID`, not reduced to a single
                // id.
                Map<String, Object> selectedAssignee = getMapValue(currentStep, "assignUser");
                extraValues.put("assignUserID", selectedAssignee);
                extraValues.put("assignTaskID", getStringValue(currentStep, "taskID"));
                String reason = reasonInput.getText().toString().trim();
                extraValues.put("reason", reason);
            }
        }
    }

    /**
     * For each view item with a known id, the value is stored under that item's `itemId`, so
     * `{id:"overtime", itemId:"f12"}` yields `extraValues["f12"]` holding the day string; items
     * with an empty `itemId` are skipped.
     */
    private void putViewParams() {
        ArrayList<Map<String, Object>> views = getMapListValue(formData, "view");
        if (views != null) {
            for (int i = 0, len = views.size(); i < len; i++) {
                Map<String, Object> filed = views.get(i);
                if ("reason".equals(filed.get("id"))) {
                    String reason = reasonInput.getText().toString().trim();
                    String reasonDefineId = getStringValue(filed, "itemId");
                    if (!TextUtils.isEmpty(reasonDefineId)) {
                        extraValues.put(reasonDefineId, reason);
                    }
                }
                // Recomputed on every pass of the loop, but the result is the same each time
                // because `selectedDays` does not change inside it.
                String payDays = ApplyRequestHelper.buildLeaveTimeStr(selectedDays);
                if ("overtime".equals(filed.get("id"))) {
                    String daysDefineId = getStringValue(filed, "itemId");
                    if (!TextUtils.isEmpty(daysDefineId)) {
                        extraValues.put(daysDefineId, payDays);
                    }
                }
                if ("compensate".equals(filed.get("id"))) {
                    String payDefineId = getStringValue(filed, "itemId");
                    if (!TextUtils.isEmpty(payDefineId)) {
                        extraValues.put(payDefineId, payType);
                    }
                }

            }
        }
    }

    @Override
    public void onFinishStep() {

        // Validation comes first, then a network check, and only then are the values written, the
        // progress shown and the files uploaded along with the form.
        if (isFormValid()) {
            if (!NetChangeReciver.isNetworkAvailable()) {
                showCenterToastById(R.string.workflow_network_failed_msg);
            } else {
                submit();
                showProgress(R.string.commiting);
                LinkedHashSet<UploadInfo> imagesWaitForPieces = new LinkedHashSet<UploadInfo>();
                // This local `formData` shadows the loaded-form field of the same name.
                WorkflowFormData formData = new WorkflowFormData();
                fillFormData(formData, imagesWaitForPieces, -20000);
                FileNetService.getInstance().uploadFiles(imagesWaitForPieces, formData);
            }
        }
    }

    @Override
    public void onNextStep() {
        // Unlike `onFinishStep`, there is no network check here; the current step name is passed
        // to the picker.
        if (isFormValid()) {
            submit();
            LinkedHashSet<UploadInfo> imagesWaitForPieces = new LinkedHashSet<UploadInfo>();
            WorkflowFormData formData = new WorkflowFormData();
            fillFormData(formData, imagesWaitForPieces, -20000);
            ApprovalPersonPicker.pickApprovalPerson(this,
                    getString(R.string.select_approval_person),
                    stepField.getTextItemValue().toString().trim(), formData, imagesWaitForPieces);
        }
    }

    public void selectStartStep(View v) {
        // The step list opens only when the loaded form reports success; its result returns
        // through request code 1.
        if (getBooleanValue(formData, "success")) {
            Intent intent = new Intent(this, WorkflowApplyStepListActivity.class);
            intent.putExtra("extra_workflow_step_list", getMapListValue(formData, "actExts"));
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.activity_open_down_up, R.anim.alpha_no_changed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // `selectStartStep` and `selectStep` both use request code 1, so a step chosen from either
        // goes through `setCurrentStep`.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    // This is an unchecked cast of the serializable extra returned by the step
                    // list screen.
                    Map<String, Object> step = (Map<String, Object>) data.getSerializableExtra("extra_workflow_step");
                    if (step != null) {
                        setCurrentStep(step);
                    }
                }
                break;
            default:
                AppLogger.warn(TAG, "illegal argument requestCode");
                break;
        }
    }

    public void selectStep(View v) {
        // Unlike `selectStartStep`, this opens the list in step-edit mode without checking whether
        // the form loaded.
        Intent intent = new Intent(this, WorkflowApplyStepListActivity.class);
        intent.putExtra("extra_edit_type", EditWorkflowTypeActivity.EditType.EDIT_STEP.toString());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so its window does not outlive the activity.
        if (calendarDialog != null && calendarDialog.isShowing()) {
            calendarDialog.dismiss();
        }
    }

    @Override
    public void onResponseParsed(Loader<String> loader, String obj) {
        // The mode read from the intent decides whether saved values are copied into the fields.
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            showCreateForm();
        } else {
            showEditForm();
        }
        mainLayout.setVisibility(View.VISIBLE);
        // The title bar's right item is shown only after the response is parsed.
        titleBar.showRightItem(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stepField.requestFocus();
            }
        }, 200);
    }

    @Override
    protected void onActExtsLoaded(List<Map<String, Object>> actExts) {
        // The first step becomes current. Step picking is enabled only when there is more than one
        // step and `stepIndex` is non-zero; otherwise the arrow and click handler are removed. An
        // empty or null list changes nothing.
        if (actExts != null) {
            int size = actExts.size();
            if (size > 0) {
                setCurrentStep(actExts.get(0));
                if (size > 1 && stepIndex != 0) {
                    stepField.setCompoundDrawables(0, 0, R.drawable.contents_arrow, 0);
                    stepField.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectStartStep(v);
                        }
                    });
                } else {
                    stepField.setCompoundDrawables(0, 0, 0, 0);
                    stepField.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Sets the label to the step's `taskName`. The title button reads "finish" with tag 1111 when
     * the step has an `assignUser` with a non-empty value, and "next step" with tag 2222
     * otherwise. A null step is ignored.
     */
    protected void setCurrentStep(Map<String, Object> step) {
        if (step != null) {
            stepField.setTextItemValue(getStringValue(step, "taskName"));
            Map<String, Object> assignUser = getMapValue(step, "assignUser");
            AppLogger.warn(TAG, "initStartActivity: assignUser = " + assignUser);
            if (assignUser != null && !TextUtils.isEmpty(getStringValue(assignUser, "value"))) {
                titleBar.setRightItemResource(0, R.string.finish);
                ((TextView) titleBar.getRightView(0)).setTag(1111);
            } else {
                titleBar.setRightItemResource(0, R.string.next_step);
                ((TextView) titleBar.getRightView(0)).setTag(2222);
            }
            this.currentStep = step;
        }
    }

    @Override
    protected void onViewLoaded(List<Map<String, Object>> views) {
        if (views != null) {
            for (Map<String, Object> item : views) {
                if (item == null) continue;
                if ("reason".equals(getStringValue(item, "id"))) {
                    continue;
                } else if ("overtime".equals(getStringValue(item, "id"))) {
                    continue;
                } else if ("compensate".equals(getStringValue(item, "id"))) {
                    payField.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onFormLoaded() {

        // An empty remark hides both the footer and the description link.
        if (formData != null) {
            getStringValue(formData, "processName");
            descText.setText(getString(R.string.apply_desc2));
            String remark = getStringValue(formData, "remark");
            if (TextUtils.isEmpty(remark)) {
                footerLayout.setVisibility(View.GONE);
                descText.setVisibility(View.GONE);
            } else {
                footerLayout.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showCreateForm() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finger lift while `isLoading` is set reloads the data after 100 ms and clears the
        // flag; returning true consumes every touch event that reaches the activity.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isLoading) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        isLoading = false;
                    }
                }, 100);
            }
        }
        return true;
    }

    /**
     * 用已保存的数据填充表单
     */
    private void showEditForm() {
        // Collects the `itemId` of each known field; if the view list repeats an id, the later
        // item wins.
        String reasonId = null;
        String desId = null;
        String paytypeId = null;
        ArrayList<Map<String, Object>> views = getMapListValue(formData, "view");
        if (views != null && views.size() > 0) {
            for (int i = 0, len = views.size(); i < len; i++) {
                Map<String, Object> filed = views.get(i);
                if ("reason".equals(filed.get("id"))) {
                    reasonId = getStringValue(filed, "itemId");
                }
                if ("overtime".equals(filed.get("id"))) {
                    desId = getStringValue(filed, "itemId");
                }
                if ("compensate".equals(filed.get("id"))) {
                    paytypeId = getStringValue(filed, "itemId");
                }
            }
        }

        // Saved values are read from the form's data map using the collected item ids.
        Map<String, Object> data = getMapValue(formData, "data");
        reasonInput.setText(getStringValue(data, reasonId));
        String days = getStringValue(data, desId);

        if (!TextUtils.isEmpty(days)) {
            // Parsed days replace the current selection, and the label is formatted the same way
            // as after a calendar pick.
            List<CalendarView.DayState> overtimeDays = ApplyRequestHelper.parseDayVoList(days);
            if (overtimeDays != null) {
                selectedDays.clear();
                selectedDays.addAll(overtimeDays);
                float total = ApplyRequestHelper.calcLeaveDays(overtimeDays);
                NumberFormat instance = NumberFormat.getNumberInstance();
                instance.setMaximumFractionDigits(1);
                dayField.setTextItemValue(instance.format(total) + getString(R.string.day_unit));
            }
        }
        // A stored value other than the two known pay types is kept in `payType` but leaves the
        // label unchanged.
        payType = getStringValue(data, paytypeId);
        if ("DaysOff".equals(payType)) {
            payField.setTextItemValue(R.string.tiaoxiu);
        } else if ("Overtime".equals(payType)) {
            payField.setTextItemValue(R.string.jiabanfei);
        }

    }
}
