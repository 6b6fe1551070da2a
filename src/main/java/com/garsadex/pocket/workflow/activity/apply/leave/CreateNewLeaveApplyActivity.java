/*
 * Runs a leave application form driven by a JSON form definition. The loader result arrives in
 * handleLoadResult. It parses the JSON off the UI thread into formData, then on the UI thread sets
 * the title and the first approval step and calls onResponseParsed. In create mode that shows the
 * leave type field and adds an editable time row; in any other mode it fills the widgets from the
 * stored "data" map. showPreview is a separate path that lays the form out from a JsonArray.
 * onFinishStep and onNextStep both call collectFormData, which validates each entry of the "view"
 * list and writes its value into extraValues under that entry's itemId before a WorkflowFormData
 * is built.
 */
package com.garsadex.pocket.workflow.activity.apply.leave;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.json.JsonUtils;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.activity.apply.BaseApplyLoaderActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyShowDescActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyStepListActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowLeaveTypeListActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowLeaveTypeListActivity.ItemEntity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as formData, formValues, extraValues, previewData, titleBar, footerLayout,
 * loadingTipView, imageGridView, copyToField, mode and stepIndex are used here but not declared
 * here, so they come from the base classes and are shared with them.
 */
public class CreateNewLeaveApplyActivity extends
        BaseApplyLoaderActivity
{
    /**
     * Tag passed to every AppLogger.info call in this class.
     */
    public static final String TAG = CreateNewLeaveApplyActivity.class.getSimpleName();

    protected EditText reasonEdit;
    protected TextView approvalStepText, workflowDescText;
    protected LinearLayout approvalStepLayout;
    protected RelativeLayout mainLayout;
    protected TextFieldView leaveTypeView;
    protected EditFieldView totalDayView;
    // 添加请假时间按钮
    protected TextView addLeaveTimeText;
    protected LinearLayout travelLayout;
    /**
     * Owns the leave time rows inside travelLayout. It is created in initViews, so it must exist
     * before showPreview, onResponseParsed or restoreFormData add rows.
     */
    protected LeaveTimeItemManager leaveTimeHelper;
    /**
     * Map for the approval step chosen as the first step. setStartStep writes it. collectFormData
     * reads its "assignUser" and "taskID", and looks it up by nextTaskID if no step has been set
     * yet.
     */
    protected Map<String, Object> currentTask;




    /**
     * The loader payload is cast to String, so a loader that delivers any other type would raise
     * ClassCastException here.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (String) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.initialize() and before the file service is created, so
        // that every later findViewById lookup finds the inflated views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_new_leave_apply);

        super.initialize();
        // The value -10000 given here is the same one passed to fillFormData in onFinishStep and
        // onNextStep, which ties the upload tasks to this service and its observer.
        fileService = ApplyRequestHelper.createFileService(-10000, apObserver);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 200l);
    }

    @Override
    protected void showPreview(JsonArray array, String title) {

        // Stored before the size check. onBackPressed finishes at once whenever this array is
        // non-empty, skipping the discard prompt.
        previewData = array;

        // An empty or null array leaves every view as it was; only the previewData field changes.
        if (array != null && array.size() > 0) {

            // 1.显示布局
            if (mainLayout != null) {
                mainLayout.setVisibility(View.VISIBLE);
            }

            if (approvalStepLayout != null) {
                approvalStepLayout.setVisibility(View.GONE);
            }

            if (footerLayout != null) {
                footerLayout.setVisibility(View.GONE);
            }

            if (loadingTipView != null) {
                loadingTipView.setVisibility(View.GONE);
            }

            if ((titleBar != null) && !TextUtils.isEmpty(title)) {
                titleBar.setCenterText(title);
            }

            // The first left title view is cast to TextView and relabelled as close.
            if (titleBar != null) {
                TextView textView = (TextView) titleBar.getLeftView(0);
                textView.setText(R.string.close);
            }

            reasonEdit.setVisibility(View.VISIBLE);

            // 初始化原先申请流程
            try {
                // Gson turns each array element into a map, for example
                // {"id":"leavetype","allowBlank":false}. A JsonSyntaxException is only logged,
                // which leaves the layout visible but adds no time row.
                @SuppressWarnings("unchecked")
                ArrayList<Map<String, Object>> viewList = (ArrayList<Map<String, Object>>) gson.fromJson(
                        array, new TypeToken<ArrayList<Map<String, Object>>>() {
                        }.getType());
                if (viewList != null && viewList.size() > 0) {
                    int viewListSize = viewList.size();
                    boolean hasLeavetype = false, allowBlankLeavetype = false;


                    // 判断是否有请假类型，以及是否允许为空
                    for (int i = 0; i < viewListSize; i++) {
                        Map<String, Object> viewMap = viewList.get(i);
                        if ("leavetype".equals(viewMap.get("id"))) {
                            hasLeavetype = true;
                            allowBlankLeavetype = toBoolean(viewMap.get("allowBlank"));
                        }
                    }

                    // The leave type field appears only when the definition contains a leavetype
                    // entry. Otherwise it stays hidden.
                    if (!hasLeavetype) {
                        leaveTypeView.setVisibility(View.GONE);
                    } else {
                        leaveTypeView.setVisibility(View.VISIBLE);
                        // The R.string.xuantian hint is set only when allowBlank is false. When
                        // allowBlank is true, the field keeps its existing hint.
                        if (!allowBlankLeavetype) {
                            leaveTypeView.getTextItemTextView().setHint(R.string.xuantian);// 不允许空就填选择
                        }
                    }
                    // Adds one time row with the flag false. The create path in
                    // enableLeaveTimeSelection passes true instead.
                    leaveTimeHelper.addTimeItem(false);

                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void initViews() {
        // Hidden until the loaded data has been parsed. onResponseParsed and showPreview make it
        // visible again.
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        mainLayout.setVisibility(View.GONE);
        leaveTypeView = (TextFieldView) findViewById(R.id.tfv_leavetype);
        approvalStepLayout = (LinearLayout) findViewById(R.id.tv_approval_step_layout);
        // Initial click handler for the step row. After loading, handleLoadResult either sets it
        // again or removes it, depending on the number of steps and allowSkip.
        approvalStepLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStartStep(v);
            }
        });
        reasonEdit = (EditText) findViewById(R.id.et_workflow_reason);


        approvalStepText = (TextView) findViewById(R.id.tv_approval_step);
        approvalStepText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        workflowDescText = (TextView) findViewById(R.id.tv_workflow_desc);
        footerLayout = (LinearLayout) findViewById(R.id.ll_workflow_desc);
        workflowDescText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickQueryAllDescTv(v);
            }
        });

        loadingTipView = (TextView) findViewById(R.id.empty_bg_tip);
        loadingTipView.setVisibility(View.GONE);
        workflowDescText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickQueryAllDescTv(v);
            }
        });


        imageGridView = (ImageGridView) findViewById(R.id.pfi_prove_image);
        // Passes the key of the current selection so the picker can start from it. Request code
        // 10000 is answered in the case 10000 branch of onActivityResult, which calls
        // setLeaveType.
        leaveTypeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateNewLeaveApplyActivity.this,
                        WorkflowLeaveTypeListActivity.class);
                WorkflowLeaveTypeListActivity.ItemEntity entity = getSelectedLeaveType();
                if (entity != null) {
                    intent.putExtra("extra_leavetype_entity_value",
                            entity.key);
                }
                startActivityForResult(intent, 10000);
            }
        });
        totalDayView = (EditFieldView) findViewById(R.id.efv_totalday);
        // Input is capped at 10 characters and passed through the decimal filter. The numeric
        // keyboard with the decimal flag is set separately, and focusListener normalises the text
        // when the field loses focus.
        totalDayView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new BaseApplyActivity.DecimalInputFilter()});
        totalDayView.setOnFocusChangeListener(focusListener);
        totalDayView.setFieldValueInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        addLeaveTimeText = (TextView) findViewById(R.id.tv_add_leave_time);
        addLeaveTimeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addLeaveTime(v);
            }
        });
        travelLayout = (LinearLayout) findViewById(R.id.ll_travel_layout);

        // The helper receives this activity and the container it adds time rows to.
        leaveTimeHelper = new LeaveTimeItemManager(this, travelLayout);


        // The condition > 11 means API level 12 and above. On those versions, rows added to or
        // removed from travelLayout are animated by the LayoutTransition.
        if (Build.VERSION.SDK_INT > 11) {
            LayoutTransition mTransitioner = new LayoutTransition();
            travelLayout.setLayoutTransition(mTransitioner);
        }


        copyToField = (TextFieldView) findViewById(R.id.tfv_select_ccto);
        if (copyToField != null) {
            // The label is the number of chosen copy-to contacts followed by the person string;
            // for example, 3 contacts show as "3" plus that string. Clicking passes both the
            // chosen and preselected contact collections to selectContacts.
            copyToField.setTextItemValue(copyToContacts.size() + getString(R.string.person));

            copyToField.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectContacts(copyToContacts, preselectedContacts);
                }
            });
        }
    }

    /**
     * 事件响应函数
     */
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {

        // Reformats only when focus leaves the total day field. Gaining focus does nothing.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                formatTotalDay();
            }
        }
    };

    /**
     * 格式化请假天数
     */
    private void formatTotalDay() {
        // setParseBigDecimal(true) makes parse return a BigDecimal, so the cast below holds and no
        // float rounding enters the text. An empty field is left untouched. Text that cannot be
        // parsed from its start throws ParseException, which is caught, so the typed text stays as
        // it is.
        DecimalFormat df = new DecimalFormat();
        df.setParseBigDecimal(true);
        String value = totalDayView.getTextItemValue().toString().trim();
        try {
            if (!TextUtils.isEmpty(value)) {
                Number number = df.parse(value);
                String formatedValue = ((BigDecimal) number).toString();
                // The parsed number's string replaces what the user typed, so the field holds the
                // normalised form before collectFormData reads it.
                totalDayView.setTextItemValue(formatedValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加新的请假时间项
     */
    private void addLeaveTime(View v) {
        // Appends another editable time row, with the same flag that showPreview uses.
        leaveTimeHelper.addTimeItem(false);
    }

    /**
     * 获取当前选择请假类型对象
     */
    private WorkflowLeaveTypeListActivity.ItemEntity getSelectedLeaveType() {
        WorkflowLeaveTypeListActivity.ItemEntity entity = null;
        Object tag = leaveTypeView.getTag();
        if (tag != null && tag instanceof WorkflowLeaveTypeListActivity.ItemEntity) {
            entity = (WorkflowLeaveTypeListActivity.ItemEntity) tag;
        }
        return entity;
    }

    /**
     * 选择请假类型
     */
    public void setLeaveType(WorkflowLeaveTypeListActivity.ItemEntity entity) {
        if (entity != null) {
            leaveTypeView.setTag(entity);
            String value = entity.name;
            leaveTypeView.setTextItemValue(value);
        }
    }

    @Override
    public void onClickTitleLeftTv(View view) {
        // The title bar's left button goes through the same exit logic as the back key.
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // In preview, that is when showPreview received a non-empty array, the screen closes
        // without asking.
        if (previewData != null && previewData.size() > 0) {
            finish();
        } else {
            /** 当拥有表单内容时，点击回退键要出现提示框 */
            checkExitOnBack();
        }
    }

    /**
     * 退出界面时的检查
     */
    private void checkExitOnBack() {

        // Only create mode can prompt. Other modes leave at once.
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            String reason = reasonEdit.getText().toString().trim();
            String leaveType = leaveTypeView.getTextItemValue().toString().trim();// 假期
            String totalDay =String.valueOf(totalDayView.getTextItemValue().toString().trim());// 请假天数

            // The form counts as untouched only when the reason, picture count, leave type and
            // total day are all empty and the helper reports no entered time. Any one of them
            // being filled leads to the yes/no dialog.
            if (TextUtils.isEmpty(reason) && imageGridView.getPictureCount() <= 0
                    && TextUtils.isEmpty("") && TextUtils.isEmpty(leaveType)
                    && TextUtils.isEmpty(totalDay)
                    && !leaveTimeHelper.hasAnyTime()) {
                finish();
            } else {
                final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
                builder.setMessage(getString(R.string.cancel_apply));
                builder.setPositiveText(getString(R.string.yes));
                builder.setNegativeText(getString(R.string.no));
                // "Yes" finishes the activity and dismisses the dialog. "No" only dismisses it, so
                // the form stays as it is.
                builder.setPositiveListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        builder.dismiss();
                    }
                });
                builder.setNegativeListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        builder.dismiss();
                    }
                });
                alertDialog = builder.create();
                builder.show();
            }
        } else {
            // 编辑时直接离开
            finish();
        }
    }

    /**
     * 查看完整描述
     */
    public void onClickQueryAllDescTv(View view) {
        // Sends the "remark" text from the loaded formData to the description screen, then applies
        // the shared transition animation.
        Intent intent = new Intent(this, WorkflowApplyShowDescActivity.class);
        intent.putExtra("extra_workflow_desc",
                getStringValue(formData, "remark"));
        startActivity(intent);
        ActivityUtils.applyTransition(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Image loading in the grid follows the activity lifecycle: it resumes here and pauses in
        // onPause.
        imageGridView.resumeLoading();
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageGridView.pauseLoading();
    }

    @Override
    protected boolean isFormValid() {


        return false;
    }

    @Override
    protected void submit() {

    }

    /**
     * 采集表单数据
     *
     * @return true:有效;false:无效
     */
    private boolean collectFormData() {
        // The process definition and process ids are added only when the launching intent carried
        // them. reqId always comes from startTime, and taskInstId is added only when it is
        // non-empty.
        if (getIntent().hasExtra("extra_workflow_type_id")) {
            formValues.put("processDefineId", workflowTypeId);
        }
        if (getIntent().hasExtra("extra_workflow_process_id")) {
            formValues.put("processId", processId);
        }
        formValues.put("reqId", startTime);
        if (!TextUtils.isEmpty(taskInstId)) {
            formValues.put("taskInstId", taskInstId);
        }
        if (formData != null) {
            // Assignment data is written only when formData has an isNeedAssignNext map.
            // nextTaskID comes from that map, while assignUser and taskID come from currentTask,
            // which may have been looked up here by nextTaskID.
            Map<String, Object> isNeedAssignNext = getMapValue(formData, "isNeedAssignNext");
            if (isNeedAssignNext != null) {
                String nextTaskId = getStringValue(isNeedAssignNext, "nextTaskID");
                if (currentTask == null) {
                    currentTask = findActExtByTaskId(nextTaskId);
                }

                extraValues.put("nextTaskID", getStringValue(isNeedAssignNext, "nextTaskID"));
                // The whole assignUser map from currentTask, not a single value, is stored under
                // assignUserID.
                Map assignUser = getMapValue(currentTask, "assignUser");
                extraValues.put("assignUserID", assignUser);

                AppLogger.info(TAG, "assignUserId is " + assignUser);
                extraValues.put("assignTaskID", getStringValue(currentTask, "taskID"));
                String reason = reasonEdit.getText().toString().trim();
                extraValues.put("reason", reason);
            }
        }
        // Each view entry is handled according to its "id": reason, photo, leavetype, leavetime or
        // totalday. Entries with other ids are ignored. The first check that fails shows a toast
        // and returns false, and values written for earlier entries remain in extraValues.
        ArrayList<Map<String, Object>> viewList = getMapListValue(formData, "view");

        if (viewList != null) {
            int ListSize = viewList.size();
            for (int i = 0; i < ListSize; i++) {
                Map<String, Object> viewMap = viewList.get(i);
                if ("reason".equals(viewMap.get("id"))) {
                    String name = reasonEdit.getText().toString().trim();
                    // A blank reason stops collection, so submission needs reason text whenever
                    // the definition lists a reason entry.
                    if (TextUtils.isEmpty(name)) {
                        showCenterToastById(R.string.input_apply_reason);
                        return false;
                    }
                    extraValues.put(String.valueOf(viewMap == null ? "" : viewMap.get("itemId")), name);
                }

                if ("photo".equals(viewMap.get("id"))) {
                    // A missing allowBlank counts as false. Here the value is cast straight to
                    // Boolean, whereas the leavetype branch uses toBoolean. The photo check
                    // rejects only when the flag is true and the grid has no pictures. The hash
                    // key list of the images is what gets stored.
                    boolean allowBlank = viewMap.get("allowBlank") == null ? false
                            : (Boolean)viewMap.get("allowBlank");
                    int pictureCount = imageGridView.getPictureCount();
                    if (allowBlank && pictureCount <= 0) {
                        showCenterToastById(R.string.prove_not_allow_empty);
                        return false;
                    }
                    extraValues.put(String.valueOf(viewMap == null ? "" : viewMap.get("itemId")), imageGridView
                            .getImageHashKeyList());
                }

                if ("leavetype".equals(viewMap.get("id"))) {
                    String leaveType = leaveTypeView.getTextItemValue().toString().trim();
                    // 验证
                    boolean allowBlank = toBoolean(viewMap.get("allowBlank"));
                    // This rejects an empty leave type when allowBlank is true. The entity key,
                    // not the displayed name, is stored, and nothing is stored when no entity was
                    // chosen.
                    if (allowBlank && TextUtils.isEmpty(leaveType)) {
                        showCenterToastById(R.string.input_apply_leavetype);
                        return false;
                    }
                    WorkflowLeaveTypeListActivity.ItemEntity entity = (WorkflowLeaveTypeListActivity.ItemEntity) leaveTypeView.getTag();
                    if (entity != null) {
                        // 提交数据
                        extraValues.put(String.valueOf(viewMap == null ? "" : viewMap.get("itemId")), entity.key);
                    }
                }
                // The time range text is built for every view entry, but only the leavetime branch
                // uses it.
                String leaveTime =  leaveTimeHelper.buildTimeRangeText();
                if ("leavetime".equals(viewMap.get("id"))) {
                    // Any row failing the helper's validation stops collection. The key is written
                    // only when itemId is non-empty.
                    if (!leaveTimeHelper.validateTimes()) {// 验证时间合法性
                        return false;// 不合法告一段落
                    }

                    String key = getStringValue(viewMap, "itemId");
                    if (!TextUtils.isEmpty(key)) {
                        extraValues.put(key, leaveTime);
                    }
                }

                if ("totalday".equals(viewMap.get("id"))) {
                    // Empty text is rejected first. The text is then parsed only to check that it
                    // is greater than zero, and the raw text, not the parsed number, is what gets
                    // stored. For example, "0" and "0.0" parse to 0 and are rejected, "0.5"
                    // passes, and text that cannot be parsed raises ParseException and is
                    // rejected.
                    String totalDay = String.valueOf(totalDayView.getTextItemValue());
                    if (TextUtils.isEmpty(totalDay)) {
                        showCenterToastById(R.string.input_apply_totalday);
                        return false;
                    }

                    DecimalFormat df = new DecimalFormat();
                    try {
                        if (!TextUtils.isEmpty(totalDay)) {
                            Number number = df.parse(totalDay);
                            if (number == null || number.floatValue() <= 0) {
                                showCenterToastById(R.string.input_apply_totalday2);
                                return false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showCenterToastById(R.string.input_apply_totalday2);
                        return false;
                    } catch (Error e) {
                        e.printStackTrace();
                        showCenterToastById(R.string.input_apply_totalday2);
                        return false;
                    }

                    String key = getStringValue(viewMap, "itemId");
                    if (!TextUtils.isEmpty(key)) {
                        extraValues.put(key, totalDay);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onFinishStep() {
        // Validation comes first. Without a network the user sees a toast and nothing is sent.
        // Otherwise progress is shown, fillFormData fills the task and the set of files to upload,
        // and FileNetService receives both.
        if (collectFormData()) {
            if (!NetChangeReciver.isNetworkAvailable()) {
                showCenterToastById(R.string.workflow_network_failed_msg);
            } else {
                showProgress(R.string.commiting);
                LinkedHashSet<UploadInfo> uploadInfos = new LinkedHashSet<UploadInfo>();
                WorkflowFormData task = new WorkflowFormData();
                fillFormData(task, uploadInfos, -10000);
                FileNetService.getInstance().uploadFiles(uploadInfos, task);
            }
        }
    }

    @Override
    public void onNextStep() {
        // Builds the same task and upload set as onFinishStep, with no network check here, and
        // hands them to the approval person picker together with the displayed step name.
        if (collectFormData()) {
            LinkedHashSet<UploadInfo> uploadInfos = new LinkedHashSet<UploadInfo>();
            WorkflowFormData task = new WorkflowFormData();
            fillFormData(task, uploadInfos, -10000);
            ApprovalPersonPicker.pickApprovalPerson(CreateNewLeaveApplyActivity.this,
                    getString(R.string.select_approval_person), approvalStepText.getText()
                            .toString().trim(), task, uploadInfos);
        }

    }

    public void selectStartStep(View view) {
        // Opens the step list only when formData reports success, passing the "actExts" step list.
        // The result returns with request code 1 and goes to setStartStep.
        if (getBooleanValue(formData, "success")) {
            Intent intent = new Intent(this, WorkflowApplyStepListActivity.class);
            intent.putExtra("extra_workflow_step_list", getMapListValue(
                    formData, "actExts"));
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.activity_open_down_up, R.anim.alpha_no_changed);
        }
    }

    /**
     * 设置首节点
     */
    protected void setStartStep(Map<String, Object> taskMap) {
        // A null map is ignored. The step name is shown. When the step's assignUser has a
        // non-empty "value", the right title item reads finish and is tagged 1111; otherwise it
        // reads next step and is tagged 2222. The two tags record which of the two labels is
        // shown.
        if (taskMap != null) {
            approvalStepText.setText((String) taskMap.get("taskName"));
            Map assignUser = (Map) taskMap.get("assignUser");
            AppLogger.info(TAG, "initStartActivity: assignUser = " + assignUser);
            if ((assignUser != null)
                    && (!TextUtils.isEmpty((String) assignUser.get("value")))) {
                titleBar.setRightItemText(0, getString(R.string.finish));
                ((TextView) titleBar.getRightView(0)).setTag(Integer.valueOf(1111));
            } else {
                titleBar.setRightItemText(0, getString(R.string.next_step));
                ((TextView) titleBar.getRightView(0)).setTag(Integer.valueOf(2222));
            }
            currentTask = taskMap;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs before the switch for every result. Codes 123, 456 and 789 are
        // passed on to the image grid.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 123:
                imageGridView.onCameraResult(requestCode, resultCode, data);
                break;
            case 456:
                imageGridView.onPicturesSelected(requestCode, resultCode, data);
                break;
            case 789:
                imageGridView.onPicturesDeleted(requestCode, resultCode, data);
                break;
            case 10000:
                // Cancelled results and results without data are ignored. A missing extra gives
                // null, which setLeaveType also ignores.
                if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                    setLeaveType((WorkflowLeaveTypeListActivity.ItemEntity) data
                            .getParcelableExtra("extra_leavetype_entity"));

                }
                break;

            case 1:
                if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                    // The unchecked cast expects the step list screen to return a serializable map
                    // of step fields.
                    Map<String, Object> taskMap = (Map<String, Object>) data
                            .getSerializableExtra("extra_workflow_step");
                    if (taskMap != null) {
                        setStartStep(taskMap);
                    }
                }
                break;

            default:
                AppLogger.info(TAG, "illegal argument requestCode");
                break;
        }
    }

    public void selectStep(View view) {
        // Opens the step list in edit-step mode under the same request code 1, so its result also
        // goes through setStartStep.
        Intent intent = new Intent(this, WorkflowApplyStepListActivity.class);
        intent.putExtra("extra_edit_type", EditWorkflowTypeActivity.EditType.EDIT_STEP.toString());
        startActivityForResult(intent, 1);
    }

    @Override
    public void handleLoadResult(final Loader<String> loader, final String data) {

        // Results that arrive after the activity is finishing or destroyed are dropped. Empty data
        // shows the retry option without parsing.
        if (isFinishing() == false && isActivityDestroyed() == false) {
            if (TextUtils.isEmpty(data)) {
                showRetry();
            } else {
                // 数据有效，解析数据
                new BackgroundTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... args) {
                        try {
                            // JSON parsing and map conversion run on the background task. formData
                            // and the copy-to contacts are assigned there, before the UI runnable
                            // is posted.
                            JSONObject json = new JSONObject(data);
                            final Map<String, Object> map = JsonUtils.toMap(json);
                            if (map != null) {
                                // A present "success" value is cast to Boolean. A missing one
                                // takes the else branch, which shows the server "msg".
                                if (map.containsKey("success")
                                        && (Boolean) map.get("success")) {
                                    loadCopyTo(map);
                                    formData = map;

                                    // 初始化Activity
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            titleBar.setCenterText((String) map.get("processName"));
                                            onFormLoaded();
                                            try {
                                                // allowSkip is cast to Integer and unboxed into
                                                // stepIndex. If it is missing, unboxing null throws
                                                // NullPointerException, which is caught, so
                                                // stepIndex keeps its earlier value.
                                                stepIndex = (Integer) map.get("allowSkip");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            List<Map<String, Object>> taskList = (List<Map<String, Object>>) map.get("actExts");
                                            // The first step in actExts becomes the start step.
                                            // The step row gets an arrow and a click handler only
                                            // when there is more than one step and stepIndex is
                                            // non-zero. For example, 3 steps with allowSkip 1 can
                                            // be chosen; 1 step, or allowSkip 0, clears both.
                                            int taskCount = taskList == null ? 0 : taskList.size();
                                            if (taskList != null && taskCount > 0) {
                                                setStartStep(taskList.get(0));

                                                if (taskCount > 1 && stepIndex != 0) {
                                                    approvalStepText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.contents_arrow), null);
                                                    approvalStepLayout.setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            selectStartStep(v);
                                                        }
                                                    });
                                                } else {
                                                    approvalStepText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                                    approvalStepLayout.setOnClickListener(null);
                                                }
                                            }

                                            // Fills the widgets through onResponseParsed and then
                                            // refreshes. Clearing isLoading stops onTouchEvent
                                            // from triggering a reload.
                                            onResponseParsed(loader, data);
                                            onRefresh();
                                            isLoading = false;
                                            loadingTipView.setVisibility(View.GONE);

                                        }
                                    });
                                } else {// 请求成功，但后台出错
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateLoadingMessage((String) map.get("msg"));
                                            // Setting isLoading to true with the message visible
                                            // means the next finger-up in onTouchEvent reloads the
                                            // data.
                                            isLoading = true;
                                            loadingTipView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            } else {
                                onRefresh();
                                showRetry();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showLoadingResource(R.string.load_failed);
                            showRetry();
                        }
                        // Loader 0 is destroyed on the UI thread after every outcome, including a
                        // JSON failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getSupportLoaderManager().destroyLoader(0);
                            }
                        });
                        return null;
                    }
                }.execute();
            }

        }
    }

    @Override
    public void onResponseParsed(Loader<String> loader, String json) {

        // Create mode prepares empty input, with the leave type field and an editable time row.
        // Every other mode refills the widgets from the stored values. In both cases the layout is
        // shown first and the title progress is hidden afterwards.
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            ArrayList<Map<String, Object>> viewList = getMapListValue(formData, "view");
            if (viewList != null && viewList.size() > 0) {
                int viewListSize = viewList.size();

                for (int i = 0; i < viewListSize; i++) {
                    Map<String, Object> viewMap = viewList.get(i);
                    if ("leavetype".equals(viewMap.get("id"))) {
                        leaveTypeView.setVisibility(View.VISIBLE);
                        boolean allowBlank = toBoolean(viewMap.get("allowBlank"));
                        if (!allowBlank) {
                            leaveTypeView.getTextItemTextView().setHint(R.string.xuantian);
                        }
                    }
                }
            }

            enableLeaveTimeSelection();
        } else {
            restoreFormData();
        }
        mainLayout.setVisibility(View.VISIBLE);// 先把布局显示出来
        titleBar.hideProgress();// 后把菊花去掉
    }

    /**
     * 初始化请假时间
     */
    private void enableLeaveTimeSelection(){
        // The flag true differs from the false used when rows are added in showPreview and by the
        // add button.
        leaveTimeHelper.addTimeItem(true);
    }

    private void restoreFormData() {
        // Runs only while the restored flag is false. The first loop maps each known view id to
        // its itemId, and the second step reads values from formData's "data" map under those
        // itemIds. An id missing from the view list leaves its key null.
        if (!restored) {
            String reasonId = null;
            String photoId = null;
            String leavetimeId = null;
            String totalDayId = null;
            String leaveTypeId = null;

            ArrayList<Map<String, Object>> viewList = getMapListValue(formData, "view");

            if (viewList != null && viewList.size() > 0) {
                int viewListSize = viewList.size();

                for (int i = 0; i < viewListSize; i++) {
                    Map<String, Object> viewMap = viewList.get(i);
                    if ("reason".equals(viewMap.get("id"))) {
                        reasonId = getStringValue(viewMap, "itemId");
                    }

                    if ("photo".equals(viewMap.get("id"))) {
                        photoId = getStringValue(viewMap, "itemId");
                    }

                    if ("leavetime".equals(viewMap.get("id"))) {
                        leavetimeId = getStringValue(viewMap, "itemId");
                    }

                    if ("totalday".equals(viewMap.get("id"))) {
                        totalDayId = getStringValue(viewMap, "itemId");
                    }

                    if ("leavetype".equals(viewMap.get("id"))) {
                        leaveTypeId = getStringValue(viewMap, "itemId");
                    }
                }
            }

            Map<String, Object> dataMap = getMapValue(formData, "data");
            reasonEdit.setText(getStringValue(dataMap, reasonId));
            // 恢复图片

            List<Object> images = getListValue(dataMap, photoId);

            restoreImageInfos(images, imageGridView);

            String leaveTime = getStringValue(dataMap, leavetimeId);
            if (!TextUtils.isEmpty(leaveTime)) {
                // The stored time value holds comma-separated ranges, and each piece becomes one
                // row. For example, a value with two comma-separated ranges gives two rows, added
                // with the flag true.
                String[] timeRanges = leaveTime.split(",");
                if (timeRanges != null) {
                    int timeCount = timeRanges.length;
                    for (int i = 0; i < timeCount; i++) {
                        leaveTimeHelper.addTimeItemFromRange(timeRanges[i], true);
                    }
                }
            }

            String totalDay = getStringValue(dataMap, totalDayId);
            totalDayView.setTextItemValue(totalDay);

            String leaveTypeValue = getStringValue(dataMap, leaveTypeId);
            // The leave type field is shown whenever the definition has a leavetype itemId. A
            // stored key is turned back into an entity through getEntityByKey, so the field shows
            // its name and the tag holds the entity for resubmission.
            if (!TextUtils.isEmpty(leaveTypeId)) {
                leaveTypeView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(leaveTypeValue)) {
                    setLeaveType(WorkflowLeaveTypeListActivity.getEntityByKey(this, leaveTypeValue));
                }
            }
        }
    }

    @Override
    protected void onFormLoaded() {

        if (formData != null) {
            String name = String.valueOf(formData.get("processName"));
            // The description link always gets the same label. The footer and link are hidden only
            // when the remark string is empty.
            workflowDescText.setText(getString(R.string.apply_desc2));
            if (TextUtils.isEmpty(String.valueOf(formData.get("remark")))) {
                footerLayout.setVisibility(View.GONE);
                workflowDescText.setVisibility(View.GONE);
            } else {
                footerLayout.setVisibility(View.VISIBLE);
                workflowDescText.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only finger-up events count, and only while isLoading is set after a failed load.
        // initData then runs after 100 ms and the flag is cleared. The method returns true for
        // every event, so all touches are consumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isLoading) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();

                        isLoading = false;
                    }
                }, 100l);
            }
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // These keys mirror onSaveInstanceState. Only the reason, the image list and the step text
        // are carried over; leave type, total day and time rows are not part of the saved state.
        super.onRestoreInstanceState(savedInstanceState);

        reasonEdit.setText(savedInstanceState.getCharSequence("reason"));
        imageGridView.addPicturesFromJson(savedInstanceState
                .getStringArrayList("imageHashKey"));

        approvalStepText.setText(savedInstanceState.getCharSequence("nextTask"));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putCharSequence("reason", reasonEdit.getText());
        // The list saved under "imageHashKey" comes from getImageLabelList and is later given to
        // addPicturesFromJson on restore.
        outState.putStringArrayList("imageHashKey",
                (ArrayList<String>) imageGridView.getImageLabelList());
        outState.putCharSequence("nextTask", approvalStepText.getText());
    }



}
