/*
 * Runs a use-car apply form: out time, end time, destination, car info and an is-driver switch,
 * alongside the reason box and photo grid inherited from the base class. A field config list
 * decides which of the end time, destination, car info and driver rows stay visible. In create and
 * fill flows that list is formData's "view" list; in preview it is the preview JSON. A required
 * row gets the longer hint, and refreshFieldVisibility then hides dividers and restyles the rows
 * that remain. Both time rows share one picker dialog and keep the chosen instant as a Long millis
 * tag, which checkInput formats into extraParams under each config entry's itemId. onDataReady
 * lays the form out and, outside create mode, calls fillFormData to parse saved values back into
 * the rows.
 */
package com.garsadex.pocket.workflow.activity.apply.office;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.util.ClickUtils;
import com.garsadex.pocket.log.Logger;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.activity.apply.overtime.BaseTimeSelectDialog;
import com.garsadex.pocket.workflow.activity.apply.overtime.OverTimeTimePickerDialog;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.widget.EditFieldView;
import com.garsadex.pocket.workflow.widget.SwitchTextFieldView;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支持查看详情、预览
 */
public class CreateUseCarApplyActivity extends OfficeBaseApplyActivity {

    // 外出时间和结束时间设置
    private TextFieldView outTimeField;
    /**
     * Holds the end time; like outTimeField, its tag carries the selected instant in epoch millis
     * and its text shows the formatted value.
     */
    private TextFieldView inTimeField;
    // 目的地
    private EditFieldView destField;
    // 车辆信息
    private EditFieldView carInfoField;
    /**
     * Driver switch; a config entry with id "isDriver" keeps it visible, and its checked state is
     * submitted as a Boolean.
     */
    private SwitchTextFieldView isDriverField;

    /**
     * Created on first use by showTimePicker and reused by both time rows; each open resets its
     * initial value, title and button listener.
     */
    private OverTimeTimePickerDialog timeDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_apply_use_car);
        // initialize runs after setContentView, so the base class finds views in this layout.
        super.initialize();

        // applyType must be set before the next line, because createFileService receives it.
        applyType = -30000;

        fileService = ApplyRequestHelper.createFileService(applyType, apObserver);
    }

    @Override
    protected void showPreview(JsonArray previewResult, String wfStepNext) {
        // The base preview runs first; the code below only hides or re-hints rows on top of it.
        super.showPreview(previewResult, wfStepNext);
        if (previewResult == null) {
            return;
        }
        int count = previewResult.size();
        ArrayList<Map<String, Object>> attributeList = null;

        try {
            if (count > 0) {
                // An anonymous TypeToken subclass keeps the generic element type, so Gson builds a
                // list of maps, one per field config entry.
                Type mapType = new TypeToken<ArrayList<Map<String, Object>>>() {
                }.getType();

                attributeList = (ArrayList<Map<String, Object>>) gson.fromJson(previewResult, mapType);

                if (attributeList != null && attributeList.size() > 0) {
                    count = attributeList.size();

                    // The id variables only act as presence flags set to "has"; later blocks test
                    // them with TextUtils.isEmpty. For example, a preview holding only carInTime
                    // and isDriver entries leaves destId and carInfoId null, so those two rows are
                    // hidden.
                    String inTimeId = null, destId = null, carInfoId = null, isDriverId = null;
                    boolean inTimeAllowBlank = false, destAllowBlank = false, carInfoAllowBlank = false;

                    // If an id repeats, the last matching entry's allowBlank wins. No entry is
                    // checked for carOutTime, so the out time row is never hidden here.
                    for (int i = 0; i < count; i++) {
                        Map<String, Object> itemData = attributeList.get(i);

                        if ("carInTime".equals(itemData.get("id"))) {
                            inTimeId = "has";
                            inTimeAllowBlank = toBoolean(itemData.get("allowBlank"));
                        }
                        if ("destination".equals(itemData.get("id"))) {
                            destId = "has";
                            destAllowBlank = toBoolean(itemData.get("allowBlank"));
                        }
                        if ("carMessage".equals(itemData.get("id"))) {
                            carInfoId = "has";
                            carInfoAllowBlank = toBoolean(itemData.get("allowBlank"));
                        }
                        if ("isDriver".equals(itemData.get("id"))) {
                            isDriverId = "has";// 是否允许为空,可以不用处理
                        }
                    }

                    // 对每个条目做分别处理
                    if (TextUtils.isEmpty(inTimeId)) {
                        inTimeField.setVisibility(View.GONE);
                    } else {
                        // The extra hint is added only when allowBlank is false. A true value
                        // keeps the plain hint set in initViews.
                        if (!inTimeAllowBlank) {
                            inTimeField.getTextItemTextView().setHint(R.string.xuantian);
                        }
                    }

                    // With allowBlank false, the hint becomes the base destination hint followed
                    // by the xuantian2 string.
                    if (TextUtils.isEmpty(destId)) {
                        destField.setVisibility(View.GONE);
                    } else {
                        if (!destAllowBlank) {
                            destField.getEditText().setHint(getString(R.string.input_use_car_dest_hint3) + getString(R.string.xuantian2));
                        }
                    }

                    if (TextUtils.isEmpty(carInfoId)) {
                        carInfoField.setVisibility(View.GONE);
                    } else {
                        if (!carInfoAllowBlank) {
                            carInfoField.getEditText().setHint(getString(R.string.input_use_car_info_hint2) + getString(R.string.xuantian2));
                        }
                    }

                    if (TextUtils.isEmpty(isDriverId)) {
                        isDriverField.setVisibility(View.GONE);
                    }
                }

                // This runs whenever the preview array had entries, even when the Gson result came
                // back empty, so dividers always match the rows' current visibility.
                refreshFieldVisibility();

                // 清除焦点,外出时间获取焦点
                if (reasonEdit != null) {
                    reasonEdit.clearFocus();
                }
                // Focus moves to the out time row 200 ms later through the handler instead of at
                // once; the null check covers a row that is not bound yet.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (outTimeField != null) {
                            outTimeField.requestFocus();
                        }
                    }
                }, 200);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(R.string.use_car_apply_title);

        outTimeField = (TextFieldView) findViewById(R.id.tfv_use_car_out_time);
        inTimeField = (TextFieldView) findViewById(R.id.tfv_use_car_in_time);
        outTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isFastClick guard drops rapid repeated taps, so a quick double tap does not
                // reopen the picker.
                if (!ClickUtils.isFastClick()) {
                    showTimePicker(outTimeField);
                }
            }
        });
        inTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastClick()) {
                    showTimePicker(inTimeField);
                }
            }
        });

        carInfoField = (EditFieldView) findViewById(R.id.efv_use_car_info);
        // Car info input is capped at 200 characters.
        carInfoField.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        destField = (EditFieldView) findViewById(R.id.efv_use_car_dest);
        // These are the base hints; showPreview and applyFormLayout may later swap them for the
        // hint plus the xuantian2 suffix.
        destField.getEditText().setHint(R.string.input_use_car_dest_hint3);
        carInfoField.getEditText().setHint(R.string.input_use_car_info_hint2);

        isDriverField = (SwitchTextFieldView) findViewById(R.id.stfv_car_isdriver);

    }

    /**
     * Back handling has three exits: finish at once after a preview, ask before leaving a create
     * form with any input, and finish directly in every other mode.
     */
    @Override
    public void onBackPressed() {
        // 保存数据 已经走预览，直接退出
        if (previewData != null && previewData.size() > 0) {
            finish();
            return;
        }
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            String outTimeStr = outTimeField.getTextItemValue().toString().trim();
            String inTimeStr = inTimeField.getTextItemValue().toString().trim();
            String carInfoStr = carInfoField.getTextItemValue().toString().trim();
            String destStr = destField.getTextItemValue().toString().trim();
            boolean isDriver = isDriverField.isChecked();
            // The form counts as untouched only when the reason, both times, destination and car
            // info are all blank, there are no photos, and the switch is off.
            if (TextUtils.isEmpty(reasonEdit.getText().toString().trim()) && TextUtils.isEmpty(outTimeStr)
                    && (proveImageGrid == null || proveImageGrid.getPictureCount() <= 0) && TextUtils.isEmpty(inTimeStr)
                    && TextUtils.isEmpty(carInfoStr) && TextUtils.isEmpty(destStr) && !isDriver) {
                // 没有修改任何东西 直接退出
                finish();
                return;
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
                // alertDialog keeps the built dialog, while builder.show() puts it on screen;
                // "yes" finishes the activity and "no" only dismisses.
                alertDialog = builder.create();
                builder.show();
                return;
            }
        }
        // 否则直接退出
        finish();

    }

    public Long getOutTime() {
        // Only a Long tag counts, so an unset or differently typed tag gives null, which
        // checkInput treats as no time.
        Object tag = outTimeField.getTag();
        if (tag != null && tag instanceof Long) {
            return (Long) tag;
        }
        return null;
    }

    public Long getInTime() {
        Object tag = inTimeField.getTag();
        if (tag != null && tag instanceof Long) {
            return (Long) tag;
        }
        return null;
    }

    public void setOutTime(long time) {
        // The long is autoboxed to a Long tag, which the getters read back; tag and text must be
        // set together, or the shown time and the submitted time drift apart.
        outTimeField.setTag(time);
        outTimeField.setTextItemValue(TimeUtils.formatTime(time));
    }

    public void setInTime(long time) {
        inTimeField.setTag(time);
        inTimeField.setTextItemValue(TimeUtils.formatTime(time));
    }

    /**
     * The field reference decides which time it edits; a view other than the two time rows gets
     * the current time and no title change.
     */
    private void showTimePicker(final TextFieldView field) {
        if (timeDialog == null) {
            timeDialog = new OverTimeTimePickerDialog(this, 1);
        }
        // 将设置值设置为已设置的值
        Long value = null;
        if (field == outTimeField) {
            value = getOutTime();
        } else if (field == inTimeField) {
            value = getInTime();
        }
        if (value != null) {
            timeDialog.setInitialValue(value);
        } else {
            // With no saved value, the out time starts at now. The end time starts two hours ahead
            // on the hour: at 14:37:20 it becomes 16:00:00, and at 23:10 it becomes 01:00 the next
            // day. Milliseconds are left as they are.
            Calendar calendar = Calendar.getInstance();
            if (field == outTimeField) {
                // 外出时间为当前时间
            } else if (field == inTimeField) {
                // 结束时间默认为当前时间+2小时
                calendar.add(Calendar.HOUR, 2);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
            timeDialog.setInitialValue(calendar.getTimeInMillis());
        }
        // 设置标题
        if (field == outTimeField) {
            timeDialog.setTitleText(R.string.select_use_car_out_time_hint);
        } else if (field == inTimeField) {
            timeDialog.setTitleText(R.string.select_use_car_in_time_hint);
        }
        // The listener is replaced on each open, so the captured field is always the row that
        // opened the dialog.
        timeDialog.setButtonListener(new BaseTimeSelectDialog.OnButttonListener() {

            @Override
            public void onClick(List<BaseTimeSelectDialog.OptionItem> list) {
                // Options are read by position: index 0 is a Long in millis for the day, index 1
                // an Integer hour of day, and index 2 an Integer minute. For example, [day, 9, 30]
                // gives 09:30:00.000 on that day. A shorter list keeps the current time's parts
                // for the missing items.
                Calendar c = Calendar.getInstance();
                int length = list.size();
                if (length >= 1) {
                    c.setTimeInMillis((Long) list.get(0).value);
                }
                if (length >= 2) {
                    c.set(Calendar.HOUR_OF_DAY, (Integer) list.get(1).value);
                }
                if (length >= 3) {
                    c.set(Calendar.MINUTE, (Integer) list.get(2).value);
                }
                // Seconds and milliseconds are always zeroed, so a stored time has whole-minute
                // precision, matching the yyyyMMddHHmm format used on submit.
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);

                if (field == outTimeField) {
                    setOutTime(c.getTimeInMillis());
                } else if (field == inTimeField) {
                    setInTime(c.getTimeInMillis());
                }
                timeDialog.dismiss();
            }
        });
        timeDialog.show();
    }

    @Override
    protected boolean checkInput() {
        // 本次流程发起业务ID
        if (getIntent().hasExtra("extra_workflow_type_id")) {
            attachMap.put("processDefineId", workflowTypeId);
        }
        // 流程ID
        if (getIntent().hasExtra("extra_workflow_process_id")) {
            attachMap.put("processId", processId);
        }

        attachMap.put("reqId", startTime);

        // 本次流程发起任务ID
        if (!TextUtils.isEmpty(taskInstId))
            attachMap.put("taskInstId", taskInstId);

        // Assignee parameters are sent only when formData has an isNeedAssignNext map.
        // startStepData is looked up by nextTaskID only if it is still null, and assignUserID and
        // assignTaskID are read from it.
        if (formData != null) {
            Map<String, Object> assignUserInfo = getMapValue(formData, "isNeedAssignNext");
            if (assignUserInfo != null) {
                String nextTaskId = getStringValue(assignUserInfo, "nextTaskID");
                if (startStepData == null) {
                    startStepData = findActExtByTaskId(nextTaskId);
                }
                extraParams.put("nextTaskID", getStringValue(assignUserInfo, "nextTaskID"));
                Map<String, Object> assignUser = getMapValue(startStepData, "assignUser");
                extraParams.put("assignUserID", assignUser);
                Logger.info(getClass().getSimpleName(), "assignUserId is " + assignUser);

                extraParams.put("assignTaskID", getStringValue(startStepData, "taskID"));
                // 申请理由
                String reason = reasonEdit.getText().toString().trim();
                extraParams.put("reason", reason);
            }
        }

        // 遍历条目 挑重要的做判断
        ArrayList<Map<String, Object>> attributeList;
        // Each config entry is checked by its id. The first failing check shows a toast and
        // returns false, so extraParams may already hold values from earlier entries. Values are
        // keyed by String.valueOf(itemId), so an entry without an itemId writes under the key
        // "null".
        attributeList = getMapListValue(formData, "view");
        if (attributeList != null) {
            int count = attributeList.size();
            for (int i = 0; i < count; i++) {
                Map<String, Object> itemData = attributeList.get(i);
                boolean allowBlank = false;
                // 申请理由
                if ("reason".equals(itemData.get("id"))) {
                    String reason = reasonEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(reason)) {
                        showCenterToastById(R.string.input_apply_reason);
                        return false;
                    } else {
                        extraParams.put(String.valueOf((itemData == null ? "" : itemData.get("itemId"))), reason);
                    }
                }
                if ("photo".equals(itemData.get("id"))) {
                    // Here a true allowBlank with zero pictures fails the check; when it passes,
                    // the image key list is put under the entry's itemId even if it is empty.
                    allowBlank = (itemData.get("allowBlank") == null ? false : (Boolean) itemData.get("allowBlank"));
                    int countImg = proveImageGrid.getPictureCount();
                    if (allowBlank && countImg <= 0) {
                        showCenterToastById(R.string.prove_not_allow_empty);
                        return false;
                    }
                    List<com.garsadex.pocket.workflow.entity.ImageInfoEntity> photos = proveImageGrid.getImageHashKeyList();
                    extraParams.put(String.valueOf((itemData == null ? "" : itemData.get("itemId"))), photos);
                }
                // 外出时间
                if ("carOutTime".equals(itemData.get("id"))) {
                    try {
                        Long outtime = getOutTime();
                        SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
                        if (outtime != null && outtime > 0l) {
                            String outtimeStr = formater.format(outtime);
                            extraParams.put(String.valueOf((itemData == null ? "" : itemData.get("itemId"))), outtimeStr);
                        } else {
                            // 外出时间不能为空
                            showCenterToastById(R.string.input_use_car_out_time_hint);
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // 外出时间不能为空
                        showCenterToastById(R.string.input_use_car_out_time_hint);
                        return false;
                    }
                }
                // 结束时间
                if ("carInTime".equals(itemData.get("id"))) {
                    // A set end time is formatted like the out time. When it is missing, a true
                    // allowBlank fails the submit, while false skips the entry without writing any
                    // value.
                    allowBlank = toBoolean(itemData.get("allowBlank"));
                    try {
                        Long outtime = getOutTime();
                        Long intime = getInTime();
                        SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
                        if (intime != null && intime > 0l) {
                            String intimeStr = formater.format(intime);
                            extraParams.put(String.valueOf((itemData == null ? "" : itemData.get("itemId"))), intimeStr);
                        } else {
                            if (allowBlank) {
                                showCenterToastById(R.string.input_use_car_in_time_hint);
                                return false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (allowBlank) {
                            showCenterToastById(R.string.input_use_car_in_time_hint);
                            return false;
                        }
                    }
                }
                if ("destination".equals(itemData.get("id"))) {
                    // A true allowBlank with an empty destination fails; otherwise the trimmed
                    // text is put, even when it is empty.
                    allowBlank = toBoolean((itemData.get("allowBlank")));
                    String dest = destField.getTextItemValue().toString().trim();
                    if (allowBlank && TextUtils.isEmpty(dest)) {
                        showCenterToastById(R.string.input_use_car_dest_hint);
                        return false;
                    }
                    extraParams.put(String.valueOf((itemData == null ? "" : itemData.get("itemId"))), dest);
                }
                if ("carMessage".equals(itemData.get("id"))) {
                    // Car info follows the same rule as the destination: a true allowBlank with
                    // empty text fails, and otherwise the trimmed text is sent.
                    allowBlank = toBoolean(itemData.get("allowBlank"));
                    String info = carInfoField.getTextItemValue().toString().trim();
                    if (allowBlank && TextUtils.isEmpty(info)) {
                        showCenterToastById(R.string.input_use_car_info_hint);
                        return false;
                    }
                    extraParams.put(String.valueOf((itemData == null ? "" : itemData.get("itemId"))), info);
                }
                if ("isDriver".equals(itemData.get("id"))) {// 是否允许为空,可以不用处理
                    boolean isDriver = isDriverField.isChecked();
                    extraParams.put(String.valueOf((itemData == null ? "" : itemData.get("itemId"))), isDriver);
                }
            }
        }

        return true;
    }

    // 控制字段的可见性等 用以展示
    private void applyFormLayout(ArrayList<Map<String, Object>> fieldCfgList) {
        String inTimeId = null, destId = null, carInfoId = null, isDriverId = null;
        boolean inTimeAllowBlank = false, destAllowBlank = false, carInfoAllowBlank = false;

        if (fieldCfgList != null) {
            if (fieldCfgList != null && fieldCfgList.size() > 0) {
                int count = fieldCfgList.size();
                for (int i = 0; i < count; i++) {
                    Map<String, Object> itemData = fieldCfgList.get(i);
                    if ("carInTime".equals(itemData.get("id"))) {
                        inTimeId = getStringValue(itemData, "itemId");
                        inTimeAllowBlank = toBoolean(itemData.get("allowBlank"));
                    }
                    if ("destination".equals(itemData.get("id"))) {
                        destId = getStringValue(itemData, "itemId");
                        destAllowBlank = toBoolean(itemData.get("allowBlank"));
                    }
                    if ("carMessage".equals(itemData.get("id"))) {
                        carInfoId = getStringValue(itemData, "itemId");
                        carInfoAllowBlank = toBoolean(itemData.get("allowBlank"));
                    }
                    if ("isDriver".equals(itemData.get("id"))) {// 是否允许为空,可以不用处理
                        isDriverId = getStringValue(itemData, "itemId");
                    }
                }

                // 对每个条目做分别处理
                if (TextUtils.isEmpty(inTimeId)) {
                    inTimeField.setVisibility(View.GONE);
                } else {
                    if (!inTimeAllowBlank) {
                        inTimeField.getTextItemTextView().setHint(R.string.xuantian);
                    }
                }

                if (TextUtils.isEmpty(destId)) {
                    destField.setVisibility(View.GONE);
                } else {
                    if (!destAllowBlank) {
                        destField.getEditText().setHint(getString(R.string.input_use_car_dest_hint3) + getString(R.string.xuantian2));
                    }
                }

                if (TextUtils.isEmpty(carInfoId)) {
                    carInfoField.setVisibility(View.GONE);
                } else {
                    if (!carInfoAllowBlank) {
                        carInfoField.getEditText().setHint(getString(R.string.input_use_car_info_hint2) + getString(R.string.xuantian2));
                    }
                }

                if (TextUtils.isEmpty(isDriverId)) {
                    isDriverField.setVisibility(View.GONE);
                }
            }

            refreshFieldVisibility();
        }
    }

    /**
     * 调整4个内容区域之间分割线的显示
     */
    private void refreshFieldVisibility() {
        // 结束时间
        if (inTimeField.getVisibility() == View.GONE) {
            findViewById(R.id.line01).setVisibility(View.GONE);
        }
        if (destField.getVisibility() == View.GONE) {
            findViewById(R.id.line02).setVisibility(View.GONE);
            inTimeField.setAsLastItem();
        }
        if (carInfoField.getVisibility() == View.GONE) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) isDriverField.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.public_form_margin);
            isDriverField.setAsFirstItem();
        } else {
            isDriverField.setMiddleItemStyle();
        }
        if (isDriverField.getVisibility() == View.GONE) {
            carInfoField.setLastItemStyle();
        }
    }

    /**
     * Reads saved values from formData's "data" map, keyed by the itemIds found in the "view"
     * list, and hides any row whose config entry is absent.
     */
    private void fillFormData() {
        String inTimeId = null, destId = null, carInfoId = null, isDriverId = null, outTimeId = null, reasonId = null, photoId = null;

        // 获取条目ID
        ArrayList<Map<String, Object>> fieldConfList = getMapListValue(formData, "view");
        if (fieldConfList != null && fieldConfList.size() > 0) {
            int count = fieldConfList.size();

            for (int i = 0; i < count; i++) {
                Map<String, Object> item = fieldConfList.get(i);
                // 申请理由
                if ("reason".equals(item.get("id"))) {
                    reasonId = getStringValue(item, "itemId");
                }
                // 凭证
                if ("photo".equals(item.get("id"))) {
                    photoId = getStringValue(item, "itemId");
                }
                // 外出时间
                if ("carOutTime".equals(item.get("id"))) {
                    outTimeId = getStringValue(item, "itemId");
                }
                // 结束时间
                if ("carInTime".equals(item.get("id"))) {
                    inTimeId = getStringValue(item, "itemId");
                }
                if ("destination".equals(item.get("id"))) {
                    destId = getStringValue(item, "itemId");
                }
                if ("carMessage".equals(item.get("id"))) {
                    carInfoId = getStringValue(item, "itemId");
                }
                if ("isDriver".equals(item.get("id"))) {// 是否允许为空,可以不用处理
                    isDriverId = getStringValue(item, "itemId");
                }
            }
        }

        // 理由
        Map<String, Object> map = getMapValue(formData, "data");
        String value = getStringValue(map, reasonId);
        reasonEdit.setText(value);
        // 图片
        List<Object> list = getListValue(map, photoId);
        // restoreImageInfos refills the photo grid from the list stored under the photo entry's
        // itemId.
        restoreImageInfos(list, proveImageGrid);

        // Saved times use the same yyyyMMddHHmm pattern that checkInput writes, so a 12-digit
        // value parses back to millis at that minute.
        SimpleDateFormat formater1 = new SimpleDateFormat("yyyyMMddHHmm");

        // 外出时间
        String outtimeStr = getStringValue(getMapValue(formData, "data"), outTimeId);
        // The out time is parsed even without a config entry; a parse failure, including a null
        // string, is only printed and leaves the row blank with no tag.
        try {
            Date ftime = formater1.parse(outtimeStr);
            outTimeField.setTextItemValue(TimeUtils.formatTime(ftime.getTime()));
            outTimeField.setTag(ftime.getTime());
        } catch (Exception xe) {
            xe.printStackTrace();
        }
        // 结束时间
        if (!TextUtils.isEmpty(inTimeId)) {
            String intimeStr = getStringValue(getMapValue(formData, "data"), inTimeId);
            try {
                Date ttime = formater1.parse(intimeStr);
                inTimeField.setTextItemValue(TimeUtils.formatTime(ttime.getTime()));
                inTimeField.setTag(ttime.getTime());
            } catch (Exception xe) {
                xe.printStackTrace();
            }
        } else {
            // With no end time entry the row is hidden, so refreshFieldVisibility below also hides
            // line01.
            inTimeField.setVisibility(View.GONE);
        }

        // 目的地
        if (!TextUtils.isEmpty(destId)) {
            Map<String, Object> valueMap = getMapValue(formData, "data");
            destField.setTextItemValue(getStringValue(valueMap, destId));
        } else {
            destField.setVisibility(View.GONE);
        }

        // 车辆信息
        if (!TextUtils.isEmpty(carInfoId)) {
            Map<String, Object> valueMap = getMapValue(formData, "data");
            carInfoField.setTextItemValue(getStringValue(valueMap, carInfoId));
        } else {
            carInfoField.setVisibility(View.GONE);
        }
        // 是否驾驶
        if (!TextUtils.isEmpty(isDriverId)) {
            // The stored value under the driver entry's itemId sets the switch.
            boolean isDriver = getBooleanValue(getMapValue(formData, "data"), isDriverId);
            isDriverField.setChecked(isDriver);
        } else {
            isDriverField.setVisibility(View.GONE);
        }

        // This runs once all rows have their final visibility, so dividers and row styles match
        // the filled form.
        refreshFieldVisibility();

    }

    @Override
    public void onDataReady(Loader<String> loader, String result) {
        // Both branches apply the layout from the "view" list; only non-create modes then fill the
        // saved values, after the layout has already hidden rows.
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            ArrayList<Map<String, Object>> attributeList = getMapListValue(formData, "view");
            applyFormLayout(attributeList);
        } else {
            ArrayList<Map<String, Object>> attributeList = getMapListValue(formData, "view");
            applyFormLayout(attributeList);
            fillFormData();
        }

        // The main layout and the title bar's right button become visible only after the form is
        // laid out.
        mainLayout.setVisibility(View.VISIBLE);
        titleBar.setRightButtonVisibility(View.VISIBLE);
    }

}
