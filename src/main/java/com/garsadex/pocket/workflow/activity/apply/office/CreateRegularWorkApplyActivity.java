/*
 * Runs an apply form with a position, an entry date, a second date, a summary, an opinion and
 * pictures, each bound to a view element through its "id" and "itemId". Whether the second date
 * and the opinion are shown, and whether they get the alternative hints, is decided from an
 * element list in one of three places. showPreview decides it from the preview result,
 * restoreFormData does so in create mode, and fillFormData does so in other modes, where it also
 * refills every value. Dates are held as a Long millisecond tag on the date views, and checkInput
 * sends them as yyyyMMdd strings. updateFieldVisibility must run after those visibility changes,
 * because it styles the date rows and divider lines from the views' current visibility.
 */
package com.garsadex.pocket.workflow.activity.apply.office;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.widget.EditFieldView;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 转正申请
 */
public class CreateRegularWorkApplyActivity extends OfficeBaseApplyActivity {

    /**
     * Free-text position; checkInput requires it to be non-empty whenever the view list has a
     * "position" element.
     */
    private EditFieldView positionField;
    /**
     * Its tag holds the chosen date as Long milliseconds, which checkInput reads instead of the
     * shown text.
     */
    private TextFieldView entryDateField;
    /**
     * Hidden when the form has no "regularWorkTime" element; it uses the same Long tag scheme as
     * entryDateField.
     */
    private TextFieldView regularWorkDateField;

    private EditText summaryField;
    /**
     * Hidden when the form has no "opinion" element; its hint depends on that element's allowBlank
     * flag.
     */
    private EditText opinionField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_apply_regular_work);

        super.initialize();

        // applyType is set before createFileService because that call receives it along with
        // apObserver.
        applyType = -30000;
        fileService = ApplyRequestHelper.createFileService(applyType, apObserver);
    }


    @Override
    protected void initViews() {
        super.initViews();

        positionField = (EditFieldView) findViewById(R.id.efv_position);

        entryDateField = (TextFieldView) findViewById(R.id.tfv_entry_date);
        regularWorkDateField = (TextFieldView) findViewById(R.id.tfv_regular_work_date);

        entryDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that FastClickUtils reports as too fast is dropped before any picker
                // opens.
                if (com.garsadex.pocket.common.util.FastClickUtils.isFastClick()) {
                    return;
                }
                // checkInput later reads this date from the view's tag, not from its text.
                showDatePicker(entryDateField, getString(R.string.select_entry_date));
            }
        });
        regularWorkDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                showDatePicker(regularWorkDateField, getString(R.string.select_regular_work_date));
            }
        });

        summaryField = (EditText) findViewById(R.id.et_summary);
        opinionField = (EditText) findViewById(R.id.et_opinion);
    }

    /**
     * Finishes at once when a preview is shown or the mode is not CREATE. In create mode, any of
     * the five text inputs or a picture opens the yes/no dialog first; with all of them empty it
     * finishes directly.
     */
    @Override
    public void onBackPressed() {
        // 如果已经显示申请的流转图,则直接关闭
        if (previewData != null && previewData.size() > 0) {
            finish();
            return;
        }

        // 创建页面
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            // Both dates are judged here by their displayed text, not by their tags.
            String applyPosition = positionField.getTextItemValue().toString().trim();
            // 入职时间
            String entryDate = entryDateField.getTextItemValue().toString().trim();
            // 转正日期
            String regularWorkDate = regularWorkDateField.getTextItemValue().toString().trim();
            // 工作总结
            String summary = summaryField.getText().toString().trim();
            // 上级建议
            String opinion = opinionField.getText().toString().trim();

            // 判断是否有内容输入
            if (!TextUtils.isEmpty(entryDate) ||
                    (proveImageGrid != null && proveImageGrid.getPictureCount() > 0) ||

                    !TextUtils.isEmpty(applyPosition) ||
                    !TextUtils.isEmpty(regularWorkDate) ||
                    !TextUtils.isEmpty(summary) ||
                    !TextUtils.isEmpty(opinion)) {
                MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(this);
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
                alertDialog = builder.create();
                builder.show();

                // Returning keeps the activity open until the user picks yes.
                return;
            }

            finish();
        } else {
            finish();
        }
    }

    /**
     * Builds attachMap and extraParams, then checks each element of the view list in order and
     * returns false at the first failure, each time after a toast. Position, entry date and
     * summary must be filled when present. The second date and the opinion are rejected when empty
     * only if their allowBlank flag is true. Values put before a failure stay in extraParams.
     */
    @Override
    protected boolean checkInput() {
        if (getIntent().hasExtra("extra_workflow_type_id")) {
            attachMap.put("processDefineId", workflowTypeId);
        }

        if (getIntent().hasExtra("extra_workflow_process_id")) {
            attachMap.put("processId", processId);
        }
        attachMap.put("reqId", startTime);

        // 判断是否有任务实例
        if (!TextUtils.isEmpty(taskInstId)) {
            attachMap.put("taskInstId", taskInstId);
        }
        if (formData != null) {
            // 下一步审批者
            Map<String, Object> assignNextEntry = this.getMapValue(formData, "isNeedAssignNext");
            if (assignNextEntry != null) {
                String nextTaskId = this.getStringValue(assignNextEntry, "nextTaskID");
                // startStepData is looked up only on the first call and reused afterwards.
                if (startStepData == null) {
                    startStepData = findActExtByTaskId(nextTaskId);
                }

                extraParams.put("nextTaskID", this.getStringValue(assignNextEntry, "nextTaskID"));
                Map assignStepData = this.getMapValue(startStepData, "assignUser");
                extraParams.put("assignUserID", assignStepData);
                AppLogger.info(getClass().getSimpleName(), "assignUserId is " + assignStepData);

                extraParams.put("assignTaskID", this.getStringValue(startStepData, "taskID"));
            }
        }

        ArrayList<Map<String, Object>> viewElements = this.getMapListValue(formData, "view");
        if (viewElements != null) {
            int len = viewElements.size();
            for (int i = 0; i < len; i++) {
                Map<String, Object> element = viewElements.get(i);

                // 影像
                if ("photo".equals(element.get("id"))) {
                    // A missing allowBlank counts as false, and then an empty grid passes.
                    boolean allowBlank = element.get("allowBlank") == null ? false :
                            (Boolean) element.get("allowBlank");
                    int count = proveImageGrid.getPictureCount();
                    if (allowBlank && count <= 0) {
                        showCenterToastById(R.string.prove_not_allow_empty);
                        return false;
                    }
                    extraParams.put(String.valueOf(element==null ? "" : element.get("itemId")), proveImageGrid.getImageHashKeyList());
                }

                // 岗位
                if ("position".equals(element.get("id"))) {
                    String positionSring = positionField.getTextItemValue().toString().trim();
                    if (TextUtils.isEmpty(positionSring)) {
                        showCenterToastById(R.string.input_position_hint2);
                        return false;
                    }
                    extraParams.put(String.valueOf(element==null ? "" : element.get("itemId")), positionSring);
                }
                // 入职时间
                if ("entryTime".equals(element.get("id"))) {
                    // A positive tag is sent as its day in yyyyMMdd, formatted in the device's
                    // default time zone. A null or non-positive tag, or any exception, fails with
                    // the entry-date toast.
                    try {
                        Long entryDate = getEntryDate();
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                        if (entryDate == null || entryDate <= 0) {
                            showCenterToastById(R.string.input_entry_date_hint);
                            return false;
                        }
                        extraParams.put(String.valueOf(element==null ? "" : element.get("itemId")), format.format(entryDate));
                    } catch (Exception e) {
                        e.printStackTrace();
                        showCenterToastById(R.string.input_entry_date_hint);
                        return false;
                    }
                }
                // 转正时间
                if ("regularWorkTime".equals(element.get("id"))) {
                    boolean allowBlank = toBoolean(element.get("allowBlank"));
                    try {
                        getEntryDate();
                        Long regularWorkDate = getRegularWorkDate();
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                        // A set date is always sent. An unset date adds no entry and fails only
                        // when allowBlank is true; an exception takes the same allowBlank
                        // decision.
                        if (regularWorkDate != null && regularWorkDate > 0) {
                            extraParams.put(String.valueOf(element==null ? "" : element.get("itemId")), format.format(regularWorkDate));
                        } else if (allowBlank) {
                            showCenterToastById(R.string.input_regular_work_date_hint);
                            return false;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (allowBlank) {
                            showCenterToastById(R.string.input_regular_work_date_hint);
                            return false;
                        }
                    }
                }
                // 工作总结
                if ("summary".equals(element.get("id"))) {
                    String summarySring = summaryField.getText().toString().trim();
                    if (TextUtils.isEmpty(summarySring)) {
                        showCenterToastById(R.string.input_regular_work_summary_hint);
                        return false;
                    }
                    extraParams.put(String.valueOf(element==null ? "" : element.get("itemId")), summarySring);
                }
                // 上级建议
                if ("opinion".equals(element.get("id"))) {
                    boolean allowBlank = toBoolean(element.get("allowBlank"));
                    String opinionString = opinionField.getText().toString().trim();
                    // When allowBlank is false, an empty opinion is still sent as an empty string.
                    if (allowBlank && TextUtils.isEmpty(opinionString)) {
                        showCenterToastById(R.string.input_regular_work_suggest_hint);
                        return false;
                    }
                    extraParams.put(String.valueOf(element==null ? "" : element.get("itemId")), opinionString);
                }
            }
        }
        return true;
    }

    /**
     * Returns the tag only when it is a Long; any other tag, including an Integer, gives null.
     */
    public Long getEntryDate() {
        Object tag = entryDateField.getTag();
        if (tag != null && tag instanceof Long) {
            return (Long) tag;
        }
        return null;
    }

    /**
     * Applies the same tag rule as getEntryDate to the second date view.
     */
    public Long getRegularWorkDate() {
        Object tag = regularWorkDateField.getTag();
        if (tag != null && tag instanceof Long) {
            return (Long) tag;
        }
        return null;
    }

    /**
     * After the base preview, gson decodes the result into element maps. The second date or the
     * opinion is hidden when no element has its id, and a present element whose allowBlank is
     * false gets the alternative hint. Decoding failures are only printed. updateFieldVisibility
     * runs in every case, including for a null or empty result.
     */
    @Override
    protected void showPreview(JsonArray result, String processId) {
        super.showPreview(result, processId);

        // 根据预览结果决定转正日期和上级建议是否显示
        if (result != null && result.size() > 0) {
            try {
                ArrayList<Map<String, Object>> viewElements = gson.fromJson(result,
                        new TypeToken<ArrayList<Map<String, Object>>>() {
                        }.getType());

                if (viewElements != null && viewElements.size() > 0) {
                    // 转正日期
                    String regularWorkDate = null;
                    boolean regularWorkDateField_allowBlank = false;
                    // 上级建议
                    String opinion = null;
                    boolean opinionFiled_allowBlank = false;

                    int len = viewElements.size();
                    for (int i = 0; i < len; i++) {
                        Map<String, Object> element = viewElements.get(i);
                        // 转正日期
                        if ("regularWorkTime".equals(element.get("id"))) {
                            // Any non-empty marker works here, because only emptiness is tested
                            // below.
                            regularWorkDate = "has";
                            regularWorkDateField_allowBlank = toBoolean(element.get("allowBlank"));
                        }
                        // 上级建议
                        if ("opinion".equals(element.get("id"))) {
                            opinion = "has";
                            opinionFiled_allowBlank = toBoolean(element.get("allowBlank"));
                        }
                    }


                    if (TextUtils.isEmpty(regularWorkDate)) {
                        regularWorkDateField.setVisibility(View.GONE);
                    } else {
                        if (!regularWorkDateField_allowBlank) {
                            regularWorkDateField.getTextItemTextView().setHint(R.string.xuantian);
                        }
                    }

                    if (TextUtils.isEmpty(opinion)) {
                        opinionField.setVisibility(View.GONE);
                    } else {

                        if (!opinionFiled_allowBlank) {
                            opinionField.setHint(getString(R.string.regular_work_suggest) + getString(R.string.xuantian2));
                        }
                    }
                }

                // Focus leaves the position edit text now. 200 ms later, on handler and after this
                // method has returned, the entry date view takes focus and the keyboard is hidden.
                if (positionField != null) {
                    positionField.getEditText().clearFocus();
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (entryDateField != null) {
                            entryDateField.requestFocus();
                            KeyboardUtils2.hideKeyboard(CreateRegularWorkApplyActivity.this);
                        }
                    }
                }, 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        updateFieldVisibility();
    }

    /*
    * 初始化表单
    * */
    private void restoreFormData() {
        String regularWorkDateFieldKey = null;
        String opinionFieldKey = null;

        boolean regularWorkDateField_allowBlank = false;
        boolean opinionFiled_allowBlank = false;

        ArrayList<Map<String, Object>> viewElements = this.getMapListValue(formData, "view");
        if (viewElements != null && viewElements.size() > 0) {
            int len = viewElements.size();
            for (int i = 0; i < len; i++) {
                Map<String, Object> element = viewElements.get(i);

                // 转正日期
                if ("regularWorkTime".equals(element.get("id"))) {
                    regularWorkDateFieldKey = this.getStringValue(element, "itemId");
                    regularWorkDateField_allowBlank = toBoolean(element.get("allowBlank"));
                }
                // 上级建议
                if ("opinion".equals(element.get("id"))) {
                    opinionFieldKey = this.getStringValue(element, "itemId");
                    opinionFiled_allowBlank = toBoolean(element.get("allowBlank"));
                }

            }

            if (TextUtils.isEmpty(regularWorkDateFieldKey)) {
                regularWorkDateField.setVisibility(View.GONE);
            } else {
                if (!regularWorkDateField_allowBlank) {
                    regularWorkDateField.getTextItemTextView().setHint(R.string.xuantian);
                }
            }

            if (TextUtils.isEmpty(opinionFieldKey)) {
                opinionField.setVisibility(View.GONE);
            } else {
                if (!opinionFiled_allowBlank) {
                    opinionField.setHint(getString(R.string.regular_work_suggest) + getString(R.string.xuantian2));
                }
            }
        }

        updateFieldVisibility();
    }

    /**
     * Styles the date rows as one group: the entry date is the only item when the second date is
     * gone, and otherwise the first of two. The two lines around the opinion are only ever hidden
     * here and never made visible again.
     */
    private void updateFieldVisibility() {
        // 根据转正日期是否显示调整日期栏的样式
        if (regularWorkDateField.getVisibility() == View.GONE) {
            entryDateField.setAsOnlyItem();
        } else {
            entryDateField.setAsFirstItem();
            regularWorkDateField.setAsLastItem();
        }
        if (opinionField.getVisibility() == View.GONE) {
            findViewById(R.id.line03).setVisibility(View.GONE);
            findViewById(R.id.line04).setVisibility(View.GONE);
        }
    }

    /**
     * Used outside create mode. It finds each element's itemId, then sets every field from
     * formData's "data" map under those keys; keys of elements missing from the view list stay
     * null.
     */
    private void fillFormData() {
        String photoFieldKey = null;

        String positionFieldKey = null;
        String entryDateFieldKey = null;
        String regularWorkDateFieldKey = null;
        String summaryFieldKey = null;
        String opinionFieldKey = null;

        boolean regularWorkDateField_allowBlank = false;
        boolean opinionFiled_allowBlank = false;

        ArrayList<Map<String, Object>> viewElements = this.getMapListValue(formData, "view");
        if (viewElements != null && viewElements.size() > 0) {
            int len = viewElements.size();
            for (int i = 0; i < len; i++) {
                Map<String, Object> element = viewElements.get(i);

                // 影像
                if ("photo".equals(element.get("id"))) {
                    photoFieldKey = this.getStringValue(element, "itemId");
                }

                // 岗位
                if ("position".equals(element.get("id"))) {
                    positionFieldKey = this.getStringValue(element, "itemId");
                }
                // 入职时间
                if ("entryTime".equals(element.get("id"))) {
                    entryDateFieldKey = this.getStringValue(element, "itemId");
                }
                // 转正日期
                if ("regularWorkTime".equals(element.get("id"))) {
                    regularWorkDateFieldKey = this.getStringValue(element, "itemId");
                    regularWorkDateField_allowBlank = toBoolean(element.get("allowBlank"));
                }
                // 工作总结
                if ("summary".equals(element.get("id"))) {
                    summaryFieldKey = this.getStringValue(element, "itemId");
                }
                // 上级建议
                if ("opinion".equals(element.get("id"))) {
                    opinionFieldKey = this.getStringValue(element, "itemId");
                    opinionFiled_allowBlank = toBoolean(element.get("allowBlank"));
                }
            }
        }

        // 表单自动填写的部分
        Map<String, Object> data = this.getMapValue(formData, "data");

        // 岗位
        positionField.setTextItemValue(this.getStringValue(data, positionFieldKey));
        // 入职时间
        String entryDateValue = this.getStringValue(data, entryDateFieldKey);
        // A stored yyyyMMdd value is parsed as midnight GMT, and the same milliseconds become both
        // the text shown through formatDate and the tag that checkInput reads. A value that fails
        // to parse leaves the field as it was.
        if (!TextUtils.isEmpty(entryDateValue)) {
            try {
                // 按格林威治时间解析
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                Date date = format.parse(entryDateValue);

                entryDateField.setTextItemValue(this.formatDate(date.getTime()));
                entryDateField.setTag(date.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 转正日期
        if (!TextUtils.isEmpty(regularWorkDateFieldKey)) {
            if (!regularWorkDateField_allowBlank) {
                regularWorkDateField.getTextItemTextView().setHint(R.string.xuantian);
            }
            String regularWorkDateValue = this.getStringValue(data, regularWorkDateFieldKey);
            if (!TextUtils.isEmpty(regularWorkDateValue)) {
                try {
                    // 按格林威治时间解析
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                    Date date = format.parse(regularWorkDateValue);

                    regularWorkDateField.setTextItemValue(this.formatDate(date.getTime()));
                    regularWorkDateField.setTag(date.getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            regularWorkDateField.setVisibility(View.GONE);
        }
        // 工作总结
        summaryField.setText(this.getStringValue(data, summaryFieldKey));
        // 上级建议
        if (!TextUtils.isEmpty(opinionFieldKey)) {
            String opinion = this.getStringValue(data, opinionFieldKey);
            opinionField.setText(opinion);
            if (!opinionFiled_allowBlank) {
                opinionField.setHint(getString(R.string.regular_work_suggest) + getString(R.string.xuantian2));
            }
        } else {
            opinionField.setVisibility(View.GONE);
        }
        // 影像
        this.restoreImageInfos(this.getListValue(data, photoFieldKey), proveImageGrid);

        // This must come after the visibility changes above, because it reads them.
        updateFieldVisibility();
    }

    /**
     * Create mode only configures the optional fields, while other modes refill all values. The
     * main layout and the title bar's right button are made visible after that.
     */
    @Override
    public void onDataReady(Loader<String> loader, String data) {
        // 创建页面
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            restoreFormData();
        } else {
            fillFormData();
        }

        mainLayout.setVisibility(View.VISIBLE);
        titleBar.setRightButtonVisibility(View.VISIBLE);
    }
}
