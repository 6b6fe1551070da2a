/*
 * Drives a claim-style apply form with a reason text box, an amount field, a photo grid and a
 * choice of the next approval step, all shaped by the form definition in formData that the base
 * loader class fills in. The base class calls back into onFormLoaded, onViewLoaded,
 * onActExtsLoaded and onResponseParsed to reveal and prefill views. When the user acts,
 * collectFormParams checks each defined field and copies its value into formValues and
 * extraValues. The finish action then uploads files together with the form data, and the next-step
 * action hands the same data to ApprovalPersonPicker. startStepData carries the chosen start step
 * from the step pickers to collectFormParams, and a non-empty previewData turns the screen into a
 * read-only preview.
 */
package com.garsadex.pocket.workflow.activity.apply.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.activity.apply.BaseApplyLoaderActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyShowDescActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyStepListActivity;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeActivity;
import com.garsadex.pocket.workflow.widget.EditFieldView;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.pocket.workreport.wedgit.ImageGridView;
import com.garsadex.procuratorate.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 申请报销流程
 */
public class CreateAccountApplyActivity extends BaseApplyLoaderActivity {
    
    /**
     * Log tag passed to AppLogger by the step and assign-user logging below.
     */
    private static final String TAG = CreateAccountApplyActivity.class.getSimpleName();
    
    /**
     * Hidden in initViews and made visible only once the response is parsed or a preview is shown,
     * so a half-filled form is never displayed.
     */
    protected RelativeLayout mainLayout;
    
    protected EditText reasonView;
    protected EditFieldView amountView;
    protected TextView descView;
    
    /**
     * Step map chosen by showStartStep or showSelectedStep; collectFormParams reads its
     * "assignUser" and "taskID", and looks it up by nextTaskID only while it is still null.
     */
    protected Map<String, Object> startStepData;
    
    /**
     * Normalises the amount text each time the amount field loses focus.
     */
    private View.OnFocusChangeListener amountFocusListener = new View.OnFocusChangeListener() {
        
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                formatAmountInput();
            }
        }
    };
    
    /**
     * The layout is set before initialize() so that any view lookups that follow find this
     * screen's views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_workflow_account_apply);
        super.initialize();
        
        // The same -30000 value is passed to fillFormData in onFinishStep and onNextStep.
        fileService = ApplyRequestHelper.createFileService(-30000, apObserver);
        
        // Two chained delays: after 300 ms the keyboard is hidden and the reason box drops focus,
        // then 100 ms later the step field takes focus, so the reason box does not open with the
        // keyboard up.
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                hideSoftInput(reasonView.getWindowToken());
                reasonView.clearFocus();
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        ccSelectField.requestFocus();
                    }
                }, 100);
            }
        }, 300);
        
    }
    
    @Override
    protected void initTitleBar() {
        // Left item cancels and right item goes to the next step; the right item stays hidden
        // until onResponseParsed shows it.
        titleBar = TitleBar.create(this, this,
                this, this,
                R.string.apply_workflow,
                new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.view_title_left:
                                // Formatting runs before either action because a still-focused
                                // amount field has not yet fired its focus-loss listener.
                                formatAmountInput();
                                onClickTitleLeftTv(v);
                                break;
                            case R.id.view_title_right:
                                formatAmountInput();
                                onClickTitleRightTv(v);
                                break;
                            default:
                                break;
                        }
                    }
                },
                TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
                TextView.class, R.string.next_step);
        // Hidden until the form response is parsed, so next or finish cannot be pressed before
        // formData exists.
        titleBar.dismissRightItem(0);
    }
    
    /**
     * Acts only on a non-empty preview; the stored previewData is what makes onBackPressed close
     * without asking.
     */
    @Override
    protected void showPreview(JsonArray previewData, String title) {
        this.previewData = previewData;
        if (previewData != null && previewData.size() > 0) {
            if (ccSelectField != null) {
                ccSelectField.setVisibility(View.GONE);
            }
            if (footerLayout != null) {
                footerLayout.setVisibility(View.GONE);
            }
            if (loadingTipView != null) {
                loadingTipView.setVisibility(View.GONE);
            }
            if (titleBar != null && !TextUtils.isEmpty(title)) {
                titleBar.setCenterText(title);
            }
            // In preview the left item reads close, matching onBackPressed, which simply finishes.
            if (titleBar != null) {
                ((TextView) titleBar.getLeftView(0)).setText(R.string.close);
            }
            
            // A JsonSyntaxException is printed and skips the delayed reveal below, so mainLayout
            // stays hidden for a malformed preview.
            try {
                ArrayList<Map<String, Object>> dataList = gson.fromJson(previewData,
                        new TypeToken<ArrayList<Map<String, Object>>>() {
                        }.getType());
                
                if (dataList != null && dataList.size() > 0) {
                    
                }
                
                if (reasonView.getVisibility() == View.GONE) {
                    reasonView.setVisibility(View.VISIBLE);
                }
                
                // Staged 200 ms delays: first clear the reason box's focus and show the layout,
                // then move focus to the content layout once it is visible.
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        reasonView.clearFocus();
                        if (mainLayout != null) {
                            mainLayout.setVisibility(View.VISIBLE);
                        }
                        handler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                if (findViewById(R.id.ll_content_layout) != null) {
                                    findViewById(R.id.ll_content_layout).requestFocus();
                                }
                            }
                        }, 200);
                    }
                }, 200);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        
        // Kept hidden until onResponseParsed or showPreview reveals it.
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        mainLayout.setVisibility(View.GONE);
        reasonView = (EditText) findViewById(R.id.et_workflow_reason);
        ccSelectField = (TextFieldView) findViewById(R.id.tv_approval_step);
        descView = (TextView) findViewById(R.id.tv_workflow_desc);
        footerLayout = (LinearLayout) findViewById(R.id.ll_workflow_desc);
        descView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onClickQueryAllDescTv(v);
            }
        });
        
        loadingTipView = (TextView) findViewById(R.id.empty_bg_tip);
        loadingTipView.setVisibility(View.GONE);
        
        imageGridView = (ImageGridView) findViewById(R.id.pfi_prove_image);
        amountView = (EditFieldView) findViewById(R.id.efv_amount);
        // LengthFilter caps the text at 14 characters, and DecimalInputFilter is applied alongside
        // it to every edit.
        amountView.setFilters(new InputFilter[] {
                new LengthFilter(14), new BaseApplyActivity.DecimalInputFilter() });
        amountView.setOnFocusChangeListener(amountFocusListener);
        // Numeric keyboard that also allows a decimal point.
        amountView.setFieldValueInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
    
    /**
     * Parses the trimmed amount with a default-locale DecimalFormat and writes the string form of
     * the resulting BigDecimal back into the field. Empty text is left untouched, and any failure
     * in parsing or casting is caught and printed, which leaves the text unchanged.
     */
    private void formatAmountInput() {
        DecimalFormat df = new DecimalFormat();
        String content = amountView.getTextItemValue().toString().trim();
        try {
            if (!TextUtils.isEmpty(content)) {
                BigDecimal bd = (BigDecimal) df.parse(content);
                String value = bd.toString();
                amountView.setTextItemValue(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onClickTitleLeftTv(View v) {
        onBackPressed();
    }
    
    /**
     * In preview mode back just closes; otherwise it may ask before discarding the input.
     */
    @Override
    public void onBackPressed() {
        if (previewData != null && previewData.size() > 0) {
            finish();
        } else {
            showCancelDialog();
        }
    }
    
    /**
     * Only CREATE mode can prompt. If reason, photos and amount are all empty it finishes at once,
     * and otherwise it asks for confirmation. Other modes finish without asking.
     */
    private void showCancelDialog() {
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            
            String content = amountView.getTextItemValue().toString().trim();
            
            if (TextUtils.isEmpty(reasonView.getText().toString().trim())
                    && imageGridView.getPictureCount() <= 0
                    && TextUtils.isEmpty(content)) {
                finish();
            } else {
                final MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(this);
                
                builder.setMessage(getString(R.string.cancel_apply));
                builder.setPositiveText(getString(R.string.yes));
                builder.setNegativeText(getString(R.string.no));
                
                builder.setPositiveListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // finish() only schedules the close, so the dialog is still dismissed here
                        // to avoid leaving it attached.
                        finish();
                        builder.dismiss();
                    }
                });
                
                builder.setNegativeListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
                
                // The created dialog is kept in alertDialog while the builder is the one shown.
                alertDialog = builder.create();
                
                builder.show();
            }
        } else {
            finish();
        }
    }
    
    /**
     * Opens the description screen with the form's "remark" text, formatting the amount first
     * because the field may still hold focus.
     */
    public void onClickQueryAllDescTv(View v) {
        formatAmountInput();
        Intent i = new Intent(this, WorkflowApplyShowDescActivity.class);
        i.putExtra("extra_workflow_desc", getStringValue(formData, "remark"));
        startActivity(i);
        ActivityUtils.applyTransition(this);
    }
    
    @Override
    protected boolean isFormValid() {
        return false;
    }
    
    @Override
    protected void submit() {
        
    }
    
    /**
     * Validates the fields declared in formData's "view" list and fills formValues and extraValues
     * for the request. It returns false after toasting the first failing field, in list order, and
     * by then extraValues may already hold values from earlier fields. It returns true when every
     * declared field passes.
     */
    private boolean collectFormParams() {
        
        // The type and process ids are sent only when the launching intent carried them.
        if (getIntent().hasExtra("extra_workflow_type_id")) {
            formValues.put("processDefineId", workflowTypeId);
        }
        if (getIntent().hasExtra("extra_workflow_process_id")) {
            formValues.put("processId", processId);
        }
        // startTime doubles as the request id.
        formValues.put("reqId", startTime);
        if (!TextUtils.isEmpty(taskInstId)) {
            formValues.put("taskInstId", taskInstId);
        }
        
        if (formData != null) {
            // With an "isNeedAssignNext" block, the assignee data comes from startStepData; if no
            // step was shown yet, the step is looked up by nextTaskID.
            Map<String, Object> isNeedAssignNextMap = getMapValue(formData,
                    "isNeedAssignNext");
            if (isNeedAssignNextMap != null) {
                String taskId = getStringValue(isNeedAssignNextMap, "nextTaskID");
                if (startStepData == null) {
                    startStepData = findActExtByTaskId(taskId);
                }
                
                this.extraValues.put("nextTaskID",
                        getStringValue(isNeedAssignNextMap, "nextTaskID"));
                Map<String, Object> assignUserMap = getMapValue(
                        startStepData, "assignUser");
                this.extraValues.put("assignUserID", assignUserMap);
                AppLogger.info(TAG, "assignUserId is " + assignUserMap);
                this.extraValues.put("assignTaskID",
                        getStringValue(startStepData, "taskID"));
                // The reason is also stored under the fixed key "reason", besides its itemId key
                // in the loop below.
                String reason = reasonView.getText().toString().trim();
                this.extraValues.put("reason", reason);
            }
        }
        
        // Each view entry's "id" selects the widget to read, and its "itemId" is the key for the
        // value. A missing itemId skips storing the value, but the checks still run.
        ArrayList<Map<String, Object>> viewLsit = getMapListValue(formData,
                "view");
        if (viewLsit != null) {
            int size = viewLsit.size();
            String fieldId;
            for (int i = 0; i < size; i++) {
                Map<String, Object> view = viewLsit.get(i);
                // The reason is required whenever the form declares it.
                if ("reason".equals(view.get("id"))) {
                    String reason = reasonView.getText().toString().trim();
                    if (TextUtils.isEmpty(reason)) {
                        this.showCenterToastById(R.string.please_input_apply_reason);
                        return false;
                    } else {
                        fieldId = getStringValue(view, "itemId");
                        if (!TextUtils.isEmpty(fieldId)) {
                            this.extraValues.put(fieldId, reason);
                        }
                    }
                    
                } else if ("photo".equals(view.get("id"))) {
                    // Photos are not required; the grid's hash key list is stored as is, even when
                    // empty.
                    int count = imageGridView.getPictureCount();
                    
                    fieldId = getStringValue(view, "itemId");
                    if (!TextUtils.isEmpty(fieldId)) {
                        this.extraValues.put(fieldId,
                                imageGridView.getImageHashKeyList());
                    }
                    
                } else if ("amount".equals(view.get("id"))) {
                    // The amount is rejected when empty or when it is all zeros. The regex matches
                    // "0", "000", ".", "0.0" and "0.00", so each of these shows the
                    // positive-number tip, while "0.5" passes.
                    Map<String, Object> atts = getMapValue(view, "atts");
                    Long maxVal = Long.MAX_VALUE;
                    String amount = amountView.getTextItemValue().toString()
                            .trim();
                    // Stays 0.00 when parsing fails, and only the limit check below uses it.
                    double amountDouble = 0.00;
                    try {
                        amountDouble = Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(amount)) {
                        this.showCenterToastById(R.string.input_amount);
                        return false;
                    } else if (amount.matches("(0*)(\\.0{0,2})?")) {
                        this.showCenterToastById(R.string.input_positive_num_tip);
                        return false;
                    } else if (amountDouble > maxVal) {
                        // The limit message has maxVal formatted into it.
                        this.showCenterToast(getString(R.string.amount_more_than_limit,
                                maxVal));
                        return false;
                    } else {
                        // The trimmed text is stored as typed, not the parsed double.
                        fieldId = getStringValue(view, "itemId");
                        if (!TextUtils.isEmpty(fieldId)) {
                            this.extraValues.put(fieldId, amount);
                        }
                    }
                }
            }
        }
        
        return true;
    }
    
    /**
     * Finish path: validate and copy the fields first, then check the network. fillFormData builds
     * the request and its upload list from the values just collected, and FileNetService uploads
     * the files with that data.
     */
    @Override
    public void onFinishStep() {
        // 得到当前表单输入的数据
        if (collectFormParams()) {
            // The network is checked only after validation, so input errors are shown even when
            // offline.
            if (!NetChangeReciver.isNetworkAvailable()) {
                showCenterToastById(R.string.workflow_network_failed_msg);
            } else {
                showProgress(R.string.commiting);
                
                LinkedHashSet<UploadInfo> uploadInfoList = new LinkedHashSet<UploadInfo>();
                WorkflowFormData data = new WorkflowFormData();
                
                fillFormData(data, uploadInfoList, -30000);
                FileNetService.getInstance().uploadFiles(uploadInfoList, data);
            }
            
        }
    }
    
    /**
     * Next-step path: no network check here. The filled data, upload list and current step name go
     * to ApprovalPersonPicker to choose an approver.
     */
    @Override
    public void onNextStep() {
        if (collectFormParams()) {
            LinkedHashSet<UploadInfo> uploadInfoList = new LinkedHashSet<UploadInfo>();
            WorkflowFormData data = new WorkflowFormData();
            
            fillFormData(data, uploadInfoList, -30000);
            ApprovalPersonPicker.pickApprovalPerson(this, getString(R.string.select_approval_person),
                    ccSelectField.getTextItemValue().toString().trim(), data,
                    uploadInfoList);
        }
    }
    
    /**
     * Opens the step list only when formData reports "success", passing its "actExts". Request
     * code 1 sends the picked step back through onActivityResult.
     */
    public void selectStartActivity(View v) {
        
        if (getBooleanValue(formData, "success")) {
            Intent intent = new Intent(this, WorkflowApplyStepListActivity.class);
            intent.putExtra("extra_workflow_step_list",
                    getMapListValue(formData, "actExts"));
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.activity_open_down_up, R.anim.alpha_no_changed);
        }
        
    }
    
    /**
     * Shows the picked step's name and sets startStepData. When the step already has an assignUser
     * "value", the right item reads finish and is tagged 1111; otherwise it reads next step and is
     * tagged 2222.
     */
    protected void showSelectedStep(Map<String, Object> stepItem) {
        if (stepItem != null) {
            ccSelectField.setTextItemValue((String) stepItem.get("taskName"));
            Map<String, String> assignUser = (Map<String, String>) stepItem.get("assignUser");
            AppLogger.info(TAG, "initStartActivity: assignUser = " + assignUser);
            if (assignUser != null && !TextUtils.isEmpty(assignUser.get("value"))) {
                titleBar.setRightItemResource(0, R.string.finish);
                ((TextView) titleBar.getRightView(0)).setTag(1111);
            } else {
                titleBar.setRightItemResource(0, R.string.next_step);
                ((TextView) titleBar.getRightView(0)).setTag(2222);
            }
            startStepData = stepItem;
        }
    }
    
    /**
     * super runs first so the base class also sees every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Codes 123, 456 and 789 are forwarded to the image grid's matching callbacks, and code 1
        // is the step-list result from selectStartActivity or selectStep.
        switch (requestCode) {
            case 123: {
                imageGridView.onCameraResult(requestCode, resultCode, data);
                break;
            }
            case 456: {
                imageGridView.onPicturesSelected(requestCode, resultCode, data);
                break;
            }
            case 789: {
                imageGridView.onPicturesDeleted(requestCode, resultCode, data);
                break;
            }
            case 1: {
                // A cancelled pick or missing data leaves the current step unchanged.
                if (resultCode == RESULT_OK && data != null) {
                    Map<String, Object> stepItem = (Map<String, Object>) data.getSerializableExtra("extra_workflow_step");
                    if (stepItem != null) {
                        showSelectedStep(stepItem);
                    }
                }
                
                break;
            }
            default: {
                AppLogger.info("tag_view", "illegal argument requestCode");
                break;
            }
        }
    }
    
    // 选择后续审批节点
    public void selectStep(View v) {
        Intent intent = new Intent(this, WorkflowApplyStepListActivity.class);
        intent.putExtra("extra_edit_type",
                EditWorkflowTypeActivity.EditType.EDIT_STEP.toString());
        startActivityForResult(intent, 1);
    }
    
    /**
     * Restores saved field values only outside CREATE mode, then reveals the form and the right
     * item that initTitleBar hid.
     */
    @Override
    public void onResponseParsed(Loader<String> loader, String data) {
        if (mode != BaseApplyActivity.ApplyMode.CREATE) {
            restoreFormData();
        }
        mainLayout.setVisibility(View.VISIBLE);
        titleBar.showRightItem(0);
    }
    
    /**
     * The first step is always shown as the start step. The field becomes a clickable picker with
     * an arrow only when there is more than one step and stepIndex is non-zero; otherwise the
     * arrow and click handler are removed. An empty or null list changes nothing.
     */
    @Override
    protected void onActExtsLoaded(List<Map<String, Object>> actExts) {
        if (actExts != null) {
            int size = actExts.size();
            if (size > 0) {
                showStartStep(actExts.get(0));
                if ((size > 1) && (stepIndex != 0)) {
                    ccSelectField.setCompoundDrawables(0, 0, R.drawable.contents_arrow,
                            0);
                    ccSelectField.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            formatAmountInput();
                            selectStartActivity(v);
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
     * Same effect as showSelectedStep, but it reads through the getMapValue and getStringValue
     * helpers instead of casting the map entries directly.
     */
    protected void showStartStep(Map<String, Object> stepItem) {
        if (stepItem != null) {
            ccSelectField.setTextItemValue(getStringValue(stepItem, "taskName"));
            Map<String, Object> assignUser = getMapValue(stepItem, "assignUser");
            AppLogger.info(TAG, "initStartActivity: assignUser = " + assignUser);
            if (assignUser != null && !TextUtils.isEmpty(getStringValue(assignUser, "value"))) {
                titleBar.setRightItemResource(0, R.string.finish);
                ((TextView) titleBar.getRightView(0)).setTag(1111);
            } else {
                titleBar.setRightItemResource(0, R.string.next_step);
                ((TextView) titleBar.getRightView(0)).setTag(2222);
            }
            startStepData = stepItem;
        }
    }
    
    /**
     * Makes the reason box visible when any non-null view entry has id "reason"; other ids need
     * nothing here.
     */
    @Override
    protected void onViewLoaded(List<Map<String, Object>> views) {
        if (views != null) {
            for (Map<String, Object> view : views) {
                if (view != null) {
                    if ("reason".equals(getStringValue(view, "id"))) {
                        if (reasonView.getVisibility() == View.GONE) {
                            reasonView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Runs only while restored is false. It first finds the itemId keys of the reason, photo and
     * amount views, then reads their values from formData's "data" map under those keys.
     */
    @SuppressWarnings("unchecked")
    private void restoreFormData() {
        if (!restored) {
            ArrayList<Map<String, Object>> viewLsit = getMapListValue(
                    formData, "view");
            String reasonTag = null, imageTag = null, amountTag = null;
            
            if (viewLsit != null && viewLsit.size() > 0) {
                int size = viewLsit.size();
                for (int i = 0; i < size; i++) {
                    Map<String, Object> view = viewLsit.get(i);
                    if ("reason".equals(view.get("id"))) {
                        reasonTag = getStringValue(view, "itemId");
                    }
                    
                    if ("photo".equals(view.get("id"))) {
                        imageTag = getStringValue(view, "itemId");
                    }
                    
                    if ("amount".equals(view.get("id"))) {
                        amountTag = getStringValue(view, "itemId");
                    }
                }
            }
            
            Map<String, Object> dataMap = getMapValue(formData, "data");
            
            String reasonValue = getStringValue(dataMap, reasonTag);
            // Puts the cursor after the restored text: a reason of "abc" gives selection 3, and
            // null gives 0.
            int selection = reasonValue == null ? 0 : reasonValue.length();
            reasonView.setText(reasonValue);
            reasonView.setSelection(selection);
            // Stored image entries go back into the grid.
            restoreImageInfos(getListValue(dataMap, imageTag), imageGridView);
            String amount = getStringValue(dataMap, amountTag);
            // An empty stored amount leaves the field as it is.
            if (!TextUtils.isEmpty(amount)) {
                amountView.setTextItemValue(amount);
            }
        }
    }
    
    /**
     * The description text is fixed, and the footer and description are shown only when formData
     * has a non-empty "remark", which onClickQueryAllDescTv later displays.
     */
    @Override
    protected void onFormLoaded() {
        if (formData != null) {
            String processName = getStringValue(formData, "processName");
            descView.setText(getString(R.string.apply_desc2));
            if (TextUtils.isEmpty(getStringValue(formData, "remark"))) {
                footerLayout.setVisibility(View.GONE);
                descView.setVisibility(View.GONE);
            } else {
                footerLayout.setVisibility(View.VISIBLE);
                descView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Reads back the four keys written in onSaveInstanceState: reason, image list, amount and step
     * name.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        reasonView.setText(savedInstanceState.getCharSequence("reason"));
        imageGridView
                .addPicturesFromJson(savedInstanceState
                        .getStringArrayList("imageHashKey"));
        amountView.setTextItemValue(savedInstanceState.getString("amount"));
        ccSelectField.setTextItemValue(savedInstanceState.getString("nextTask"));
    }
    
    /**
     * Saves the reason, the grid's image labels, the amount text and the shown step name, so a
     * recreated activity can refill them in onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("reason", reasonView.getText());
        outState.putStringArrayList("imageHashKey",
                (ArrayList<String>) imageGridView.getImageLabelList());
        outState.putString("amount", amountView.getTextItemValue().toString());
        outState.putString("nextTask", ccSelectField.getTextItemValue()
                .toString());
    }
    
}
