/*
 * Lets a user fill in, check and submit an overtime application as a workflow form, or view it
 * read-only as a preview. The base loader class supplies the shared state: `formData`,
 * `formValues`, `extraValues` and `request`. The loader callbacks `onResponseParsed`,
 * `onActExtsLoaded`, `onViewLoaded` and `onFormLoaded` fill the screen from `formData`, while
 * `showPreview` builds the preview form from a JSON array. To send, `onFinishStep` or `onNextStep`
 * runs `isFormValid` and then `submit`, which writes values into `formValues` and `extraValues`.
 * Next, `fillFormData` packs those values into a `WorkflowFormData`. The request is then uploaded
 * through `FileNetService` or passed to `ApprovalPersonPicker`. The start step chosen in
 * `bindStartActivity` is kept in `taskMap`, and `fillNextTaskParams` reads it later.
 */
package com.garsadex.pocket.workflow.activity.apply.overtime;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.widget.CalendarViewDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.activity.apply.BaseApplyLoaderActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyShowDescActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyStepListActivity;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.WorkflowOptionLookup;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeActivity;
import com.garsadex.pocket.workflow.widget.EditFieldView;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class CreateNewOverTimeApplyActivity extends BaseApplyLoaderActivity {

    public static final String TAG = CreateNewOverTimeApplyActivity.class.getSimpleName();
    protected RelativeLayout mainLayout;
    protected ScrollView scrollView;
    protected LinearLayout travelLayout;
    protected TextView addTravelTv;
    /**
     * Shown only when the form definition has a "compensate" item; its label text is what the user
     * sees, while `overTimePayType` holds the stored code.
     */
    protected TextFieldView overTimePayField;
    protected EditText reasonEdit;
    protected TextView addOverTimeTv;
    protected TextView workflowDescTv;

    protected CalendarViewDialog calendarDialog;
    protected EditFieldView totalHoursField;
    /**
     * The workflow step currently bound by `bindStartActivity`; `fillNextTaskParams` reads its
     * "assignUser" and "taskID" and looks a step up by id only when this is still null.
     */
    protected Map<String, Object> taskMap;
    /**
     * Holds the overtime time-range entries that are shown inside `travelLayout`; it validates
     * them, joins them for submission and parses them back when a saved form is restored.
     */
    protected OverTimeEntryList overTimeManager;
    /**
     * Either "DaysOff", "Overtime", the raw stored code restored in edit mode, or null until the
     * user picks one; it is sent as-is under the "compensate" item id.
     */
    protected String overTimePayType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_new_overtime_apply);
        super.initialize();

        // The same -20000 value is passed to `fillFormData` in both `onFinishStep` and
        // `onNextStep`.
        fileService = WorkflowOptionLookup.ApplyRequestHelper.createFileService(-20000, apObserver);
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("extra_workflow_type_id")) {
                workflowTypeId = intent.getLongExtra("extra_workflow_type_id", 0L);
                // The type id and process id are copied into `request` as well as the activity
                // fields, because the loader request and the later submit both need them.
                request.workflowTypeId = workflowTypeId;
            }
            if (intent.hasExtra("extra_workflow_process_id")) {
                processId = intent.getLongExtra("extra_workflow_process_id", 0L);
                request.processId = processId;
            }
            if (intent.hasExtra("extra_workflow_task_id")) {
                taskInstId = intent.getStringExtra("extra_workflow_task_id");
            }
            if (intent.hasExtra("extra_create_or_edit_mode")) {
                // `ApplyMode.valueOf` throws IllegalArgumentException if the extra does not name
                // an exact enum constant.
                mode = BaseApplyActivity.ApplyMode.valueOf(intent.getStringExtra("extra_create_or_edit_mode"));
            }
            // Set whenever an intent exists, whatever extras it carries.
            request.source = 1;
        }
    }

    @Override
    protected void showPreview(JsonArray previewArray, String formName) {
        // Stored before the emptiness check; `onBackPressed` treats a non-empty `previewData` as
        // preview mode and closes without asking.
        this.previewData = previewArray;
        if (previewArray != null && previewArray.size() > 0) {
            if (mainLayout != null) {
                mainLayout.setVisibility(View.VISIBLE);
            }
            if (ccSelectField != null) {
                ccSelectField.setVisibility(View.GONE);
            }
            if (footerLayout != null) {
                footerLayout.setVisibility(View.GONE);
            }
            if (loadingTipView != null) {
                loadingTipView.setVisibility(View.GONE);
            }
            if (titleBar != null && !TextUtils.isEmpty(formName)) {
                titleBar.setCenterText(formName);
            }
            if (titleBar != null) {
                ((TextView)titleBar.getRightView(0)).setText(R.string.close);
            }
            reasonEdit.setVisibility(View.VISIBLE);

            try {
                // Used only as a flag: it becomes "has" when any preview item has id "compensate".
                String amongItemId = null;
                Type listStringType = new TypeToken<ArrayList<Map<String, Object>>>() {
                }.getType();
                ArrayList<Map<String, Object>> rdList = (ArrayList<Map<String, Object>>) gson.fromJson(previewArray, listStringType);
                if (rdList != null && rdList.size() > 0) {
                    int size = rdList.size();
                    boolean allowBlank = false;
                    for (int i = 0; i < size; i++) {
                        Map<String, Object> item = rdList.get(i);
                        if ("compensate".equals(item.get("id"))) {
                            amongItemId = "has";
                            // If several items have id "compensate", the last one decides
                            // `allowBlank`.
                            allowBlank = toBoolean(item.get("allowBlank"));
                        }
                    }
                    // The pay field's visibility is changed only when the parsed list is
                    // non-empty; a null or empty list leaves it as it was.
                    if(TextUtils.isEmpty(amongItemId)) {
                        overTimePayField.setVisibility(View.GONE);
                    } else {
                        overTimePayField.setVisibility(View.VISIBLE);
                        if (!allowBlank) {
                            overTimePayField.getTextItemTextView().setHint(R.string.xuantian);
                        }
                    }
                }
                // The form starts with one blank overtime entry; if the JSON fails to parse, the
                // exception skips this line and no entry is added.
                overTimeManager.addEntry(false);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initViews() {

        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        // Kept hidden until `onResponseParsed` or `showPreview` has data to show.
        mainLayout.setVisibility(View.GONE);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        travelLayout = (LinearLayout) findViewById(R.id.ll_travel_layout);
        addTravelTv = (TextView) findViewById(R.id.tv_add_travel);
        overTimePayField = (TextFieldView) findViewById(R.id.tfv_over_time_pay);
        reasonEdit = (EditText) findViewById(R.id.et_workflow_reason);

        overTimePayField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOverTimePay(v);
            }
        });

        addOverTimeTv = (TextView)findViewById(R.id.tv_add_over_time);
        addOverTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOverTimeView(v);
            }
        });

        ccSelectField = (TextFieldView) findViewById(R.id.tfv_over_time_step);
        workflowDescTv = (TextView) findViewById(R.id.tv_workflow_desc);
        footerLayout = (LinearLayout) findViewById(R.id.ll_workflow_desc);
        workflowDescTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickQueryAllDescTv(v);
            }
        });

        totalHoursField = (EditFieldView) findViewById(R.id.efv_totalhours);
        int widthInPX = getResources().getDimensionPixelSize(R.dimen.lable_max_width2);
        totalHoursField.getTextView().setMaxWidth(widthInPX);
        // Limits the field to 10 characters and applies the base class's decimal filter;
        // `focusListener` then normalises the text when focus leaves.
        totalHoursField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new BaseApplyActivity.DecimalInputFilter()});
        totalHoursField.setOnFocusChangeListener(focusListener);
        totalHoursField.setFieldValueInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        loadingTipView = (TextView) findViewById(R.id.empty_bg_tip);
        loadingTipView.setVisibility(View.GONE);
        // Must be created before any loader callback or `showPreview` calls `addEntry`, since
        // those calls use it without a null check.
        overTimeManager = new OverTimeEntryList(this, travelLayout);

        // Animates entries as they are added to or removed from `travelLayout` on API levels above
        // 11.
        if(Build.VERSION.SDK_INT > 11) {
            LayoutTransition layoutTransition = new LayoutTransition();
            travelLayout.setLayoutTransition(layoutTransition);
        }

        copyToField = (TextFieldView) findViewById(R.id.tfv_select_ccto);
        if (copyToField != null) {
            // The label is the contact count followed by the "person" string, for example 0
            // contacts shows "0" plus that string.
            copyToField.setTextItemValue(copyToContacts.size() + getString(R.string.person));
            copyToField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectContacts(copyToContacts, preselectedContacts);
                }
            });
        }
    }

    /**
     * Reformats the total-hours text each time the field loses focus.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                formatTotalHours();
            }
        }
    };

    /**
     * Parses the trimmed text with a default-locale `DecimalFormat` and writes back the number's
     * string form. Empty text is skipped. Any exception from parsing or the cast is printed, and
     * the field keeps what the user typed.
     */
    private void formatTotalHours() {
        DecimalFormat decimalFormat = new java.text.DecimalFormat();
        String totalHours = totalHoursField.getTextItemValue().toString().trim();
        try {
            if (!TextUtils.isEmpty(totalHours)) {
                BigDecimal totalHoursFloat = (BigDecimal) decimalFormat.parse(totalHours);
                totalHours = totalHoursFloat.toString();
                totalHoursField.setTextItemValue(totalHours);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickTitleLeftTv(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Preview mode has nothing to lose, so it closes at once.
        if(previewData != null && previewData.size() > 0) {
            finish();
        } else {
            confirmExit();
        }
    }

    /**
     * In create mode, asks for confirmation only when the user has entered something; in any other
     * mode it closes straight away.
     */
    private void confirmExit() {
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            // `processName` actually holds the overtime-pay field's text.
            String processName = overTimePayField.getTextItemValue().toString().trim();
            String reason = reasonEdit.getText().toString().trim();
            String totalHours = totalHoursField.getTextItemValue().toString().trim();
            boolean isValid = true;
            // When the pay field is hidden, its text is ignored. Otherwise any of reason, pay
            // choice, total hours or an entered time range makes the form count as started.
            if (overTimePayField == null || overTimePayField.getVisibility() != View.VISIBLE) {
                if (!TextUtils.isEmpty(reason) || !TextUtils.isEmpty(totalHours) || overTimeManager.hasAnyTime()) {
                    isValid = false;
                }
            } else if (!TextUtils.isEmpty(reason) || !TextUtils.isEmpty(processName) || !TextUtils.isEmpty(totalHours) || overTimeManager.hasAnyTime()) {
                isValid = false;
            }

            if (isValid) {
                finish();
            } else {
                final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
                builder.setMessage(getString(R.string.cancel_apply));
                builder.setPositiveText(getString(R.string.yes));
            builder.setNegativeText(getString(R.string.no));
            // Yes closes the screen; No only dismisses the dialog and keeps the draft.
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
            alertDialog = builder.create();
            builder.show();
            }
        } else {
            finish();
        }
    }

    public void onClickQueryAllDescTv(View v) {
        Intent intent = new Intent(this, WorkflowApplyShowDescActivity.class);
        // Shows the form's full "remark" text, which `onFormLoaded` uses to decide whether the
        // footer appears.
        intent.putExtra("extra_workflow_desc", getStringValue(formData, "remark"));
        startActivity(intent);
        ActivityUtils.applyTransition(this);
    }

    public void addOverTimeView(View v) {
        overTimeManager.addEntry(false);
    }

    public void selectOverTimePay(View v) {
        // The position in this array decides the stored code: 0 gives "DaysOff" and 1 gives
        // "Overtime". restoreFormData maps these codes back to the same strings.
        final int[] nameArray = new int[] { R.string.tiaoxiu, R.string.jiabanfei };
        MoaSelectDialog moaSelectDialog = new MoaSelectDialog(this, R.string.overtime_pay, nameArray, new MoaSelectDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, String name) {
                // The dialog shows `name` as the label, but only the fixed code is kept for
                // submission; any other position is ignored.
                switch (position) {
                    case 0:
                        overTimePayType = "DaysOff";
                        overTimePayField.setTextItemValue(name);
                        break;
                    case 1:
                        overTimePayType = "Overtime";
                        overTimePayField.setTextItemValue(name);
                        break;
                    default:
                        break;
                }
            }
        }, new MoaSelectDialog.SelectItem[0]);
        moaSelectDialog.setCancelable(true);
        moaSelectDialog.show();
    }

    @Override
    protected boolean isFormValid() {
        ArrayList<Map<String, Object>> viewTmp = getMapListValue(formData, "view");
        boolean isValid = true;
        Map<String, Object> itemMap = WorkflowOptionLookup.ApplyRequestHelper.findViewItem(viewTmp, "reason");
        if(itemMap != null && TextUtils.isEmpty(reasonEdit.getText().toString().trim())) {
            isValid = false;
            showCenterToastById(R.string.please_input_apply_reason);
        } else {
            String totalHours = String.valueOf(totalHoursField.getTextItemValue());
            if (TextUtils.isEmpty(totalHours)) {
                showCenterToastById(R.string.input_apply_totalhours);
                isValid = false;
            } else {
                if(!TextUtils.isEmpty(totalHours)) {
                    DecimalFormat decimalFormat = new java.text.DecimalFormat();
                    try {
                        // `DecimalFormat.parse` reads only a leading number, so "2h" gives 2 and
                        // passes. "0" or "-1" fails the check, and "abc" throws ParseException,
                        // which is caught below; both show the same toast.
                        Number totalHoursFloat = decimalFormat.parse(totalHours);
                        if (totalHoursFloat == null || totalHoursFloat.floatValue() <= 0f) {
                            showCenterToastById(R.string.input_apply_totalday2);
                            return false;
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        showCenterToastById(R.string.input_apply_totalday2);
                        return false;
                    }
                }
                // Its result replaces `isValid`, so a failed entry check stops the compensation
                // check.
                isValid = overTimeManager.validateTimes();
                if(isValid) {
                    Map<String, Object> itemMapPay = WorkflowOptionLookup.ApplyRequestHelper.findViewItem(viewTmp, "compensate");
                    if (itemMapPay != null) {
                        boolean allowBlank = toBoolean(itemMapPay.get("allowBlank"));
                        // A missing pay choice is rejected only when the "compensate" item has
                        // `allowBlank` true.
                        if (allowBlank && TextUtils.isEmpty(overTimePayType)) {
                            showCenterToastById(R.string.select_over_time_pay);
                            isValid = false;
                        }
                    }
                }
            }
        }

        return isValid;
    }

    @Override
    protected void submit() {
        fillProcessParams();
        fillNextTaskParams();
        fillViewParams();
    }

    private void fillProcessParams() {
        Intent intent = getIntent();
        // Checks whether the intent carried the extra rather than the field's value, so a type id
        // of 0 is still sent when the extra was present.
        if(intent.hasExtra("extra_workflow_type_id")) {
            formValues.put("processDefineId", workflowTypeId);
        }

        if(intent.hasExtra("extra_workflow_process_id")) {
            formValues.put("processId", processId);
        }

        // `startTime` from the base class is sent as the request id.
        formValues.put("reqId", startTime);

        if (!TextUtils.isEmpty(taskInstId)) {
            formValues.put("taskInstId", taskInstId);
        }
    }

    private void fillNextTaskParams() {
        // Runs only when the form asks for the next assignee through an "isNeedAssignNext" map;
        // otherwise no next-task keys are added.
        if(formData != null) {
            Map<String, Object> nextTaskMap = getMapValue(formData, "isNeedAssignNext");

            if (nextTaskMap != null) {
                String taskId = getStringValue(nextTaskMap, "nextTaskID");
                // Uses the step already chosen on screen when one exists, and looks one up by
                // `nextTaskID` only when none was bound.
                if (taskMap == null) {
                    taskMap = findActExtByTaskId(taskId);
                }
                extraValues.put("nextTaskID",
                        getStringValue(nextTaskMap, "nextTaskID"));

                Map<String, Object> assignUserMap = getMapValue(taskMap, "assignUser");
                // The whole "assignUser" map is stored, not just one id.
                extraValues.put("assignUserID", assignUserMap);

                extraValues.put("assignTaskID", getStringValue(taskMap, "taskID"));

                String reasonStr = reasonEdit.getText().toString().trim();
                extraValues.put("reason", reasonStr);
            }
        }
    }

    /**
     * Each value is stored under the "itemId" that the form definition gives for that field id, so
     * the keys come from the server form and not from this class. Items without an itemId are
     * skipped.
     */
    private void fillViewParams() {
        ArrayList<Map<String, Object>> viewList = getMapListValue(formData, "view");
        if(viewList != null) {
            int size = viewList.size();
            for(int i = 0; i < size; i++) {
                Map<String, Object> m = viewList.get(i);

                if ("reason".equals(m.get("id"))) {
                    String reasonStr = reasonEdit.getText().toString().trim();
                    String itemId = getStringValue(m, "itemId");
                    if (!TextUtils.isEmpty(itemId)) {
                        extraValues.put(itemId, reasonStr);
                    }
                }

                // The time ranges are joined again on each pass, though only the "overtime" item
                // uses the result.
                String records = overTimeManager.joinTimeRanges();
                if ("overtime".equals(m.get("id"))) {
                    String itemId = getStringValue(m, "itemId");
                    if (!TextUtils.isEmpty(itemId)) {
                        extraValues.put(itemId, records);
                    }
                }

                if ("compensate".equals(m.get("id"))) {
                    String itemId = getStringValue(m, "itemId");
                    if (!TextUtils.isEmpty(itemId)) {
                        // May put null when no pay type was chosen and the compensation rule
                        // allowed it.
                        extraValues.put(itemId, overTimePayType);
                    }
                }

                if ("totalhours".equals(m.get("id"))) {
                    String itemId = getStringValue(m, "itemId");
                    if (!TextUtils.isEmpty(itemId)) {
                        extraValues.put(itemId, totalHoursField.getTextItemValue().toString().trim());
                    }
                }
            }
        }
    }

    @Override
    public void onFinishStep() {
        if( isFormValid() ) {
            // The network is checked only here; `onNextStep` goes to the approver picker without
            // this check.
            if (!NetChangeReciver.isNetworkAvailable()) {
                showCenterToastById(R.string.workflow_network_failed_msg);
            } else {
                submit();
                showProgress(R.string.commiting);
                LinkedHashSet<UploadInfo> uploadFiles = new LinkedHashSet<>();
                WorkflowFormData requestEntity = new WorkflowFormData();
                // Fills the request entity and the upload set from the maps that `submit` has just
                // filled, so the call must come after `submit`.
                fillFormData(requestEntity, uploadFiles, -20000);
                if (extraValues != null) {
                    AppLogger.info("apply", extraValues.toString());
                }
                FileNetService.getInstance().uploadFiles(uploadFiles, requestEntity);
            }
        }
    }

    @Override
    public void onNextStep() {
        if( isFormValid() ) {
            submit();

            LinkedHashSet<UploadInfo> uploadFiles = new LinkedHashSet<>();
            WorkflowFormData requestEntity = new WorkflowFormData();
            fillFormData(requestEntity, uploadFiles, -20000);

            // Passes the current step name shown in `ccSelectField` together with the prepared
            // request, so the picker can complete the submission after an approver is chosen.
            ApprovalPersonPicker.pickApprovalPerson(this, getString(R.string.select_approval_person), ccSelectField.getTextItemValue().toString().trim(), requestEntity, uploadFiles);
        }
    }

    public void selectStartStep(View v) {
        // Opens the step list only when the loaded form reported "success". The list comes back
        // under request code 1, handled in `onActivityResult`.
        if(getBooleanValue(formData, "success")) {
            Intent intent = new Intent(this, WorkflowApplyStepListActivity.class);
            intent.putExtra("extra_workflow_step_list", getMapListValue(formData, "actExts"));
            startActivityForResult(intent, 1);
            // 上滑显示
            overridePendingTransition(R.anim.activity_open_down_up, R.anim.alpha_no_changed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // `selectStartStep` and `selectStep` both use request code 1, so a step picked from either
        // screen is bound the same way.
        switch(requestCode) {
            case 1:
                if(resultCode == Activity.RESULT_OK && data != null) {
                    // A cancelled pick, or a result without a step map, leaves the current step as
                    // it was.
                    Map<String, Object> ext = (Map<String, Object>) data.getSerializableExtra("extra_workflow_step");
                    if (ext == null) {
                        break;
                    }
                    bindStartActivity(ext);
                }
                break;
            default:
                AppLogger.info(TAG, "illegal argument requestCode");
                break;
        }
    }

    public void selectStep(View v) {
        Intent intent = new Intent(this, WorkflowApplyStepListActivity.class);
        intent.putExtra("extra_edit_type", EditWorkflowTypeActivity.EditType.EDIT_STEP.toString());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog that is still open, so it is not left attached to a destroyed
        // activity.
        if (calendarDialog != null && calendarDialog.isShowing()) {
            calendarDialog.dismiss();
        }
    }

    @Override
    public void onResponseParsed(Loader<String> loader, String json) {
        // Create mode starts with one blank entry; other modes refill the fields from the saved
        // form data.
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            addBlankEntry();
        } else {
            restoreFormData();
        }
        mainLayout.setVisibility(View.VISIBLE);
        titleBar.setRightButtonVisibility(View.VISIBLE);
        // Moves focus to the entry container 200 ms after the form is shown, once the new views
        // are in place.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (travelLayout != null) {
                    travelLayout.requestFocus();
                }
            }
        }, 200L);
    }

    @Override
    protected void onActExtsLoaded(List<Map<String, Object>> actExts) {
        // The first step is bound by default. A chooser arrow and click handler appear only when
        // more than one step exists and `stepIndex` is not 0. For example, 3 steps with stepIndex
        // 2 is tappable, while 1 step, or stepIndex 0, is not.
        if(actExts != null) {
            int size = actExts.size();
            if (size > 0) {
                bindStartActivity(actExts.get(0));

                if( size > 1 && stepIndex != 0) {
                    ccSelectField.setCompoundDrawables(0, 0, R.drawable.contents_arrow, 0);
                    ccSelectField.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectStartStep(v);
                        }
                    });
                } else {
                    ccSelectField.setCompoundDrawables(0, 0, 0, 0);
                    ccSelectField.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Ignores null. It shows the step's task name and sets the right title button from the step's
     * assignee. A non-empty "value" in "assignUser" gives "finish", tagged 1111. Anything else
     * gives "next step", tagged 2222. The step is then saved in `taskMap` for
     * `fillNextTaskParams`.
     */
    protected void bindStartActivity(Map<String, Object> ext) {
        if (ext == null) {
            return;
        }
        ccSelectField.setTextItemValue(getStringValue(ext, "taskName"));

        Map<String, Object> assignUserMap = getMapValue(ext, "assignUser");
        AppLogger.info(TAG, "initStartActivity: assignUser = " + assignUserMap);

        if( assignUserMap != null && !TextUtils.isEmpty(getStringValue(assignUserMap, "value"))) {
            titleBar.setRightItemResource(0, R.string.finish);
            ((TextView)titleBar.getRightView(0)).setTag(Integer.valueOf(1111));
        } else {
            titleBar.setRightItemResource(0, R.string.next_step);
            ((TextView)titleBar.getRightView(0)).setTag(Integer.valueOf(2222));
        }
        taskMap = ext;
    }

    @Override
    protected void onViewLoaded(List<Map<String, Object>> viewList) {
        if(viewList != null) {
            for(Map<String, Object> viewItem : viewList) {
                // Only items with id "compensate" match; the two "not equal" tests are already
                // implied by that last test.
                if(viewItem != null && !"reason".equals(getStringValue(viewItem, "id"))
                        && !"overtime".equals(getStringValue(viewItem, "id")) &&
                        "compensate".equals(getStringValue(viewItem, "id"))) {
                    overTimePayField.setVisibility(View.VISIBLE);
                    boolean allowBlank = toBoolean(viewItem.get("allowBlank"));
                    if (!allowBlank) {
                        overTimePayField.getTextItemTextView().setHint(R.string.xuantian);
                    }
                }
            }
        }
    }

    @Override
    protected void onFormLoaded() {
        if (formData != null) {
            getStringValue(formData, "processName");
            workflowDescTv.setText(getString(R.string.apply_desc2));
            // The description footer appears only when the form has a non-empty "remark".
            if (TextUtils.isEmpty(getStringValue(formData, "remark"))) {
                footerLayout.setVisibility(View.GONE);
                workflowDescTv.setVisibility(View.GONE);
            } else {
                footerLayout.setVisibility(View.VISIBLE);
                workflowDescTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds the single empty overtime entry that a new application starts with.
     */
    private void addBlankEntry() {
        overTimeManager.addEntry(false);
    }

    /**
     * First finds the itemId of each known field id in the form definition. Then it reads the
     * saved values from the "data" map under those itemIds. A field id missing from the definition
     * leaves its itemId null.
     */
    private void restoreFormData() {
        ArrayList<Map<String, Object>> viewArray = getMapListValue(formData, "view");
        String overTimeItemId = null;
        String reasonItemId = null;
        String totalHoursItemId = null;
        String overTimePayItemId = null;
        if(viewArray != null && viewArray.size() > 0) {
            int size = viewArray.size();
            for(int i = 0 ; i < size; i++) {
                Map<String, Object> viewItem = viewArray.get(i);

                if("reason".equals(viewItem.get("id"))) {
                    reasonItemId = getStringValue(viewItem, "itemId");
                }
                if("overtime".equals(viewItem.get("id"))) {
                    overTimeItemId = getStringValue(viewItem, "itemId");
                }
                if("compensate".equals(viewItem.get("id"))) {
                    overTimePayItemId = getStringValue(viewItem, "itemId");
                }
                if("totalhours".equals(viewItem.get("id"))) {
                    totalHoursItemId = getStringValue(viewItem, "itemId");
                }
            }
        }

        Map<String, Object> dataMap = getMapValue(formData, "data");
        reasonEdit.setText(getStringValue(dataMap, reasonItemId));
        String totalHoursStr = getStringValue(dataMap, totalHoursItemId);
        if (!TextUtils.isEmpty(totalHoursStr)) {
            totalHoursField.setTextItemValue(totalHoursStr);
        }
        String timeRanges = getStringValue(dataMap, overTimeItemId);
        if (!TextUtils.isEmpty(timeRanges)) {
            // Saved ranges are comma-separated; for example a value holding two ranges separated
            // by one comma makes two `parseTimeRange` calls, each adding one entry.
            String[] timeRangeArray = timeRanges.split(",");
            if (timeRangeArray != null) {
                for (String timeRange : timeRangeArray) {
                    overTimeManager.parseTimeRange(timeRange, false);
                }
            }
        }
        String overTimeType = getStringValue(dataMap, overTimePayItemId);
        // The raw code is kept even when it matches neither known value; in that case the pay
        // label is left unchanged.
        overTimePayType = overTimeType;
        if ("DaysOff".equals(overTimeType)) {
            overTimePayField.setTextItemValue(R.string.tiaoxiu);
        } else if ("Overtime".equals(overTimeType)) {
            overTimePayField.setTextItemValue(R.string.jiabanfei);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While `isLoading` is set, lifting a finger calls `initData` again after 100 ms and
        // clears the flag. Every touch event is consumed, whatever its action.
        if(event.getAction() == MotionEvent.ACTION_UP && isLoading) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initData();
                    isLoading = false;
                }
            }, 100L);
        }
        return true;
    }
}
