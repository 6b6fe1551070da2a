/*
 * Lets the user fill in and submit a workflow request for a cloud file group: its name, its member
 * scope, the people with global visibility and the people allowed to upload. Process data from the
 * base class fills a CloudFileGroupEntity, which fillForm mirrors into the forms. Tapping a member
 * form restarts a RosterLoader whose id (1, 2 or 3) picks the chooser that onRosterLoaded opens.
 * The chooser's result comes back through onNewIntent into onChooseResult, which rewrites one
 * member list and refills the forms. Submitting validates the name, requires a non-empty
 * visibility list and calls submitWorkflow, while canSubmit builds the request and submit
 * parameters keyed by the view's item ids.
 */
package com.garsadex.pocket.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.cloud.RosterLoader;
import com.garsadex.pocket.common.validator.Validator;
import com.garsadex.pocket.common.validator.ValidatorCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.RosterChoosers;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.activity.apply.builtin.BuiltinBaseActivity;
import com.garsadex.pocket.workflow.entity.CloudFileGroupEntity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * 文件组编辑页面 ,可能会进行三次选人操作
 * 1.文件组范围
 * 2.文件组全局可见的人,校验其不能为空
 * 3.文件组上传成员
 */
public class FileGroupEditActivity extends BuiltinBaseActivity implements LoaderManager.LoaderCallbacks {

    /**
     * The edited file group, null until onProcessDataLoaded builds it or onCreate restores it.
     * firstMember holds the scope (departments plus people), secondMember the people with global
     * visibility and thirdMember the upload members.
     */
    private CloudFileGroupEntity entity;

    /**
     * Editable group name; its text can be newer than entity.groupName until onStop,
     * onSaveInstanceState or validateAndSubmit copy it over.
     */
    private TextEditableForm nameForm;
    /**
     * Shows the scope summary built by fillForm; tapping it opens the scope chooser through loader
     * 3.
     */
    private TextImageNormalForm memberForm;
    /**
     * Shows describeMembers(secondMember); tapping it opens the chooser through loader 1.
     */
    private TextImageNormalForm allPrivilegeForm;
    /**
     * Shows describeMembers(thirdMember); tapping it opens the chooser through loader 2.
     */
    private TextImageNormalForm uploadPrivilegeForm;

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // The casts hold because onCreateLoader only ever creates RosterLoader instances.
        onRosterLoaded((Loader<RosterLoader.RosterLoadResult>)loader,(RosterLoader.RosterLoadResult)o);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_group_detail_edit);
        initTitleBar();
        readIntentExtras();
        initViews();
        // On recreation the entity comes back from the Bundle, and the name is stored separately
        // because the form's text can be newer than entity.groupName. The form is filled at once,
        // and onProcessDataLoaded keeps a non-null entity, so server data does not overwrite
        // restored edits.
        if (savedInstanceState!=null){
            entity = savedInstanceState.getParcelable(STATE_ENTITY);
            if (entity != null) {
                entity.groupName = savedInstanceState.getString(STATE_FG_NAME,"");
                fillForm(entity);
            }
        }
        // Loads even after a restore, since canSubmit and the next-step label both read
        // processData.
        onReady();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Copies the typed name into the entity so it stays current if the activity is recreated.
        if (entity != null) {
            entity.groupName = nameForm.getValue();
        }
    }

    protected void initTitleBar() {
        // The left item cancels through the base class; the right item ("finish") validates and
        // submits the current entity.
        titleBar = TitleBar.create(this, this, this, this, R.string.cloud_filegroup_apply, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_left:
                        onClickTitleLeftTv(v);
                        break;
                    case R.id.view_title_right:
                        validateAndSubmit(entity);
                        break;
                }
            }
        }, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        // The finish item stays hidden until fillForm shows it, so submission cannot start before
        // the forms hold an entity.
        titleBar.hideRightItem(0);
    }

    @Override
    protected void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        // The content stays invisible until fillForm has data to show.
        mainLayout.setVisibility(View.INVISIBLE);

        // empty tip
        emptyTipView = (TextView) findViewById(R.id.empty_bg_tip);
        emptyTipView.setVisibility(View.INVISIBLE);
        // Tapping the empty tip retries: both views are hidden, and onReady reloads the process
        // data after a 100 ms delay on the main handler.
        emptyTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyTipView.setVisibility(View.INVISIBLE);
                mainLayout.setVisibility(View.INVISIBLE);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onReady();
                    }
                }, 100l);
            }
        });

        // forms
        nameForm = (TextEditableForm) findViewById(R.id.ed_file_group_name);
        memberForm = (TextImageNormalForm) findViewById(R.id.ed_file_goup_member);
        allPrivilegeForm = (TextImageNormalForm) findViewById(R.id.ed_member_of_all_privilage);
        uploadPrivilegeForm = (TextImageNormalForm) findViewById(R.id.ed_member_of_upload_privilage);
        // Shows the next task's name taken from isNeedAssignNext.
        approvalStepForm = (TextImageNormalForm) findViewById(R.id.sumbit_tx_from);


        memberForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMemberChooser();
            }
        });
        allPrivilegeForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 edits secondMember and 2 edits thirdMember; onChooseResult uses
                // the same numbering when the chooser returns.
                openPrivilegeChooser(entity.secondMember, 1);
            }
        });

        uploadPrivilegeForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivilegeChooser(entity.thirdMember, 2);
            }
        });
    }

    @Override
    protected void onReady() {
        showError("");
        // A missing process id is passed as 0.
        loadProcessData(requestData.taskId, requestData.processId == null ? 0L : requestData.processId, requestData.status);
    }

    @Override
    public void onProcessDataLoaded() {
        super.onProcessDataLoaded();
        if (processData != null) {
            JsonArray view = null;
            JsonObject data = null;
            JsonObject isNeedAssignNext = null;
            // The three reads share one try in this order. A missing isNeedAssignNext, read last,
            // still leaves view and data set, while a failure on view leaves all three null.
            try {
                view = processData.get("view").getAsJsonArray();
                data = processData.get("data").getAsJsonObject();
                isNeedAssignNext = processData.get("isNeedAssignNext").getAsJsonObject();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isNeedAssignNext != null) {
                try {
                    String nextTaskName = isNeedAssignNext.get("nextTaskName").getAsString();
                    approvalStepForm.setValue(nextTaskName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (view != null && data != null) {
                // The entity is built only once, so a restored or already built entity is kept.
                if (entity == null) {
                    entity = new CloudFileGroupEntity();
                    int size = view.size();
                    // Each view entry names a field by "id" and points into data by "itemId"; a
                    // null or missing itemId becomes the key "". For example,
                    // {"id":"name","itemId":"f1"} with data {"f1":"Docs"} sets groupName to
                    // "Docs". Each entry has its own try, so one bad entry skips only its own
                    // field.
                    for (int i = 0; i < size; i++) {
                        JsonObject json = null;
                        try {
                            json = view.get(i).getAsJsonObject();
                            if (json != null) {
                                if ("name".equals(json.get("id").getAsString())) {
                                    Object temp = json.get("itemId") == null || json.get("itemId").isJsonNull() ? null : json.get("itemId").getAsString();
                                    if(temp == null){
                                        temp = "";
                                    }
                                    String groupName = data.get(String.valueOf(temp)).getAsString();
                                    entity.groupName = groupName;
                                }
                                if ("member".equals(json.get("id").getAsString())) {
                                    Object temp = json.get("itemId") == null || json.get("itemId").isJsonNull() ? null : json.get("itemId").getAsString();
                                    if(temp == null){
                                        temp = "";
                                    }
                                    JsonObject asJsonObject = data.get(String.valueOf(temp)).getAsJsonObject();
                                    // parseMember turns the JSON object under that key into a
                                    // GroupMember.
                                    entity.firstMember = CloudFileGroupEntity.parseMember(asJsonObject);
                                }
                                if ("allPrivilege".equals(json.get("id").getAsString())) {
                                    Object temp = json.get("itemId") == null || json.get("itemId").isJsonNull() ? null : json.get("itemId").getAsString();
                                    if(temp == null){
                                        temp = "";
                                    }
                                    JsonObject asJsonObject = data.get(String.valueOf(temp)).getAsJsonObject();
                                    entity.secondMember = CloudFileGroupEntity.parseMember(asJsonObject);
                                }
                                if ("uploadPrivilege".equals(json.get("id").getAsString())) {
                                    Object temp = json.get("itemId") == null || json.get("itemId").isJsonNull() ? null : json.get("itemId").getAsString();
                                    if(temp == null){
                                        temp = "";
                                    }
                                    JsonObject asJsonObject = data.get(String.valueOf(temp)).getAsJsonObject();
                                    entity.thirdMember = CloudFileGroupEntity.parseMember(asJsonObject);
                                }
                                // The form is refilled after every entry, so after the loop it
                                // shows all parsed fields.
                                if (entity != null) {
                                    fillForm(entity);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

        }
    }


    /**
     * Summarises a privilege list. Null or empty gives a count of 0. A first person id of 2 is the
     * entry onChooseResult writes when the chooser's group with server id 1 was picked, and it
     * shows the all-members text. Otherwise it shows the number of person items, e.g. three items
     * give "3".
     */
    private String describeMembers(CloudFileGroupEntity.GroupMember member) {
        String des;
        if (member == null) {
            des = getString(R.string.members_count, "0");
        } else {
            List<CloudFileGroupEntity.PersonItem> items = member.personItems;
            if (!CollectionUtils.isNotEmpty(items)) {
                des = getString(R.string.members_count, "0");
            } else if (items.get(0).personId == 2L) {
                des = getString(R.string.fg_all_members);
            } else {
                des = getString(R.string.members_count, "" + items.size());
            }
        }

        return des;
    }


    @Override
    protected boolean canSubmit() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        // The workflow type and process ids are added only when the launching intent carried them.
        if (intent.hasExtra("extra_workflow_type_id")) {
            requestParams.addProperty("processDefineId", "" + requestData.taskId);
        }
        if (intent.hasExtra("extra_workflow_process_id")) {
            requestParams.addProperty("processId", requestData.processId);
        }

        requestParams.addProperty("reqId", requestTime);
        if (!TextUtils.isEmpty(requestData.remark)) {
            requestParams.addProperty("taskInstId", requestData.remark);
        }

        if (processData != null) {
            // When a next step must be assigned, its task id is sent both as nextTaskID and as
            // assignTaskID, and the executor is sent as an object {"text": name, "value": id}.
            JsonObject isNeedAssignNext = processData.getAsJsonObject("isNeedAssignNext");
            if (isNeedAssignNext != null) {
                String nextTaskID = isNeedAssignNext.get("nextTaskID").getAsString();
                submitParams.addProperty("nextTaskID", nextTaskID);
                String nextExecutorName = isNeedAssignNext.get("nextExecutorName").getAsString();
                String nextExecutorID = isNeedAssignNext.get("nextExecutorID").getAsString();

                JsonObject jo = new JsonObject();
                jo.addProperty("text", nextExecutorName);
                jo.addProperty("value", nextExecutorID);
                submitParams.add("assignUserID", jo);

                submitParams.addProperty("assignTaskID", nextTaskID);
            }
        }

        // Without process data the field list is unknown, so submission fails.
        if (processData == null) {
            showCenterToastById(R.string.action_fail);
            return false;
        }
        JsonArray view = processData.get("view").getAsJsonArray();

        // Every view entry must use one of the four known ids, and any other id fails the whole
        // submission. Each value goes into submitParams under the entry's itemId: entries name→f1
        // and member→f2 give {"f1": groupName, "f2": {firstMember as JSON}}.
        if (view != null) {
            int size = view.size();
            for (int i = 0; i < size; i++) {
                JsonObject json = view.get(i).getAsJsonObject();

                // An empty group name stops submission with a prompt.
                if ("name".equals(json.get("id").getAsString())) {
                    if (entity == null) {
                        showCenterToastById(R.string.action_fail);
                        return false;
                    }
                    else if (TextUtils.isEmpty(entity.groupName)) {
                        showCenterToastById(R.string.pl_add_approval);
                        return false;
                    }

                    String name = json == null || json.get("itemId") == null || json.get("itemId").isJsonNull() ? "" : json.get("itemId").getAsString();
                    submitParams.addProperty(name, entity.groupName);
                }
                else if ("member".equals(json.get("id").getAsString())) {
                    String name = json == null || json.get("itemId") == null || json.get("itemId").isJsonNull() ? "" : json.get("itemId").getAsString();
                    // Member lists are serialized with Gson and parsed back so they can be added
                    // to submitParams as JSON objects.
                    String field = gson.toJson(entity.firstMember);
                    JsonObject targetJson = parseJsonObject(field);
                    submitParams.add(name, targetJson);
                }
                else if ("allPrivilege".equals(json.get("id").getAsString())) {
                    String name = json == null || json.get("itemId") == null || json.get("itemId").isJsonNull() ? "" : json.get("itemId").getAsString();
                    String field = gson.toJson(entity.secondMember);
                    JsonObject targetJson = parseJsonObject(field);
                    submitParams.add(name, targetJson);
                }
                else if ("uploadPrivilege".equals(json.get("id").getAsString())) {
                    String name = json == null || json.get("itemId") == null || json.get("itemId").isJsonNull() ? "" : json.get("itemId").getAsString();
                    String field = gson.toJson(entity.thirdMember);
                    JsonObject targetJson = parseJsonObject(field);
                    submitParams.add(name, targetJson);
                } else {
                    showCenterToastById(R.string.action_fail);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Bundle keys for the entity and for the name form's current text.
     */
    private static final String STATE_ENTITY = "STATE_ENTITY";
    private static final String STATE_FG_NAME = "STATE_FG_NAME";
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved until an entity exists; onCreate then simply loads it again.
        if(outState != null && entity != null){
            outState.putParcelable(STATE_ENTITY,entity);
            outState.putString(STATE_FG_NAME,nameForm.getValue());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restoration happens in onCreate instead, because fillForm needs the views that initViews
        // sets up first.
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onClickTitleLeftTv(View v) {
        super.onClickTitleLeftTv(v);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The chooser comes back to this instance through a new intent, which carries the choice
        // result.
        super.onNewIntent(intent);
        onChooseResult(intent);
    }

    /**
     * Applies a chooser result to the entity and returns false unless has_choose_type is 1.
     * request_code picks the list to rewrite: 1 for visibility, 2 for upload and 3 for scope. The
     * picked people and groups are read from the application-wide chooser state, not from the
     * intent. ChooserParamHolder.resetAll is then called before the forms are refilled.
     */
    public boolean onChooseResult(Intent intent) {
        showError("");

        // A missing request_code reads as -1; it matches no branch, but the form is still refilled
        // and true is returned.
        int chooseResult = intent.getIntExtra("has_choose_type", 0);
        int reqCode = intent.getIntExtra("request_code", -1);

        if (chooseResult != 1) {
            AppLogger.info("FileGroupEditActivity", "choose contatcs failed:mChooseResult = " + chooseResult);
            return false;
        } else {

            if (1 == reqCode) {
                // 选择全部可见成员
                final List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
                // When no contacts are picked, personItems stays null, and validateAndSubmit then
                // rejects the empty visibility list.
                List<CloudFileGroupEntity.PersonItem> personItems = null;
                if (CollectionUtils.isNotEmpty(contacts)) {
                    personItems = new ArrayList<CloudFileGroupEntity.PersonItem>(contacts.size());
                    for (Contact c : contacts) {
                        personItems.add(new CloudFileGroupEntity.PersonItem(c.serverId, c.name));
                    }
                }
                // Privilege lists carry no departments, so the department list is null.
                CloudFileGroupEntity.GroupMember member = new CloudFileGroupEntity.GroupMember(null, personItems);
                entity.secondMember = member;
            }
            else if (2 == reqCode) {
                // 选择上传权限
                List<CloudFileGroupEntity.PersonItem> personItems = new ArrayList<CloudFileGroupEntity.PersonItem>();
                final List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
                List<Group> selectedGroups = MoaApplication.getInstance2().getPendingGroups();
                // When the first pending group has server id 1, the list becomes the single marker
                // item with person id 2 instead of the picked contacts. describeMembers and
                // onRosterLoaded both recognise this marker.
                if (CollectionUtils.isNotEmpty(selectedGroups) && selectedGroups.get(0).serverId == 1l) {
                    // 指定人 全员
                    personItems.add(new CloudFileGroupEntity.PersonItem(2l, ""));
                }
                else if ((CollectionUtils.isNotEmpty(contacts))) {
                    // 指定人
                    for (Contact c : contacts) {
                        personItems.add(new CloudFileGroupEntity.PersonItem(c.serverId, c.name));
                    }
                }

                // With neither groups nor contacts the upload list is empty, not null.
                CloudFileGroupEntity.GroupMember member = new CloudFileGroupEntity.GroupMember(null, personItems);
                entity.thirdMember = member;
            }
            else if (3 == reqCode) {
                // 选择文件组范围

                List<CloudFileGroupEntity.GroupItem> departmentItems = null;
                // The scope keeps both the picked departments (null when there are none) and the
                // picked people.
                List<Group> selectedGroups = MoaApplication.getInstance2().getPendingGroups();
                if (CollectionUtils.isNotEmpty(selectedGroups)) {
                    departmentItems = new ArrayList<CloudFileGroupEntity.GroupItem>(selectedGroups.size());
                    for (Group g : selectedGroups) {
                        departmentItems.add(new CloudFileGroupEntity.GroupItem(g.serverId, g.name));
                    }
                }

                List<CloudFileGroupEntity.PersonItem> personItems = null;
                final List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
                if (CollectionUtils.isNotEmpty(contacts)) {
                    personItems = new ArrayList<CloudFileGroupEntity.PersonItem>(contacts.size());
                    for (Contact c : contacts) {
                        personItems.add(new CloudFileGroupEntity.PersonItem(c.serverId, c.name));
                    }
                }else{
                    personItems = new ArrayList<CloudFileGroupEntity.PersonItem>(1);
                }

                //选中当前人
                Contact me = ApplicationUtils.getCurrentContact();
                CloudFileGroupEntity.PersonItem me_p = new CloudFileGroupEntity.PersonItem(me.serverId, me.name);
                personItems.add(me_p);

                CloudFileGroupEntity.GroupMember member = new CloudFileGroupEntity.GroupMember(departmentItems, personItems);
                entity.firstMember = member;


                //文件组选择范围手动改变后，全局可见的人和上传人可能有部分匹配不上了
                List<CloudFileGroupEntity.PersonItem> scope = entity.firstMember.personItems;
                if(entity.secondMember != null && entity.secondMember.personItems != null){
                    ListIterator<CloudFileGroupEntity.PersonItem> it = entity.secondMember.personItems.listIterator();
                    while(it.hasNext()){
                        CloudFileGroupEntity.PersonItem next = it.next();
                        if(!scope.contains(next)){
                            it.remove();
                        }
                    }
                }
                if(entity.thirdMember != null &&
                        CollectionUtils.isNotEmpty(entity.thirdMember.personItems) &&
                            entity.thirdMember.personItems.get(0).personId != 2l) {
                    ListIterator<CloudFileGroupEntity.PersonItem> it = entity.thirdMember.personItems.listIterator();
                    while(it.hasNext()){
                        CloudFileGroupEntity.PersonItem next = it.next();
                        if(!scope.contains(next)){
                            it.remove();
                        }
                    }
                }
            }

            ChooserParamHolder.resetAll();

            //选人返回后,先把loading框等对话框去除
            dismissLoadingSafely();
            fillForm(entity);

            return true;
        }
    }

    /**
     * Copies the entity into the forms and reveals the content and the finish button. The scope
     * summary gives the department count and the person count without the current user. Two
     * departments and people [A, me] give the department text for 2, then "、" and the staff text
     * for 1. When only the current user remains the staff part is dropped, and with no departments
     * the summary can be empty.
     */
    public void fillForm(CloudFileGroupEntity entity) {
        mainLayout.setVisibility(View.VISIBLE);
        titleBar.showRightItem(0);

        int selfItemSize = 0;
        boolean selfExist = false;
        // selfExist checks the scope people for an item built from the current server id with an
        // empty name.
        if (entity.firstMember != null && entity.firstMember.personItems != null)// 个人
        {
            long serverId = ApplicationUtils.getServerId();
            selfExist = entity.firstMember.personItems.contains(new CloudFileGroupEntity.PersonItem(serverId, ""));
        }

        nameForm.setValue(entity.groupName);

        StringBuilder sb = new StringBuilder("");
        CloudFileGroupEntity.GroupMember member = entity.firstMember;
        if (member != null && CollectionUtils.isNotEmpty(member.departmentItems)) {
            sb.append(getString(R.string.number_of_department_can_see, "" + member.departmentItems.size()));

            if (CollectionUtils.isNotEmpty(member.personItems)) {
                // 排除自己
                if (member.personItems.size() > 0 && selfExist) {
                    selfItemSize = member.personItems.size() - 1;
                } else {
                    selfItemSize = member.personItems.size();
                }
                sb.append(selfItemSize > 0 ? "、" + getString(R.string.number_of_staff_can_see, "" + selfItemSize) : "");
            }
        }
        else if (member != null && CollectionUtils.isNotEmpty(member.personItems)) {
            // 排除自己
            if (member.personItems.size() > 0 && selfExist) {
                selfItemSize = member.personItems.size() - 1;
            } else {
                selfItemSize = member.personItems.size();
            }
            sb.append(selfItemSize > 0 ? getString(R.string.number_of_staff_can_see, "" + selfItemSize) : "");
        }

        memberForm.setValue(sb.toString());
        allPrivilegeForm.setValue(describeMembers(entity.secondMember));
        uploadPrivilegeForm.setValue(describeMembers(entity.thirdMember));
    }

    /**
     * 文件组范围选择
     */
    public void openMemberChooser() {
        // 部门过滤
        CloudFileGroupEntity.GroupMember filterMember = entity.firstMember;
        // Opens the scope chooser through loader 3. The current scope departments go in as
        // filterGroup and the current scope people as existSet, with no filterSet; each array
        // stays null when its list is empty.
        long[] fs = null;
        if (filterMember != null) {
            // 过滤部分
            if (CollectionUtils.isNotEmpty(filterMember.departmentItems)) {
                fs = new long[filterMember.departmentItems.size()];
                int index = 0;
                for (CloudFileGroupEntity.GroupItem gt : filterMember.departmentItems) {
                    fs[index++] = gt.groupId;
                }
            }

        }


        // 默认选择
        long[] existSet = null;
        CloudFileGroupEntity.GroupMember existMember = filterMember;
        if (existMember != null && CollectionUtils.isNotEmpty(existMember.personItems)) {
            //等于原先选中的
            existSet = new long[existMember.personItems.size()];
            int index = 0;
            for (CloudFileGroupEntity.PersonItem g : existMember.personItems) {
                existSet[index++] = g.personId;
            }
        }


        Bundle args = new Bundle();
        args.putLongArray("existSet", existSet);
        //通过部门过滤
        args.putLongArray("filterGroup", fs);

        // restartLoader replaces any earlier loader with this id, so the new arguments are used on
        // every tap.
        getSupportLoaderManager().restartLoader(3, args, this);
    }


    /**
     * Opens a privilege chooser (request code 1 or 2) bounded by the scope. Departments from
     * firstMember go in as filterGroup, its people plus the current user's server id as filterSet,
     * and memberVisible's people as existSet.
     */
    public void openPrivilegeChooser(CloudFileGroupEntity.GroupMember memberVisible, int requestCode) {
        CloudFileGroupEntity.GroupMember p_Group = entity.firstMember;

        // 部门过滤
        long[] fs = null;
        if (p_Group != null) {
            // 过滤部分
            if (CollectionUtils.isNotEmpty(p_Group.departmentItems)) {
                fs = new long[p_Group.departmentItems.size()];
                int index = 0;
                for (CloudFileGroupEntity.GroupItem gt : p_Group.departmentItems) {
                    fs[index++] = gt.groupId;
                }
            }

        }

        // 人员过滤
        long[] as = new long[1];
        long serverId = ApplicationUtils.getServerId();
        if (p_Group != null && CollectionUtils.isNotEmpty(p_Group.personItems)) {
            as = new long[p_Group.personItems.size() + 1];
            int index = 0;
            for (CloudFileGroupEntity.PersonItem gt : p_Group.personItems) {
                as[index++] = gt.personId;
            }
        }
        as[as.length - 1] = serverId;

        long[] existSet = null;
        CloudFileGroupEntity.GroupMember member = memberVisible;
        if (member != null && CollectionUtils.isNotEmpty(member.personItems)) {
            existSet = new long[member.personItems.size()];
            int index = 0;
            for (CloudFileGroupEntity.PersonItem g : member.personItems) {
                existSet[index++] = g.personId;
            }
        }

        Bundle args = new Bundle();
        args.putLongArray("filterGroup", fs);
        args.putLongArray("existSet", existSet);
        args.putLongArray("filterSet", as);
        getSupportLoaderManager().restartLoader(requestCode, args, this);
    }


    /**
     * Validates the typed name, trimmed and with newlines turned into spaces, using the shared
     * name validator. On success it fills in the scope lists and submits; otherwise it shows the
     * validator's message.
     */
    public void validateAndSubmit(final CloudFileGroupEntity entity) {

        if (entity == null) {
            AppLogger.info("FileGroupEditActivity", "entity == null");
            return;
        }

        String groupName = nameForm.getValue();
        groupName = groupName == null ? "" : groupName;
        Validator v = CloudActivityUtils.createNameValidator(this);
        v.setInput(groupName.trim().replaceAll("\n", " "));
        v.setCallback(new ValidatorCallback() {
            @Override
            public void onValid(String name) {
                entity.groupName = name;
                // Missing scope lists become empty lists, and the current user is added if absent,
                // so the scope sent with the request includes the submitter.
                if (entity.firstMember == null) {
                    entity.firstMember = new CloudFileGroupEntity.GroupMember(new ArrayList<CloudFileGroupEntity.GroupItem>(0), new ArrayList<CloudFileGroupEntity.PersonItem>(0));
                }
                if (entity.firstMember.personItems == null) {
                    entity.firstMember.personItems = new ArrayList<CloudFileGroupEntity.PersonItem>(0);
                }
                Contact me = ApplicationUtils.getCurrentContact();
                CloudFileGroupEntity.PersonItem pi = new CloudFileGroupEntity.PersonItem(me.serverId, me.name);
                if (!entity.firstMember.personItems.contains(pi)) {
                    entity.firstMember.personItems.add(pi);
                }

                if (entity.firstMember.departmentItems == null) {
                    entity.firstMember.departmentItems = new ArrayList<CloudFileGroupEntity.GroupItem>(0);
                }

                // A non-empty visibility list is required before submitting.
                if (entity.secondMember != null
                        && CollectionUtils.isNotEmpty(entity.secondMember.personItems)) {
                    proceedToSubmit(null);
                } else {
                    showCenterToastById(R.string.error_file_all_p_can_not_null);
                }
            }

            @Override
            public void onInvalid(String error) {
                showCenterToast(error);
            }
        });

        v.validate();


    }

    private void proceedToSubmit(CloudFileGroupEntity entity) {
        submitWorkflow();
    }


    /**
     * Turns the Bundle's long arrays into sets for RosterLoader: filterSet becomes the contact
     * filter, existSet the preselected contacts and filterGroup the department filter. An absent
     * array leaves its set null.
     */
    @Override
    public Loader<RosterLoader.RosterLoadResult> onCreateLoader(int id, Bundle args) {

        Set<Long> groupToFilter = null;


        // 过滤规则
        long[] as = args.getLongArray("filterSet");
        Set<Long> contactsToFilter = null;
        if (as != null) {
            contactsToFilter = new HashSet<Long>(as.length);
            for (long l : as) {
                contactsToFilter.add(l);
            }
        }

        // 已选联系人
        as = args.getLongArray("existSet");
        Set<Long> existContacts = null;
        if (as != null) {
            existContacts = new HashSet<Long>(as.length);
            for (long l : as) {
                existContacts.add(l);
            }
        }
        //部门过滤
        long[] groupIds = args.getLongArray("filterGroup");
        if (groupIds != null) {
            groupToFilter = new HashSet<Long>(groupIds.length);
            for (long groupId : groupIds) {
                groupToFilter.add(groupId);
            }
        }


        return new RosterLoader(this, contactsToFilter, existContacts, groupToFilter);
    }


    /**
     * Opens the chooser that matches the loader id once the roster is loaded. Null lists in the
     * result are replaced by empty lists before they reach the chooser factory, and a null result
     * only shows an error toast.
     */
    public void onRosterLoaded(Loader<RosterLoader.RosterLoadResult> loader, RosterLoader.RosterLoadResult result) {

        //进入选人界面，先去除掉可能弹出的对话框
        dismissLoadingSafely();

        if (result == null) {
           showCenterToastById(R.string.error_backend_operation_error);
        }else {
            int id = loader.getId();
            if (id == 1) {
                List<Contact> cs = result.contacts;
                cs = (cs == null ? new ArrayList<Contact>(0)
                        : cs);
                List<Contact> ecs = result.existContacts;
                ecs = (ecs == null ? new ArrayList<Contact>(0)
                        : ecs);
                List<Group> fGroups = result.groups;
                fGroups = (fGroups == null ? new ArrayList<Group>(0)
                        : fGroups);

                AppRouter.MiscIntents.startChooserFromParam(this,RosterChoosers.ChooserFactory.create(this,getString(R.string.title_choose_all_privilage_member), fGroups, cs, ecs, result.options,
                        false, true));

            }
            else if (id == 2) {
                List<Group> selectedGroups = new ArrayList<Group>(1);
                CloudFileGroupEntity.GroupMember member = entity.thirdMember;
                if (member != null && CollectionUtils.isNotEmpty(member.personItems)
                        && member.personItems.get(0).personId == 2L) {
                    Group g = new Group();
                    g.serverId = 1L;
                    selectedGroups.add(g);
                }

                List<Contact> cs = result.contacts;
                cs = (cs == null ? new ArrayList<Contact>(0)
                        : cs);
                List<Group> fGroups = result.groups;
                fGroups = (fGroups == null ? new ArrayList<Group>(0)
                        : fGroups);
                List<Contact> ecs = result.existContacts;
                ecs = (ecs == null ? new ArrayList<Contact>(0)
                        : ecs);

                AppRouter.MiscIntents.startChooserFromParam(this,
                        RosterChoosers.ChooserFactory.create(this, getString(R.string.title_please_choose_member_of_upload), fGroups, cs, ecs, selectedGroups,
                        result.options, false, true));

            }
            else if (id == 3) {
                //文件组成员可见范围
                List<Contact> ecs = result.existContacts;
                ecs = (ecs == null ? new ArrayList<Contact>(0)
                        : ecs);
                List<Group> fGroups = result.groups;
                fGroups = (fGroups == null ? new ArrayList<Group>(0)
                        : fGroups);

                // The scope chooser gets only the preselected contacts and the groups, not the
                // full contact list.
                AppRouter.MiscIntents.startChooserFromParam(this,RosterChoosers.ChooserFactory.create(this,getString(R.string.title_choose_fg_member), ecs, fGroups, result.options));

            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
