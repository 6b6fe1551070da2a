/*
 * Lets the user apply for a work-report or legwork permission that covers a set of departments and
 * contacts, and submit it into an approval workflow. A support loader fetches the process view;
 * handleLoadResult stores it in formData and fills the description, the first approval step and
 * any saved values. checkPermission must run after loadFormData because it reads the QueryRange
 * that loadFormData leaves as the tag of workattendListForm. If that range is empty, it fills the
 * range from the user's local permission record on a worker thread and returns the result through
 * ResultHandler. On submit, the form and step data are gathered into baseParams and submitExtras
 * and then either uploaded directly or passed on to the approver chooser.
 */
package com.garsadex.pocket.workflow.activity.apply.builtin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.json.JsonConvertUtils;
import com.garsadex.pocket.workflow.activity.apply.ApplyChooseApprovalerActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyShowDescActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyStepListActivity;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.PermissionCodes;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.http.MyHttpAsyncLoader;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeActivity;
import com.garsadex.procuratorate.R;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreateOutattendResultApplyActivity extends BaseApplyActivity {
    private static final String TAG = CreateOutattendResultApplyActivity.class.getSimpleName();

    //UI
    protected ScrollView scrollView;//滚动视图
    protected RelativeLayout mainLayout;//主布局
    protected EditText reasonEdit;//申请事由
    protected TextImageNormalForm workattendListForm;//查询范围选择
    protected TextImageNormalForm approvalStepForm;//审批步骤
    protected TextView workflowDescView;//'申请描述'标签
    protected TextView emptyTipView;//失败提示界面
    /**
     * Kept so onDestroy can dismiss the discard-confirmation dialog if it is still showing when
     * the activity goes away.
     */
    protected MoaAlertDialog cancelDialog;

    protected TextImageNormalForm privilegeTypeForm;//权限类别

    //数据
    protected Map<String, Object> currentStep;
    /**
     * Sent as WorkflowFormData.formData; fillBaseParams writes into it on every submit.
     */
    protected Map<String, Object> baseParams = new HashMap<String, Object>();
    /**
     * Sent as WorkflowFormData.extras; keys are step-assignment names plus form item ids taken
     * from the "view" list. Nothing in this class clears it, so a key written by an earlier submit
     * stays until it is overwritten.
     */
    protected Map<String, Object> submitExtras = new HashMap<String, Object>();

    /**
     * Set once when the activity object is created, so every submit from this instance sends the
     * same reqId.
     */
    protected long requestId = System.currentTimeMillis();//流水号
    /**
     * "-23" is sent as permType when loading the process view. It is replaced by "-26" for the
     * legwork permission type in initViews.
     */
    protected String permType = "-23";//默认是工作汇报权限的申请

    //消息
    private ResultHandler resultHandler = new ResultHandler(this);

    /**
     * The loader from onCreateLoader is a Loader<String>, which is why the result can be cast to
     * String before it is passed on.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (String) data);
    }


    /**
     * The layout must be set before super.initialize(), and initListeners must come after it
     * because it uses emptyTipView and workattendListForm, which initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_outattend_result);

        super.initialize();

        initListeners();


        // The type value -40000 here matches the data.type that onFinishStep and fillSubmitParams
        // put on WorkflowFormData.
        fileService = ApplyRequestHelper.createFileService(-40000, apObserver);

        // The focus request runs 200 ms later on the thread that created resultHandler; the same
        // delayed request is posted again after the process data loads in handleLoadResult.
        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (privilegeTypeForm != null) {
                    privilegeTypeForm.requestFocus();
                }
            }
        }, 200);
    }

    @Override
    protected void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        reasonEdit = (EditText) findViewById(R.id.et_workflow_reason);

        workattendListForm = (TextImageNormalForm) findViewById(R.id.tfv_workattend_list);
        approvalStepForm = (TextImageNormalForm) findViewById(R.id.tfv_approval_step);

        workflowDescView = (TextView) findViewById(R.id.tv_workflow_desc);
        workflowDescView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickQueryAllDescTv(v);
            }
        });
        emptyTipView = (TextView) findViewById(R.id.empty_bg_tip);

        privilegeTypeForm = (TextImageNormalForm) findViewById(R.id.tfv_privilege_type);
		
        // permissionType is read here, so it must already be set when initViews runs. This is
        // assumed to happen through super.initialize().
        if(permissionType ==  LegWorkPermission.PermissionType.PERMISSION_WRK_REPORT){
            // Only the work-report branch sets the privilege text here; the legwork label is set
            // later by loadFormData when the form has a "legwork" item.
            privilegeTypeForm.setValue(R.string.privilege_type_workreport);
            permType =  "-23";//工作汇报权限 -23   外勤权限-26
        }else if(permissionType ==  LegWorkPermission.PermissionType.PERMISSION_LEG_WRK){
            // Any permissionType that matches neither branch keeps the initial "-23" for the
            // loader's permType parameter.
            permType =  "-26";//工作汇报权限 -23   外勤权限-26
        }

        // Both the form and the error view stay hidden until handleLoadResult or ResultHandler
        // decides which one to show.
        setLoadingState(View.INVISIBLE, View.INVISIBLE, false);
    }

	protected void initListeners() {
        emptyTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry path for the failure view: it hides both areas and runs initData again to
                // restart the load.
                setLoadingState(View.GONE, View.GONE, false);
                initData();
            }
        });

        // Opens the chooser with the range currently shown, so earlier picks are preselected.
        workattendListForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickQueryRange();
            }
        });
    }

    @Override
    public void onClickTitleLeftTv(View v) {
        handleBackPress();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Only CREATE mode with a non-blank reason asks before leaving. A blank or whitespace-only
     * reason, or any other mode, finishes at once.
     */
    private void handleBackPress() {
        if (mode == ApplyMode.CREATE) {
            if (TextUtils.isEmpty(reasonEdit.getText().toString().trim())) {
                finish();
            } else {
                final MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(CreateOutattendResultApplyActivity.this);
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
                // create() is stored for onDestroy, while the dialog itself is shown through the
                // builder.
                cancelDialog = builder.create();
                builder.show();
            }
        } else {
            finish();
        }
    }

    public void onClickQueryRange() {
        openChooser();
    }

    /**
     * The chooser reads its starting selection from state shared on the application object. This
     * method loads that state from the current QueryRange tag, and readChooserResult reads it back
     * and clears it.
     */
    public void openChooser() {
        QueryRange querying = null;
        Object tag = workattendListForm.getTag();
        if (tag != null && tag instanceof QueryRange) {
            querying = (QueryRange) tag;
        }

        // Clears parameters left over from an earlier chooser session before new ones are built.
        ChooserParamHolder.resetAll();
        ChooserParamHolder.ChooserParamBuilder pb = new ChooserParamHolder.ChooserParamBuilder();
        if (querying != null) {
            boolean allStaff = querying.allMembers;
            if (allStaff) {
                // The all-members choice is passed to the chooser as a synthetic group in the
                // pending list, not as a flag.
                MoaApplication.getInstance2().getPendingGroups().add(ChooserFragmentFactory.createAllMembersGroup(this));
            } else {
                if (querying.groups != null) {
                    for (Group group : querying.groups) {
                        if (group != null) {
                            // Groups restored from saved form data or the database are forced to
                            // ORGAN type before they are handed to the chooser.
                            group.type = GroupType.ORGAN;
                        }
                    }

                    MoaApplication.getInstance2().getPendingGroups().addAll(querying.groups);
                }
                if (querying.contacts != null) {
                    MoaApplication.getInstance2().getRosterChooser().setSelected(querying.contacts);
                }
            }
        }

        // Extension tag 13 comes back on the result intent, and onNewIntent uses it to route the
        // result to readChooserResult.
        pb.setChooseType(ChooserType.TYPE_CHOOSE_CUSTOMIZE).setSingleChoice(false).setActivity(this).setShowSelf(false).setExtensionTag(13).setTitle(getString(R.string.select_dept_contact));
        pb.build().enableSearch = true;
        Intent intent = new Intent(this, CommonChooseActivity.class);
        intent.putExtra("choose_param", pb.build());
        intent.putExtra("animType", true);
        startActivity(intent);
    }

    /**
     * The chooser returns by starting this activity again; onNewIntent passes its intent here.
     * Only has_choose_type 1 fills the range. Any other value gives an empty range, which clears
     * the displayed text and makes isFormValid fail.
     */
    public void readChooserResult(Intent intent) {
        int type = intent.getIntExtra("has_choose_type", 0);

        QueryRange range = new QueryRange();
        if (type == 1) {
            boolean allStaff = ChooserFragmentFactory.isAllMembersChosen();
            if (allStaff) {
                range.allMembers = true;
                // The shared chooser state is reset so the next chooser session does not start
                // with all members chosen.
                MoaApplication.getInstance2().setAllMembersChosen(false);
                MoaApplication.getInstance2().getPendingGroups().clear();
            } else {
                range.allMembers = false;
                List<Group> groups = MoaApplication.getInstance2().getPendingGroups();
                range.groups.clear();
                if (groups != null) {
                    // The pending groups and selected contacts are copied into the range's own
                    // lists before the shared group list is cleared at the end, so the range keeps
                    // them.
                    range.groups.addAll(groups);
                }
                List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
                range.contacts.clear();
                if (contacts != null) {
                    range.contacts.addAll(contacts);
                }
                MoaApplication.getInstance2().setAllMembersChosen(false);
                groups.clear();
            }
        }

        showChosenRange(range);
    }

    private void showChosenRange(QueryRange range) {
        // The tag is set even for null or empty ranges. isFormValid, openChooser, checkPermission
        // and the fill methods all read the range only from this tag.
        workattendListForm.setTag(range);
        if (range == null) {
            workattendListForm.setValue("");
        } else {
            boolean all = range.allMembers;
            if (all) {
                workattendListForm.setValue(R.string.all_member);
            } else {
                StringBuffer buffer = new StringBuffer();
                List<Group> shouldGroups = range.groups;
                List<Contact> contacts = range.contacts;
                if (shouldGroups != null) {
                    for (Group group : shouldGroups) {
                        if (group != null) {
                            buffer.append(group.name + getString(R.string.xudunhao));
                        }
                    }
                }
                if (contacts != null) {
                    for (Contact contact : contacts) {
                        // Contacts marked as deleted stay in the range and are still submitted,
                        // but they are left out of the display text.
                        if (contact != null && contact.isDelete != IsDelete.YES) {
                            buffer.append(contact.name + getString(R.string.xudunhao));
                        }
                    }
                }

                String resultString = buffer.toString().trim();
                if (!TextUtils.isEmpty(resultString)) {
                    // Trims and then drops the last character, which removes the trailing
                    // separator when that separator is a single character. For example, groups A
                    // and B with contact C show as A, B and C joined by that separator.
                    resultString = resultString.substring(0, resultString.length() - 1);
                }
                workattendListForm.setValue(resultString);
            }
        }


    }

    /**
     * Opens the full description screen with the "remark" text from the loaded process data.
     */
    public void onClickQueryAllDescTv(View view) {
        Intent intent = new Intent(this, WorkflowApplyShowDescActivity.class);
        intent.putExtra("extra_workflow_desc", getStringValue(formData, "remark"));
        startActivity(intent);
        ActivityUtils.applyTransition(CreateOutattendResultApplyActivity.this);
    }

    /**
     * Goes through runOnUiThread so it can be called from any thread. The calls in this class use
     * three states: initial (INVISIBLE, INVISIBLE, false), failure (GONE, VISIBLE, false) and
     * loaded (VISIBLE, GONE, true).
     */
    private void setLoadingState(final int mainVisibility, final int emptyVisibility, final boolean loadingProgress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainLayout.setVisibility(mainVisibility);
                emptyTipView.setVisibility(emptyVisibility);
                // The progress flag shows or hides title-bar item 0, which setStepInfo and
                // setStepInfoFromJson label next step or finish.
                if (loadingProgress) {
                    titleBar.showRightItem(0);
                } else {
                    titleBar.hideRightItem(0);
                }
            }
        });
    }

    /**
     * The reason is checked first, so when both the reason and the range are missing only the
     * reason toast appears.
     */
    @Override
    protected boolean isFormValid() {
        boolean isValid = false;
        String reason = reasonEdit.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            showCenterToastById(R.string.please_input_apply_reason);
        } else {
            Object tag = workattendListForm.getTag();
            if (tag != null && tag instanceof QueryRange) {
                QueryRange range = (QueryRange) tag;
                // An empty QueryRange, as left by a cancelled chooser or by loadFormData with no
                // saved range, counts as no selection.
                if (range.allMembers || CollectionUtils.isNotEmpty(range.groups) || CollectionUtils.isNotEmpty(range.contacts)) {
                    isValid = true;
                } else {
                    showCenterToastById(R.string.select_query_range);
                }

            } else {
                showCenterToastById(R.string.select_query_range);
            }
        }
        return isValid;
    }

    /**
     * The order matters. baseParams and the step assignment are filled first, then the form items
     * are added to submitExtras. Calling this again overwrites the same keys.
     */
    @Override
    protected void submit() {
        //设置通用申请基本参数
        fillBaseParams();

        //审批步骤流程
        fillAssignParams();

        //权限范围与申请事由
        fillRangeAndReasonParams();
    }

    /**
     * processDefineId and processId are sent only when the launching intent carried the matching
     * extras; taskInstId is sent only when it is non-empty.
     */
    private void fillBaseParams() {
        if (getIntent().hasExtra("extra_workflow_type_id")) {
            baseParams.put("processDefineId", this.workflowTypeId);
        }

        if (getIntent().hasExtra("extra_workflow_process_id")) {
            baseParams.put("processId", this.processId);
        }

        baseParams.put("reqId", requestId);//流水号

        if (!TextUtils.isEmpty(taskInstId)) {
            baseParams.put("taskInstId", taskInstId);
        }
    }

    /**
     * Runs only when formData has an "isNeedAssignNext" map. nextTaskID is the step key, and if no
     * step was picked yet, the matching entry is looked up by that key.
     */
    private void fillAssignParams() {
        //构建申请所需参数
        Map<String, Object> assignInfo = null;
        if (formData != null) {
            assignInfo = getMapValue(formData, "isNeedAssignNext");
        }

        if (assignInfo != null) {
            //Find target step
            String nextStepKey = getStringValue(assignInfo, "nextTaskID");
            if (currentStep == null) {
                currentStep = findActExtByTaskId(nextStepKey);
            }

            //设置下一步相关审批人信息
            submitExtras.put("nextTaskID", getStringValue(assignInfo, "nextTaskID"));
            Map<String, Object> value = getMapValue(currentStep, "assignUser");
            // The whole assignUser map from the current step is stored here, not a single id
            // string.
            submitExtras.put("assignUserID", value);
            submitExtras.put("assignTaskID", getStringValue(currentStep, "taskID"));
            String reason = reasonEdit.getText().toString().trim();
            submitExtras.put("reason", reason);
        }
    }

    /**
     * This fills the permission item when the form has "permType". Otherwise it falls through to
     * the legwork form in fillLegworkRangeParams. The reason text is also written under its own
     * item id.
     */
    private void fillRangeAndReasonParams() {

        // Without a "view" list in formData, no range or reason item is written.
        ArrayList<Map<String, Object>> mapArrayList = getMapListValue(formData, "view");
        if (mapArrayList != null) {
            Map<String, Object> legWorkPermissionData = ApplyRequestHelper.findViewItem(mapArrayList, "permType");
            if (legWorkPermissionData == null) {
                //表单没有权限类型项时按外勤权限填写
                fillLegworkRangeParams();
            } else {
                String legWorkPermDataKey = getStringValue(legWorkPermissionData, "itemId");
                Object tag = workattendListForm.getTag();
                if (tag != null && tag instanceof QueryRange && !TextUtils.isEmpty(legWorkPermDataKey)) {
                    QueryRange range = (QueryRange) tag;
                    List<Map> deptList = new ArrayList<Map>();
                    List<Map> personList = new ArrayList<Map>();
                    // All members is sent as one dept entry with id "1" and the localized label,
                    // the same marker that loadFormData and resolveRange read back.
                    if (range.allMembers) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id", "1");
                        map.put("text", getString(R.string.all_member));
                        deptList.add(map);
                    } else {
                        List<Group> groupList = range.groups;
                        List<Contact> contactList = range.contacts;
                        if (groupList != null) {
                            for (Group group : groupList) {
                                if (group != null) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    // Server ids are sent as strings, so a group with serverId 42
                                    // is sent as id "42"; a null name is sent as an empty string.
                                    map.put("id", group.serverId + "");
                                    map.put("text", group.name == null ? "" : group.name);
                                    deptList.add(map);
                                }
                            }
                        }
                        if (contactList != null) {
                            for (Contact contact : contactList) {
                                if (contact != null) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("id", contact.serverId + "");
                                    // Person entries use "name" for the label while dept entries
                                    // use "text"; loadFormData reads them back with the same keys.
                                    map.put("name", contact.name == null ? "" : contact.name);
                                    personList.add(map);
                                }
                            }
                        }
                    }
                    Map<String, Object> datas = new HashMap<String, Object>();
                    // The type is the code for the activity's permissionType, not the permType
                    // string sent to the loader.
                    datas.put("type", PermissionCodes.toCode(permissionType));//权限类型
                    datas.put("depts", deptList);
                    datas.put("persons", personList);

                    // Nothing is written for the permission item when there is no QueryRange tag
                    // or the item id is empty.
                    submitExtras.put(legWorkPermDataKey, datas);
                }

                Map<String, Object> additionalReasonData = ApplyRequestHelper.findViewItem(mapArrayList, "reason");
                if (additionalReasonData != null) {
                    String reasonDataValue = reasonEdit.getText().toString().trim();
                    String additionalReasonDataKey = getStringValue(additionalReasonData, "itemId");
                    if (!TextUtils.isEmpty(additionalReasonDataKey)) {
                        submitExtras.put(additionalReasonDataKey, reasonDataValue);
                    }
                }
            }

        }
    }

    /**
     * Used when the form has no "permType" item. Only department ids go into the legwork item, as
     * a bare list rather than a map, so contacts in the range are not sent.
     */
    private void fillLegworkRangeParams() {

        ArrayList<Map<String, Object>> mapArrayList = getMapListValue(formData, "view");
        if (mapArrayList != null) {
            Map<String, Object> legData = ApplyRequestHelper.findViewItem(mapArrayList, "legwork");
            if (legData != null) {
                String legWorkDataKey = getStringValue(legData, "itemId");
                Object tag = workattendListForm.getTag();
                if (tag != null && tag instanceof QueryRange && !TextUtils.isEmpty(legWorkDataKey)) {
                    QueryRange range = (QueryRange) tag;
                    List<Map> deptList = new ArrayList<Map>();
                    if (range.allMembers) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id", "1");
                        map.put("text", getString(R.string.all_member));
                        deptList.add(map);
                    } else {
                        List<Group> groupList = range.groups;
                        if (groupList != null) {
                            for (Group group : groupList) {
                                if (group != null) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("id", group.serverId + "");
                                    map.put("text", group.name == null ? "" : group.name);
                                    deptList.add(map);
                                }
                            }
                        }
                    }
                    submitExtras.put(legWorkDataKey, deptList);
                }
            }
            // The reason item is written whether or not a "legwork" item was found.
            Map<String, Object> additionalReasonData = ApplyRequestHelper.findViewItem(mapArrayList, "reason");
            if (additionalReasonData != null) {
                String reasonDataValue = reasonEdit.getText().toString().trim();
                String additionalReasonDataKey = getStringValue(additionalReasonData, "itemId");
                if (!TextUtils.isEmpty(additionalReasonDataKey)) {
                    submitExtras.put(additionalReasonDataKey, reasonDataValue);
                }
            }

        }
    }

    /**
     * Validation, then a network check, then submit() fills baseParams and submitExtras. The data
     * goes to the upload service with an empty attachment set and no pictures.
     */
    @Override
    public void onFinishStep() {
        if (isFormValid()) {
            if (!NetChangeReciver.isNetworkAvailable()) {
                showCenterToastById(R.string.workflow_network_failed_msg);
            } else {
                submit();
                showProgress(R.string.commiting);

                LinkedHashSet<UploadInfo> attachmentSet = new LinkedHashSet<UploadInfo>();
                ArrayList<TransTypeJsonParser.TransTypePicture> attachmentPicSet = new ArrayList<TransTypeJsonParser.TransTypePicture>();
                WorkflowFormData data = new WorkflowFormData();
                data.formData = baseParams;
                data.extras = submitExtras;
                data.type = -40000;
                data.pictures = attachmentPicSet;

                // The upload service gets the form data together with the attachment set.
                FileNetService.getInstance().uploadFiles(attachmentSet, data);
            }
        }

    }

    private void fillSubmitParams(WorkflowFormData data, HashSet<UploadInfo> attachmentSet) {
        if (data != null || attachmentSet != null) {
            ArrayList<TransTypeJsonParser.TransTypePicture> attachmentPicSet = new ArrayList<TransTypeJsonParser.TransTypePicture>();

            data.formData = baseParams;
            data.extras = submitExtras;
            data.type = -40000;
            data.pictures = attachmentPicSet;
        }
    }

    /**
     * Unlike onFinishStep, this does not check the network or upload; the prepared data and the
     * empty attachment set go to the approver chooser, which continues the submit.
     */
    @Override
    public void onNextStep() {
        if (isFormValid()) {
            submit();
            LinkedHashSet<UploadInfo> attachmentSet = new LinkedHashSet<UploadInfo>();
            WorkflowFormData data = new WorkflowFormData();

            fillSubmitParams(data, attachmentSet);

            Intent intent = new Intent(this, ApplyChooseApprovalerActivity.class);
            intent.putExtra("extra_title",
                    getString(R.string.select_approval_person));
            // The approver screen shows the current step text from approvalStepForm as its tip.
            intent.putExtra("extra_tipBar_text", approvalStepForm.getValueTrim());
            intent.putExtra("extra_submit_params_data", data);
            intent.putExtra("extra_submit_params_uploadInfo", attachmentSet);
            startActivity(intent);
        }
    }

    /**
     * Opens the list of steps from "actExts" only after a successful load; the picked step comes
     * back through onActivityResult with request code 1000.
     */
    public void selectStartActivity(View view) {
        boolean isSuccess = getBooleanValue(formData, "success");
        if (isSuccess) {
            Intent intent = new Intent(this, WorkflowApplyStepListActivity.class);
            intent.putExtra("extra_workflow_step_list",
                    getMapListValue(formData, "actExts"));
            startActivityForResult(intent, 1000);
            overridePendingTransition(R.anim.activity_open_down_up, R.anim.alpha_no_changed);
            view.requestFocus();
        }
    }

    /**
     * Applies a step picked on the step list screen. Unlike setStepInfoFromJson, it reads the map
     * with direct casts and shows taskName without renaming it.
     */
    @SuppressWarnings("unchecked")
    protected void setStepInfo(final Map<String, Object> stepInfo) {
        if (stepInfo != null) {
            approvalStepForm.setValue((String) stepInfo.get("taskName"));

            Map<String, Object> assignUser = (Map<String, Object>) stepInfo.get("assignUser");
            AppLogger.info(TAG, "initStartActivity: assignUser = " + assignUser);
            // With no assignee value the right item reads next step and gets tag 2222; otherwise
            // it reads finish and gets tag 1111.
            if (assignUser == null || TextUtils.isEmpty((String) assignUser.get("value"))) {
                titleBar.setRightItemResource(0, R.string.next_step);
                TextView nextTv = (TextView) titleBar.getRightView(0);
                nextTv.setTag(2222);
            } else {
                titleBar.setRightItemResource(0, R.string.finish);
                TextView finishTv = (TextView) titleBar.getRightView(0);
                finishTv.setTag(1111);
            }

            currentStep = stepInfo;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int ie = intent.getIntExtra("extension_tag", 0);
        // Only tag 13, the one openChooser gives the chooser, is handled; any other intent is
        // ignored here.
        switch (ie) {
            case 13:// 部门/人员选择结果
                readChooserResult(intent);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // select approval path
            case 1000:
                // Both selectStartActivity and selectStep use request code 1000; cancelled results
                // or results without data leave the current step unchanged.
                if (resultCode == RESULT_OK && data != null) {
                    Map<String, Object> stepInfo = (Map<String, Object>) data
                            .getSerializableExtra("extra_workflow_step");
                    if (stepInfo != null) {
                        setStepInfo(stepInfo);
                    }
                }
                break;

            default:
                AppLogger.info("tag_view", "illegal argument requestCode");
                break;
        }
    }

    /**
     * Unlike selectStartActivity, this passes only the EDIT_STEP edit type and no step list.
     */
    public void selectStep(View view) {
        Intent step = new Intent(this, WorkflowApplyStepListActivity.class);
        step.putExtra("extra_edit_type", EditWorkflowTypeActivity.EditType.EDIT_STEP.toString());
        startActivityForResult(step, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps it from outliving the activity window.
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
    }

    /**
     * The loader id and args are ignored; process ids and needExtInfo come from the base class's
     * request object.
     */
    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        MyHttpAsyncLoader.HttpLoaderBuilder builder = new MyHttpAsyncLoader.HttpLoaderBuilder(this);
        builder.setUrl(WorkflowUrls.loadProcessViewUrl());
        builder.putParam("processDefineId", request.processDefineId);
        builder.putParam("processId", request.processId);
        builder.putParam("isNeedExtInfo", request.needExtInfo);
        // permType is the value chosen in initViews, so initViews must have run before the loader
        // is created.
        builder.putParam("permType", permType);
        builder.setHttpVerb(MyHttpAsyncLoader.HttpVerb.GET);
        return builder.build();
    }

    /**
     * Any failure shows the retry view. On success the main layout is not made visible here; that
     * happens only when ResultHandler handles the message that checkPermission eventually sends.
     */
    @Override
    public void handleLoadResult(Loader<String> loader, String msg) {
        AppLogger.info("tag_data_api", "load process data:\n" + msg + "\n");

        onRefresh();

        // An empty response leaves the loader alive, since destroyLoader at the end runs only for
        // non-empty responses.
        if (TextUtils.isEmpty(msg)) {
            setLoadingState(View.GONE, View.VISIBLE, false);
        } else {
            try {
                JSONObject dataObj = new JSONObject(msg);
                Map<String, Object> data = JsonConvertUtils.toMap(dataObj);
                if (data != null) {
                    // The response must contain "success" set to true; a missing key or a false
                    // value both count as failure.
                    if (data.containsKey("success") && getBooleanValue(data, "success")) {
                        formData = data;

                        titleBar.setCenterText(getString(R.string.privilege_apply));
                        showWorkflowDesc();
                        bindStepList();
                        // loadFormData may set the range tag from saved values, and
                        // checkPermission right after it decides from that tag whether to read the
                        // local permission record, so the two must stay in this order.
                        loadFormData();

                        checkPermission();

                    } else {
                        setLoadingState(View.GONE, View.VISIBLE, false);
                    }
                } else {
                    setLoadingState(View.GONE, View.VISIBLE, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                setLoadingState(View.GONE, View.VISIBLE, false);
            }

            // The reason field loses focus after loading, and 200 ms later focus moves to the
            // privilege form.
            reasonEdit.clearFocus();
            resultHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (privilegeTypeForm != null) {
                        privilegeTypeForm.requestFocus();
                    }
                }
            }, 200);

            // Destroying loader 0 means a later initLoader call, such as the retry in
            // initListeners, makes a new request instead of returning the cached result.
            getSupportLoaderManager().destroyLoader(0);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Preselects the first step. A single step makes the form read-only with no click handler; two
     * or more steps let the user open the step list. A missing or empty actExts list leaves the
     * form unchanged.
     */
    protected void bindStepList() {
        ArrayList<Map<String, Object>> actExts = getMapListValue(formData, "actExts");
        if (actExts != null) {
            int size = actExts.size();
            if (size > 0) {
                // The first entry is applied through setStepInfoFromJson, which also sets
                // currentStep and the label of the title-bar item.
                Map<String, Object> actExt = actExts.get(0);// default: select first step
                setStepInfoFromJson(actExt);
                if (size <= 1) {
                    approvalStepForm.setEditable(false);
                    approvalStepForm.setOnClickListener(null);
                } else {
                    approvalStepForm.setEditable(true);
                    approvalStepForm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectStartActivity(v);
                        }
                    });
                }
            }
        }
    }

    /**
     * Applies a step map taken from the loaded JSON. The step name is compared with the localized
     * admin-audit title, and a match is shown as the principal-audit title instead.
     */
    @SuppressWarnings("unchecked")
    protected void setStepInfoFromJson(final Map<String, Object> stepInfo) {
        if (stepInfo != null) {
            String stepName = getStringValue(stepInfo, "taskName");
            if (getString(R.string.admin_audit_title).equals(stepName)) {
                approvalStepForm.setValue(getString(R.string.principal_audit_title));
            } else {
                approvalStepForm.setValue(stepName);
            }

            Map<String, Object> assignUser = getMapValue(stepInfo, "assignUser");
            AppLogger.info(TAG, "initStartActivity: assignUser = " + assignUser);
            // An empty assignee value gives the next step label with tag 2222; otherwise the label
            // is finish with tag 1111.
            if (assignUser == null || TextUtils.isEmpty(getStringValue(assignUser, "value"))) {
                titleBar.setRightItemResource(0, R.string.next_step);
                TextView nextTv = (TextView) titleBar.getRightView(0);
                nextTv.setTag(2222);
            } else {
                titleBar.setRightItemResource(0, R.string.finish);
                TextView finishTv = (TextView) titleBar.getRightView(0);
                finishTv.setTag(1111);
            }

            currentStep = stepInfo;
        }
    }

    /**
     * Restores a saved application: it finds the item ids of the permission and reason fields in
     * "view", then reads their values from the "data" map. If "data" is missing or empty, nothing
     * is restored and the range tag is left as it was.
     */
    protected void loadFormData() {
        ArrayList<Map<String, Object>> mapArrayList = getMapListValue(formData, "view");
        String permTypeDataKey = null;//权限类型key
        String reasonDataKey = null;
        if (mapArrayList != null) {
            Map<String, Object> permTypeItem = ApplyRequestHelper.findViewItem(mapArrayList, "permType");
            // When no "permType" item exists, the "legwork" item is used for the range, and the
            // privilege label is switched to the legwork text.
            if (permTypeItem == null) {//用于兼容外勤权限
                permTypeItem = ApplyRequestHelper.findViewItem(mapArrayList, "legwork");
                if (permTypeItem != null) {
                    privilegeTypeForm.setValue(R.string.privilege_type_legwork2);
                }
            }
            if (permTypeItem != null) {
                permTypeDataKey = getStringValue(permTypeItem, "itemId");
            }

            Map<String, Object> additionalReasonData = ApplyRequestHelper.findViewItem(mapArrayList, "reason");
            if (additionalReasonData != null) {
                reasonDataKey = getStringValue(additionalReasonData, "itemId");
            }
        }

        Map<String, Object> data = getMapValue(formData, "data");
        if (data != null && data.size() > 0) {
            if (!TextUtils.isEmpty(reasonDataKey)) {
                reasonEdit.setText(getStringValue(data, reasonDataKey));
                // Places the cursor after the restored reason text.
                int len = reasonEdit.getText().length();
                reasonEdit.setSelection(len);
            }


            // This range is shown at the end even if nothing could be read, leaving an empty but
            // non-null tag, which checkPermission treats as no selection.
            QueryRange range = new QueryRange();
            List<Group> groupList = new ArrayList<Group>();
            List<Contact> personList = new ArrayList<Contact>();


            //构建groupList和contactList
            try {
                if (!TextUtils.isEmpty(permTypeDataKey)) {
                    Object object = data.get(permTypeDataKey);
                    if (object != null) {//回填相关人员
                        ArrayList<Map<String, Object>> deptList = null;
                        ArrayList<Map<String, Object>> personList2 = null;
                        // The saved value can be a JSON string, parsed with Gson into lists of
                        // maps, or a map already converted from the response.
                        if ((object instanceof String)) {
                            String jsonStr = (String) object;
                            JsonParser parser = new JsonParser();
                            JsonElement element = parser.parse(jsonStr);
                            JsonObject jsonObject = element.getAsJsonObject();
                            if (jsonObject != null && jsonObject.has("depts")) {
                                Gson gson = new Gson();
                                deptList = gson.fromJson(jsonObject.get("depts"), new TypeToken<ArrayList<Map<String, Object>>>() {
                                }.getType());
                            }
                            if (jsonObject != null && jsonObject.has("persons")) {
                                Gson gson = new Gson();
                                personList2 = gson.fromJson(jsonObject.get("persons"), new TypeToken<ArrayList<Map<String, Object>>>() {
                                }.getType());
                            }
                        } else if ((object instanceof Map)) {
                            // In the map form the lists are read from the item's own value under
                            // "depts" and "persons".
                            deptList = getMapListValue((Map<String, Object>) object, "depts");
                            personList2 = getMapListValue((Map<String, Object>) object, "persons");
                        }

                        if (deptList != null) {
                            for (Map<String, Object> group : deptList) {
                                if (group != null) {
                                    String idStr = getStringValue(group, "id");
                                    String name = getStringValue(group, "text");
                                    Long id = null;
                                    if (!TextUtils.isEmpty(idStr)) {
                                        try {
                                            id = Long.parseLong(idStr);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (id != null) {
                                        // A dept id of 1 marks all members, and reading depts
                                        // stops there. Otherwise, for example, id "12" with text
                                        // "Dept" becomes a Group with serverId 12; an id that does
                                        // not parse as a number is skipped.
                                        if (id == 1) {//all staff
                                            range.allMembers = true;
                                            break;
                                        } else {
                                            range.allMembers = false;
                                            Group g = new Group();
                                            g.serverId = id;
                                            g.name = name;
                                            groupList.add(g);
                                        }
                                    }

                                }
                            }
                        }

                        if (personList2 != null) {
                            for (Map<String, Object> person : personList2) {
                                if (person != null) {
                                    String idStr = getStringValue(person, "id");
                                    String name = getStringValue(person, "name");
                                    Long id = null;
                                    if (!TextUtils.isEmpty(idStr)) {
                                        try {
                                            id = Long.parseLong(idStr);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (!TextUtils.isEmpty(idStr)) {
                                        range.allMembers = false;
                                        Contact g = new Contact();
                                        g.serverId = id;
                                        g.name = name;
                                        personList.add(g);
                                    }

                                }
                            }
                        }

                        // When all members are chosen, only the groups list is cleared; otherwise
                        // the collected groups and contacts replace the range's lists.
                        if (!range.allMembers) {
                            range.allMembers = false;
                            range.groups = groupList;
                            range.contacts = personList;
                        } else {
                            range.allMembers = true;
                            range.groups.clear();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any exception in the block above is only printed, so whatever was collected before
            // it is still shown.
            showChosenRange(range);

        }

    }

    /**
     * When the range shown already has content, a null message is sent at once so the loaded view
     * appears without changing the range. Otherwise the user's stored permission for
     * permissionType supplies the group and contact ids. A missing record or a database error also
     * sends a null message, so loading always ends in a message to ResultHandler.
     */
    private void checkPermission() {
        QueryRange oldRange = null;
        Object tag = workattendListForm.getTag();
        if (tag != null && tag instanceof QueryRange) {
            oldRange = (QueryRange) tag;
        }

        if (oldRange != null && (oldRange.allMembers ||
                CollectionUtils.isNotEmpty(oldRange.groups) ||
                CollectionUtils.isNotEmpty(oldRange.contacts))) {
            sendRangeMessage( null);
        } else {
            long uid = MoaApplication.getInstance2().getCurrentUserId();
            //通过申请类型去数据库查找
            try {

                // Looks up the stored record by the current user id and the activity's
                // permissionType.
                LegWorkPermission permission = LegWorkPermissionDao.INSTANCE.findPermission(uid, permissionType);
                if (permission != null) {
                    loadRangeAsync(permission.groupIds, permission.contactIds);
                } else {
                    sendRangeMessage(null);
                }

            } catch (SQLException e) {
                e.printStackTrace();
                sendRangeMessage(null);
            }

        }
    }

    /**
     * Receives the message that ends loading on the thread that created it. resultHandler is
     * created as a field while the activity is built, so its messages and the delayed focus
     * runnables run on the main thread. It holds the activity only through a weak reference, so
     * queued messages do not keep a finished activity alive.
     */
    static class ResultHandler extends Handler {

        private WeakReference<CreateOutattendResultApplyActivity> activityRef;

        public ResultHandler(CreateOutattendResultApplyActivity activity) {
            activityRef = new WeakReference<CreateOutattendResultApplyActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0: {
                    Object object = msg.obj;
                    if (object != null && object instanceof CreateOutattendResultApplyActivity.QueryRange) {
                        CreateOutattendResultApplyActivity.QueryRange range = (CreateOutattendResultApplyActivity.QueryRange) object;
                        activityRef.get().showChosenRange(range);
                    }
                    // Message 0 always makes the form visible and shows title-bar item 0, whether
                    // or not it carried a range.
                    activityRef.get().setLoadingState(View.VISIBLE, View.GONE, true);

                    break;
                }

                default:
                    break;
            }
        }
    }



    /**
     * A null range tells the handler to keep the range shown and only switch to the loaded state.
     */
    private void sendRangeMessage( QueryRange range) {
        android.os.Message msg = new android.os.Message();
        msg.what = 0;
        msg.obj = range;
        resultHandler.sendMessage(msg);
    }

    private void loadRangeAsync(final List<Long> groupIds, final List<Long> contactIds) {
        // The range is created here and filled on the worker thread, and only then handed to the
        // main thread through the message.
        final QueryRange range = new QueryRange();
        // The database and service lookups run off the UI thread. The result comes back through
        // resultHandler, so showChosenRange only ever touches views on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                resolveRange(groupIds, contactIds, range);
                sendRangeMessage(range);
            }
        }).start();

    }

    /**
     * Builds the range from stored ids. Groups are loaded one at a time and contacts in a single
     * batch. Each result is added only when its callback reports no error, and results that are
     * not Groups are ignored.
     */
    @SuppressWarnings("unchecked")
    private void resolveRange(List<Long> groupIds, List<Long> contactIds,
                              final QueryRange rangeOut) {

        final List<Group> groups = new ArrayList<Group>();
        final List<Contact> contacts = new ArrayList<Contact>();

        // The group service is created fresh for this lookup and shared by every group id in the
        // loop.
        GroupService2 groupService2 = new GroupService2();
        // A group id of 1 is the all-members marker, the same value written in fillRangeAndReasonParams
        // and read back in loadFormData. Once it is seen, the loop stops and no other group or
        // contact is loaded.
        for (Long groupId : groupIds) {
            if (groupId == null) continue;
            if (groupId == 1) {
                rangeOut.allMembers = true;
                break;
            } else {
                //根据Id查询组
                groupService2.loadGroup(groupId, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        Object result = null;
                        if (info != null && !info.error) {
                            result = info.data;
                        }
                        if (result != null && result instanceof Group) {
                            Group group = (Group) result;
                            groups.add(group);
                        }
                    }
                });
            }
        }

        //根据id批量查询联系人
        if (!rangeOut.allMembers) {
            // Ids pass through a HashSet, so duplicate contact ids are requested once.
            ContactService.loadContacts(new HashSet<Long>(contactIds), new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (!info.error && info.dataList != null) {
                        contacts.addAll((List<Contact>) info.dataList);
                    }
                }
            });
        }
        // In the all-members case the range keeps its empty default lists; the marker alone
        // decides what is shown and submitted.
        if (!rangeOut.allMembers) {
            rangeOut.groups = groups;
            rangeOut.contacts = contacts;
        }
    }

    /**
     * Selection state kept as the tag of workattendListForm. Both lists start empty and non-null,
     * and allMembers replaces the need for any list entries.
     */
    static class QueryRange {
        boolean allMembers = false;
        List<Group> groups = new ArrayList<Group>();
        List<Contact> contacts = new ArrayList<Contact>();
    }
    /**
     * 显示申清描述
     * <li>申请描述 的title</li>
     */
    protected void showWorkflowDesc() {
        // The label is fixed text; the description row is hidden when "remark" is empty, and the
        // full text opens from a tap on the label.
        if (null != formData) {
            getStringValue(formData, "processName");
            workflowDescView.setText(getString(R.string.apply_desc2));

            String descText = getStringValue(formData, "remark");
            if (TextUtils.isEmpty(descText)) {
                findViewById(R.id.ll_workflow_desc).setVisibility(View.GONE);
            } else {
                findViewById(R.id.ll_workflow_desc).setVisibility(View.VISIBLE);
            }

        }
    }

}
