/*
 * Drives the resignation application screen, which is used to create, edit and preview the form.
 * The form's "view" list sets the layout: each entry's "id" picks the widget it matches, and its
 * "itemId" is the key used both to read saved values from the form's "data" map and to write
 * submitted values into extraParams. When data arrives, onDataReady shows or hides the handover
 * person and handover matters widgets from that list. In modes other than CREATE it also refills
 * every widget and then loads the saved handover person's contact in the background. Dates are
 * kept as millisecond Long values in the date fields' view tags, and checkInput reads them back
 * and formats them as yyyyMMdd. The handover person comes either from the chooser
 * (handoverContact) or from saved data (handoverPersonRef), and on submit the contact wins.
 */
package com.garsadex.pocket.workflow.activity.apply.office;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.widget.EditFieldView;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * 离职申请
 */
public class CreateLeaveOfficeApplyActivity extends OfficeBaseApplyActivity {
    /**
     * 离职申请，拟入职时间
     */
    private TextFieldView entryDateField;

    /**
     * 离职申请，拟离职时间
     */
    private TextFieldView dimissionDateField;

    /**
     * 离职申请，岗位
     */
    private EditFieldView positionField;

    /**
     * 离职申请，交接人
     */
    private TextFieldView handoverPersonField;

    /**
     * 交接移交人
     */
    private Contact handoverContact = null;

    /**
     * Handover person restored from saved form data by fillFormData; checkInput submits it only
     * while handoverContact is still null, that is, before the chooser or the background contact
     * load has supplied a contact.
     */
    private HandoverPersonRef handoverPersonRef = null;

    /**
     * 离职申请，离职原因
     */
    private EditText leaveReasonEdit;

    /**
     * 离职申请，离职交接事项
     */
    private EditText handoverMattersEdit;

    /**
     * The layout is set before super.initialize so that later lookups by id can find this screen's
     * views. applyType must be assigned before createFileService, because the file service is
     * built for that type together with apObserver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_apply_leave_office);

        super.initialize();
        applyType = -30000;
        fileService = ApplyRequestHelper.createFileService(applyType, apObserver);
    }

    @Override
    protected void initViews() {
        // The base views are set up first, then this form's own widgets are bound by id.
        super.initViews();
        positionField = (EditFieldView) findViewById(R.id.efv_position);

        entryDateField = (TextFieldView) findViewById(R.id.tfv_entry_date);
        dimissionDateField = (TextFieldView) findViewById(R.id.tfv_dimission_date);
        handoverPersonField = (TextFieldView) findViewById(R.id.tfv_handover_person);

        // Tapping a date field opens the picker unless FastClickUtils reports a repeated tap.
        // getEntryDateMillis and getDimissionDateMillis later read the Long held in these fields'
        // tags, which fillFormData also sets when it restores a saved date.
        entryDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtils.isFastClick())
                    showDatePicker(entryDateField, getString(R.string.select_entry_date));
            }
        });
        dimissionDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtils.isFastClick())
                    showDatePicker(dimissionDateField, getString(R.string.select_leave_office_date));
            }
        });
        // Opens the single-person chooser. The chosen person comes back through onNewIntent and
        // handleChooseIntent2, not through onActivityResult.
        handoverPersonField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHandoverChooser(handoverContact);
            }
        });

        leaveReasonEdit = (EditText) findViewById(R.id.et_leave_reason);
        handoverMattersEdit = (EditText) findViewById(R.id.et_handover_matters);
    }

    /**
     * If preview data is present, the back key just closes the screen. In CREATE mode it closes at
     * once only when every field is empty and there are no pictures; otherwise it asks for
     * confirmation first. Every other mode closes directly.
     */
    @Override
    public void onBackPressed() {
        if (previewData != null && previewData.size() > 0) {
            finish();
        } else {
            if (mode == BaseApplyActivity.ApplyMode.CREATE) {
                String position = positionField.getTextItemValue().toString().trim();
                String entryDate = entryDateField.getTextItemValue().toString().trim();
                String dimissionDate = dimissionDateField.getTextItemValue().toString().trim();
                String handoverPerson = handoverPersonField.getTextItemValue().toString().trim();
                String leaveReason = leaveReasonEdit.getText().toString().trim();
                String handoverMatters = handoverMattersEdit.getText().toString().trim();
                // The picture grid counts as empty when it is null or holds zero pictures. This is
                // the only check here that is not on trimmed text.
                if (TextUtils.isEmpty(entryDate) && (proveImageGrid == null || proveImageGrid.getPictureCount() <= 0)
                        && TextUtils.isEmpty(position) && TextUtils.isEmpty(dimissionDate) && TextUtils.isEmpty(handoverPerson)
                        && TextUtils.isEmpty(handoverMatters) && TextUtils.isEmpty(leaveReason)) {
                    finish();
                } else {
                    //弹出对话框
                    MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(this);
                    builder.setMessage(getString(R.string.cancel_apply));
                    builder.setPositiveText(getString(R.string.yes));
                    builder.setNegativeText(getString(R.string.no));
                    builder.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击是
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
                    // The built dialog is kept in alertDialog, while showing and dismissing go
                    // through the builder.
                    alertDialog = builder.create();
                    builder.show();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Fills attachMap and extraParams from the intent, the workflow state and each configured form
     * field. It shows a toast and returns false at the first field that fails, and returns true
     * only after every view entry has passed.
     */
    @Override
    protected boolean checkInput() {
        // processDefineId and processId are added only when the launching intent carried the
        // matching extras, but reqId is always added.
        if (getIntent().hasExtra("extra_workflow_type_id")) {
            attachMap.put("processDefineId", workflowTypeId);
        }
        if (getIntent().hasExtra("extra_workflow_process_id")) {
            attachMap.put("processId", processId);
        }
        attachMap.put("reqId", startTime);
        if (!TextUtils.isEmpty(taskInstId)) {
            attachMap.put("taskInstId", taskInstId);
        }

        // When the form asks for the next assignee, startStepData is looked up by nextTaskID only
        // if it is not already set. The assignUser map and taskID are then taken from that step.
        if (formData != null) {
            Map<String, Object> map = getMapValue(formData, "isNeedAssignNext");
            if (map != null) {
                String nextTaskId = getStringValue(map, "nextTaskID");
                if (startStepData == null) {
                    startStepData = findActExtByTaskId(nextTaskId);
                }
                extraParams.put("nextTaskID", getStringValue(map, "nextTaskID"));
                Map assignUserMap = getMapValue(startStepData, "assignUser");
                extraParams.put("assignUserID", assignUserMap);
                AppLogger.info(getClass().getSimpleName(), "assignUserId is " + assignUserMap);
                extraParams.put("assignTaskID", getStringValue(startStepData, "taskID"));
            }
        }

        // Entries are checked in the order the form lists them, so the toast shown is for the
        // first failing entry in that order. Each entry's itemId becomes the key for its value in
        // extraParams.
        ArrayList<Map<String, Object>> list = getMapListValue(formData, "view");
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Map<String, Object> map = list.get(i);
                if ("photo".equals(map.get("id"))) {
                    // A missing allowBlank counts as false. When it is true and the grid holds
                    // zero pictures, validation stops. Otherwise the grid's image hash keys are
                    // stored.
                    boolean allowBlank = map.get("allowBlank") == null ? false : (Boolean) map.get("allowBlank");
                    int currentNum = proveImageGrid.getPictureCount();
                    if (allowBlank && currentNum <= 0) {
                        showCenterToastById(R.string.prove_not_allow_empty);
                        return false;
                    }
                    extraParams.put(String.valueOf(map == null ? "" : map.get("itemId")), proveImageGrid.getImageHashKeyList());
                }
                if ("position".equals(map.get("id"))) {
                    String position = positionField.getTextItemValue().toString().trim();
                    if (TextUtils.isEmpty(position)) {
                        showCenterToastById(R.string.input_position_hint2);
                        return false;
                    }
                    extraParams.put(String.valueOf(map == null ? "" : map.get("itemId")), position);
                }
                // The entry date must be a positive millisecond tag value. It is formatted as
                // yyyyMMdd with Locale.CHINA in the device's default time zone, and any exception
                // is reported with the same hint as a missing date.
                if ("entryTime".equals(map.get("id"))) {
                    try {
                        Long selectEntryDateMillis = getEntryDateMillis();
                        SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                        if (selectEntryDateMillis != null && selectEntryDateMillis > 0) {
                            extraParams.put(String.valueOf(map == null ? "" : map.get("itemId")), formater.format(selectEntryDateMillis));
                        } else {
                            showCenterToastById(R.string.input_entry_date_hint);
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showCenterToastById(R.string.input_entry_date_hint);
                        return false;
                    }
                }
                // The dismission date is required, and it must be strictly later than the entry
                // date when one is set. For example, an entry value of 1000 and a dismission value
                // of 1000 are rejected. If no entry date is set, no order check is made.
                if ("dimissionTime".equals(map.get("id"))) {
                    try {
                        Long selectEntryDateMillis = getEntryDateMillis();
                        Long selectDimissionDateMillis = getDimissionDateMillis();
                        SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                        if (selectDimissionDateMillis != null && selectDimissionDateMillis > 0) {
                            if (selectEntryDateMillis != null && selectEntryDateMillis > 0
                                    && selectEntryDateMillis >= selectDimissionDateMillis) {
                                showCenterToastById(R.string.input_leave_office_date_hint2);
                                return false;
                            }
                            extraParams.put(String.valueOf(map == null ? "" : map.get("itemId")), formater.format(selectDimissionDateMillis));
                        } else {
                            showCenterToastById(R.string.input_leave_office_date_hint);
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showCenterToastById(R.string.input_leave_office_date_hint);
                        return false;
                    }
                }
                // Trace of the outcomes: with allowBlank true and no text and no contact, the
                // outer else shows the toast. With allowBlank false and nothing chosen, an empty
                // list is stored and the check passes. A chosen contact is submitted ahead of the
                // restored ref. Text with neither a contact nor a ref under allowBlank true
                // reaches the inner toast.
                if ("handoverPerson".equals(map.get("id"))) {
                    String handoverPerson = handoverPersonField.getTextItemValue().toString().trim();
                    boolean allowBlank = toBoolean(map.get("allowBlank"));
                    if (!TextUtils.isEmpty(handoverPerson) || handoverContact != null || !allowBlank) {
                        List<HandoverPersonRef> persons = new ArrayList<>();
                        if (handoverContact == null && handoverPersonRef != null) {
                            persons.add(handoverPersonRef);
                        } else if (handoverContact != null) {
                            // The submitted list holds one id and name pair built from the
                            // contact's serverId and name.
                            persons.add(new HandoverPersonRef(handoverContact.serverId, handoverContact.getName()));
                        } else if (allowBlank) {
                            showCenterToastById(R.string.input_leave_office_handover_person_hint);
                            return false;
                        }
                        extraParams.put(String.valueOf(map == null ? "" : map.get("itemId")), persons);
                    } else {
                        showCenterToastById(R.string.input_leave_office_handover_person_hint);
                        return false;
                    }
                }
                // The leave reason is always required, whatever allowBlank says.
                if ("leaveReason".equals(map.get("id"))) {
                    String leaveReason = leaveReasonEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(leaveReason)) {
                        showCenterToastById(R.string.input_leave_office_leave_reason_hint);
                        return false;
                    }
                    extraParams.put(String.valueOf(map == null ? "" : map.get("itemId")), leaveReason);
                }
                // This fails only when the trimmed text is empty and allowBlank is true. With
                // allowBlank false, an empty string is stored and the check passes.
                if ("handoverMatters".equals(map.get("id"))) {
                    boolean allowBlank = toBoolean(map.get("allowBlank"));
                    String handoverMatters = handoverMattersEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(handoverMatters) || !allowBlank) {
                        extraParams.put(String.valueOf(map == null ? "" : map.get("itemId")), handoverMatters);
                    } else {
                        showCenterToastById(R.string.input_leave_office_handover_matters_hint);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns the entry date tag when it is a Long, otherwise null. Callers treat both null and
     * non-positive values as no date.
     */
    public Long getEntryDateMillis() {
        Object tag = entryDateField.getTag();
        if (tag != null && tag instanceof Long) {
            return (Long) tag;
        }
        return null;
    }

    /**
     * Same as getEntryDateMillis, but reads the dismission date field's tag.
     */
    public Long getDimissionDateMillis() {
        Object tag = dimissionDateField.getTag();
        if (tag != null && tag instanceof Long) {
            return (Long) tag;
        }
        return null;
    }

    /**
     * 预览界面初始化
     *
     * @param jarr 表单视图元素json数组
     */
    @Override
    protected void showPreview(JsonArray jarr, String sn) {
        // After the base preview, this parses the same JSON array into maps and applies the same
        // show, hide and hint rules as applyHandoverVisibility. Presence is marked with the "has"
        // string rather than the itemId. Parsing exceptions are only printed, and
        // refreshLayoutState still runs whenever the array is non-empty.
        super.showPreview(jarr, sn);

        if (jarr != null && jarr.size() > 0) {
            try {
                ArrayList<Map<String, Object>> allViewList = gson.fromJson(jarr, new TypeToken<ArrayList<Map<String, Object>>>() {
                }.getType());
                if (allViewList != null && allViewList.size() > 0) {
                    boolean allowBlank1 = false;
                    boolean allowBlank2 = false;
                    int size = allViewList.size();
                    String handoverPersonItemId = null;
                    String handoverMattersItemId = null;
                    for (int i = 0; i < size; i++) {
                        Map<String, Object> map = allViewList.get(i);
                        if ("handoverPerson".equals(map.get("id"))) {
                            // Any non-empty marker works here; only the entry's presence matters,
                            // not its itemId.
                            handoverPersonItemId = "has";
                            allowBlank1 = toBoolean(map.get("allowBlank"));
                        }
                        if ("handoverMatters".equals(map.get("id"))) {
                            handoverMattersItemId = "has";
                            allowBlank2 = toBoolean(map.get("allowBlank"));
                        }
                    }
                    // A widget with no config entry is hidden. When it is shown and allowBlank is
                    // false, it gets the R.string.xuantian hint on its text view.
                    if (TextUtils.isEmpty(handoverPersonItemId)) {
                        handoverPersonField.setVisibility(View.GONE);
                    } else {
                        if (!allowBlank1) {
                            TextView textView = handoverPersonField.getTextItemTextView();
                            textView.setHint(R.string.xuantian);
                        }
                    }
                    if (TextUtils.isEmpty(handoverMattersItemId)) {
                        handoverMattersEdit.setVisibility(View.GONE);
                    } else {
                        if (!allowBlank2) {
                            handoverMattersEdit.setHint(getString(R.string.leave_office_handover_matters) + getString(R.string.xuantian2));
                        }
                    }
                }
                if (positionField != null) {
                    positionField.getEditText().clearFocus();
                }
                // The position edit box gives up focus at once. After a 200 ms delay the entry
                // date field takes focus and the keyboard is hidden, so the preview does not open
                // with the keyboard up.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (entryDateField != null) {
                            entryDateField.requestFocus();
                            KeyboardUtils2.hideKeyboard(CreateLeaveOfficeApplyActivity.this);
                        }
                    }
                }, 200);
            } catch (Exception e) {
                e.printStackTrace();
            }

            refreshLayoutState();
        }
    }

    /**
     * 根据表单的view元素配置设置交接人和交接事项的显示与提示
     */
    private void applyHandoverVisibility() {
        // Here presence comes from the itemId, so an entry whose itemId is empty or null is
        // treated as absent and its widget is hidden. If the view list is empty, no visibility
        // changes are made, but refreshLayoutState still runs.
        ArrayList<Map<String, Object>> allViewList = getMapListValue(formData, "view");
        if (allViewList != null && allViewList.size() > 0) {
            boolean allowBlank1 = false;
            boolean allowBlank2 = false;
            int size = allViewList.size();
            String handoverPersonItemId = null;
            String handoverMattersItemId = null;
            for (int i = 0; i < size; i++) {
                Map<String, Object> map = allViewList.get(i);
                if ("handoverPerson".equals(map.get("id"))) {
                    handoverPersonItemId = getStringValue(map, "itemId");
                    allowBlank1 = toBoolean(map.get("allowBlank"));
                }
                if ("handoverMatters".equals(map.get("id"))) {
                    handoverMattersItemId = getStringValue(map, "itemId");
                    allowBlank2 = toBoolean(map.get("allowBlank"));
                }
            }
            if (TextUtils.isEmpty(handoverPersonItemId)) {
                handoverPersonField.setVisibility(View.GONE);
            } else {
                if (!allowBlank1) {
                    TextView textView = handoverPersonField.getTextItemTextView();
                    textView.setHint(R.string.xuantian);
                }
            }
            if (TextUtils.isEmpty(handoverMattersItemId)) {
                handoverMattersEdit.setVisibility(View.GONE);
            } else {
                // The handover matters hint is made by joining two string resources.
                if (!allowBlank2) {
                    handoverMattersEdit.setHint(getString(R.string.leave_office_handover_matters) + getString(R.string.xuantian2));
                }
            }
        }

        refreshLayoutState();
    }

    /**
     * The divider under the dismission date is drawn full width when the handover person row is
     * hidden and indented when it is shown. resetDividers runs first in both cases so that only
     * one divider style remains.
     */
    private void refreshLayoutState() {
        if (handoverPersonField.getVisibility() == View.GONE) {
            dimissionDateField.resetDividers();
            dimissionDateField.showFullDivider();
        } else {
            dimissionDateField.resetDividers();
            dimissionDateField.showIndentDivider();
        }
        // line03 and line04 are only ever hidden here, and this method never makes them visible
        // again.
        if (handoverMattersEdit.getVisibility() == View.GONE) {
            findViewById(R.id.line03).setVisibility(View.GONE);
            findViewById(R.id.line04).setVisibility(View.GONE);
        }
    }

    /**
     * 原表单绑定
     */
    private void fillFormData() {
        // First collects each widget's itemId from the view list, then reads the matching values
        // from the form's "data" map and puts them into the widgets. Ids that are not configured
        // stay null.
        ArrayList<Map<String, Object>> allViewList = getMapListValue(formData, "view");
        String photoItemId = null;
        String positionItemId = null;
        String entryTimeItemId = null;
        String dimissionTimeItemId = null;
        String handoverPersonItemId = null;
        String leaveReasonItemId = null;
        String handoverMattersItemId = null;
        if (allViewList != null && allViewList.size() > 0) {
            int size = allViewList.size();
            for (int i = 0; i < size; i++) {
                Map<String, Object> map = allViewList.get(i);
                if ("photo".equals(map.get("id"))) {
                    photoItemId = getStringValue(map, "itemId");
                }
                if ("position".equals(map.get("id"))) {
                    positionItemId = getStringValue(map, "itemId");
                }
                if ("entryTime".equals(map.get("id"))) {
                    entryTimeItemId = getStringValue(map, "itemId");
                }
                if ("dimissionTime".equals(map.get("id"))) {
                    dimissionTimeItemId = getStringValue(map, "itemId");
                }
                if ("handoverPerson".equals(map.get("id"))) {
                    handoverPersonItemId = getStringValue(map, "itemId");
                }
                if ("leaveReason".equals(map.get("id"))) {
                    leaveReasonItemId = getStringValue(map, "itemId");
                }
                if ("handoverMatters".equals(map.get("id"))) {
                    handoverMattersItemId = getStringValue(map, "itemId");
                }
            }
        }
        Map<String, Object> dataMap = getMapValue(formData, "data");

        positionField.setTextItemValue(getStringValue(dataMap, positionItemId));

        // Saved dates are yyyyMMdd strings parsed in GMT+0, so the tag holds midnight GMT of that
        // day in milliseconds. The same value is shown through formatDate. If parsing fails, the
        // field and its tag stay empty.
        String selectePeroidText = getStringValue(dataMap, entryTimeItemId);
        if (!TextUtils.isEmpty(selectePeroidText)) {
            try {
                SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd");
                formater.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                Date date = formater.parse(selectePeroidText);
                entryDateField.setTextItemValue(formatDate(date.getTime()));
                entryDateField.setTag(date.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        selectePeroidText = getStringValue(dataMap, dimissionTimeItemId);
        if (!TextUtils.isEmpty(selectePeroidText)) {
            try {
                SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd");
                formater.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                Date date = formater.parse(selectePeroidText);
                dimissionDateField.setTextItemValue(formatDate(date.getTime()));
                dimissionDateField.setTag(date.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The saved handover person is a JSON array of id and name objects. Only the first element
        // is kept, and an empty or null array leaves handoverPersonRef unchanged. With no itemId
        // configured, the row is hidden instead.
        if (!TextUtils.isEmpty(handoverPersonItemId)) {
            String handoverPersonRefJson = getStringValue(dataMap, handoverPersonItemId);
            ArrayList<HandoverPersonRef> handoverPersonRefArray = new Gson().fromJson(handoverPersonRefJson, new TypeToken<ArrayList<HandoverPersonRef>>() {
            }.getType());
            if (handoverPersonRefArray != null && handoverPersonRefArray.size() > 0) {
                this.handoverPersonRef = handoverPersonRefArray.get(0);
                handoverPersonField.setTextItemValue(this.handoverPersonRef.personName);
            }
        } else {
            handoverPersonField.setVisibility(View.GONE);
        }

        leaveReasonEdit.setText(getStringValue(dataMap, leaveReasonItemId));
        if (!TextUtils.isEmpty(handoverMattersItemId)) {
            handoverMattersEdit.setText(getStringValue(dataMap, handoverMattersItemId));
        } else {
            handoverMattersEdit.setVisibility(View.GONE);
        }
        // The saved photo list is handed to restoreImageInfos to refill proveImageGrid.
        List photoObject = getListValue(dataMap, photoItemId);
        restoreImageInfos(photoObject, proveImageGrid);

        // Runs last so the dividers match the visibility set by the steps above.
        refreshLayoutState();
    }

    /**
     * CREATE mode only applies the visibility rules. Other modes apply them, fill the saved
     * values, and then load the contact for the restored handover person. Either way, the main
     * layout is then shown and the loading state is set to 0.
     */
    @Override
    public void onDataReady(Loader<String> loader, String data) {
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            applyHandoverVisibility();
        } else {
            //1.先设置界面对应的控件的可见与不可见
            applyHandoverVisibility();
            //2.用穿过来的数据填充各个控件
            fillFormData();
            //3.处理申请单中的强关联数据
            if (handoverPersonRef != null) {
                // The contact loads asynchronously. Until the callback sets handoverContact,
                // checkInput keeps submitting handoverPersonRef. A callback carrying an error or a
                // non-Contact value leaves handoverContact unchanged.
                new BackgroundTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        // A set with a single id, because only the first saved handover person is
                        // kept.
                        Set<Long> personIds = new HashSet<Long>();
                        personIds.add(handoverPersonRef.personId);
                        ContactService.loadContacts(personIds, new Callback() {
                            @Override
                            public <T> void deliver(Callback.CallbackInfo<T> info) {
                                if (info != null && !info.error && info.data instanceof Contact) {
                                    handoverContact = (Contact) info.data;
                                }
                            }
                        });
                        return null;
                    }
                }.execute(new Object[0]);
            }
        }
        mainLayout.setVisibility(View.VISIBLE);
        loadingHelper.setLoadingState(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The chooser was opened with startActivity, so its selection is handled here instead of
        // in onActivityResult.
        super.onNewIntent(intent);
        handleChooseIntent2(intent);
    }

    public void handleChooseIntent2(Intent data) {
        // A missing extra reads as 0 and does nothing; only choose type 1 takes the chooser's
        // selected contact.
        int chooseType = data.getIntExtra("has_choose_type", 0);
        if (chooseType == 1) {
            //选择默认的人为交接移交人
            selectDefaultContact();
        }
    }

    /**
     * Takes the first contact the roster chooser has selected. An empty selection or a null first
     * entry leaves the current handover person unchanged.
     */
    public void selectDefaultContact() {
        List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
        if (CollectionUtils.isNotEmpty(contacts)) {
            Contact c = contacts.get(0);
            if (c != null) {
                setHandoverContact(c);
            }
        }
    }

    public void openHandoverChooser(Contact contact) {
        // The shared chooser parameters are reset before new ones are built, so no settings from
        // an earlier chooser use carry over into this one.
        ChooserParamHolder.resetAll();

        ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
        // The chooser is set up for one normal person, with from type 2, and closes itself after a
        // choice is made.
        builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setActivity(this).setFromType(2).setMultiChoice(false).setAutoFinish(true);
        builder.setTitleStyle(0, getResources().getColor(com.jalnenix.pullrefresh.R.color.white), Color.parseColor("#FF322a33"), getString(R.string.select_handover_person_title2));
        Intent intent = new Intent(this, CommonChooseActivity.class);
        intent.putExtra("choose_param", builder.build());
        intent.putExtra("animType",true);
        startActivity(intent);
    }

    /**
     * A null contact is ignored, so the earlier selection and the field text are kept.
     */
    public void setHandoverContact(Contact contact) {
        if (contact != null) {
            handoverPersonField.setTextItemValue(contact.getName());
            this.handoverContact = contact;
        }
    }

    /**
     * Only delegates to the base class; the chooser result does not arrive here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gson maps this to JSON objects with "id" and "name" keys. The same shape is read back from
     * saved form data in fillFormData and written into extraParams by checkInput.
     */
    static class HandoverPersonRef implements Serializable {
        @SerializedName("id")
        long personId;

        @SerializedName("name")
        String personName;

        public HandoverPersonRef(long personId, String personName) {
            this.personId = personId;
            this.personName = personName;
        }
    }
}
