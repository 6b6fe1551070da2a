/*
 * Second step of creating a file group, taking the group name and visible members from the
 * "FG_NAME" and "MEMBERS" extras. From those members the user picks who gets full privileges and
 * who may upload. Each pick opens the roster chooser with request code 1 or 2, and onNewIntent
 * routes the returned selection by that code into allMembers or uploadMembers, then resets the
 * shared chooser state. A contact with serverId 2 stands for all members and matches a department
 * with serverId 1 in the chooser. On finish, users holding PRVLG_MNG_CLOUDDISKGROUP create the
 * group through CloudService, while others hand a CloudFileGroupEntity to
 * CloudManger.createGroupEntity.
 */
package com.garsadex.pocket.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.cloud.CloudManger;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.service.CloudService;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.cloud.vo.MemberEntitys;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserUtils;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.entity.CloudFileGroupEntity;
import com.garsadex.pocket.workflow.entity.CloudFileGroupEntity.GroupItem;
import com.garsadex.pocket.workflow.entity.CloudFileGroupEntity.GroupMember;
import com.garsadex.pocket.workflow.entity.CloudFileGroupEntity.PersonItem;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CreateNewFileGroupStep2Activity extends BaseActivity {
    @Override
    protected String getLoggingTag() {
        return "CreateNewFileGroupStep2Activity";
    }

    /**
     * members comes from the "MEMBERS" extra and is the visible set from step one. It is not saved
     * in onSaveInstanceState and is not null-checked before use in chooseUploadMembers and chooseAllMembers.
     */
    MemberEntitys members;

    /**
     * Contacts with every privilege. The list starts with the current contact and is saved under
     * "alls". The finish step refuses to proceed while it is empty.
     */
    ArrayList<Contact> allMembers;

    /**
     * Upload-privilege selection, saved under "uploads". Only its contacts are filled, because
     * onNewIntent never adds to its groups list. A single contact with serverId 2 here means all
     * members.
     */
    MemberEntitys uploadMembers;

    String groupName;

    // 所有人有权限的对应的控件
    TextImageNormalForm allPrivilegeForm;

    TextImageNormalForm uploadPrivilegeForm;

    @Override
    public void onResume2() {
        super.onResume2();
        allPrivilegeForm = (TextImageNormalForm) findViewById(R.id.ed_member_of_all_privilage);
        allPrivilegeForm.setOnClickListener(this);
        uploadPrivilegeForm = (TextImageNormalForm) findViewById(R.id.ed_member_of_upload_privilage);
        uploadPrivilegeForm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ed_member_of_all_privilage:
                chooseAllMembers();
                break;
            case R.id.ed_member_of_upload_privilage:
                chooseUploadMembers();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_create_file_group_step2_layout;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_privilage_of_file_group);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{TextView.class, R.string.title_previous, TitleBar.LEFT_MARKER, TextView.class,
                R.string.title_finish};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == savedInstanceState) {
            // A fresh start puts the current contact in the full-privilege list, so onResume first
            // shows a count of 1. A recreated activity gets both lists from onRestoreInstanceState
            // instead.
            allMembers = new ArrayList<Contact>();
            allMembers.add(ApplicationUtils.getCurrentContact());
            uploadMembers = new MemberEntitys();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both forms are refreshed on every resume, so a selection made in onNewIntent shows up as
        // soon as the chooser returns.
        allPrivilegeForm.setValue(describeMembers(allMembers));
        uploadPrivilegeForm.setValue(describeMembers(uploadMembers.contacts));
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // groupName is used only at finish; members is used at finish and also supplies the
        // candidates for both choosers.
        groupName = intent.getStringExtra("FG_NAME");
        members = intent.getParcelableExtra("MEMBERS");
        return super.parseIntentExtras(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != outState) {
            if (null != allMembers)
                outState.putParcelableArrayList("alls", allMembers);
            if (null != uploadMembers)
                outState.putParcelable("uploads", uploadMembers);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            allMembers = savedInstanceState.getParcelableArrayList("alls");
            uploadMembers = savedInstanceState.getParcelable("uploads");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        {
            int resCode = intent.getIntExtra("has_choose_type", 0);
            // A cancelled or failed choice leaves the previous selections as they were: the
            // chooser state is reset and the method returns before any list is cleared.
            if (resCode != 1) {
                // 不是选择
                ChooserParamHolder.resetAll();
                AppLogger.error(getLoggingTag(), "choose contatcs failed:mChooseResult = " + resCode);
                return;
            }

            if (null == uploadMembers) {
                uploadMembers = new MemberEntitys();
            }

            // Request code 1 comes from chooseAllMembers and 2 from chooseUploadMembers. Any other value only
            // shows a general error.
            int reqCode = intent.getIntExtra("request_code", 0);
            if (1 == reqCode) {
                // 所有人有权限的成员
                if (null == allMembers) {
                    allMembers = new ArrayList<Contact>();
                } else {
                    allMembers.clear();
                }
                // The full-privilege list becomes exactly the chooser's selected contacts, so the
                // current contact stays only if it is still selected.
                allMembers.addAll(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts());
            } else if (2 == reqCode) {
                // 有上传权限的成员
                if (null == uploadMembers.contacts) {
                    uploadMembers.contacts = new ArrayList<Contact>();
                } else {
                    uploadMembers.contacts.clear();
                }

                if (null == uploadMembers.groups) {
                    uploadMembers.groups = new ArrayList<Group>(0);
                } else {
                    uploadMembers.groups.clear();
                }

                // Only the first pending department decides the result. With [department serverId
                // 1, others] the upload list is just one contact with serverId 2, and the selected
                // contacts are ignored. Any other first department copies the selected contacts.
                if (CollectionUtils.isNotEmpty(MoaApplication.getInstance2().getPendingGroups())) {
                    // 选中 serverId 为 1 的部门时, 用 serverId 为 2 的联系人表示全体成员
                    Group tmp = (Group) MoaApplication.getInstance2().getPendingGroups().get(0);
                    if (tmp.serverId == 1) {
                        Contact c = new Contact();
                        c.serverId = 2;
                        uploadMembers.contacts.add(c);
                    } else {
                        uploadMembers.contacts.addAll(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts());
                    }
                } else {
                    List<Contact> cs = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
                    uploadMembers.contacts.addAll(cs);
                }
            } else {
                new ErrorMessages().showErrorToast(this, ErrorCodes.ERROR_GENERAL);
            }

            // 这里将之前保存的结果重新设置一下
            ChooserParamHolder.resetAll();
        }
    }

    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        createGroup(groupName, members, allMembers, uploadMembers);
    }

    private void createGroup(String groupName, MemberEntitys members, ArrayList<Contact> allMembers, MemberEntitys uploadMembers) {
        // 先进行客户端的数据检查
        if (TextUtils.isEmpty(groupName) || null == members || !CollectionUtils.isNotEmpty(members.contacts)) {
            new ErrorMessages().showErrorToast(this, ErrorCodes.ERROR_GENERAL);
            return;
        }

        // 检查所有人有权限能够查看
        if (!CollectionUtils.isNotEmpty(allMembers)) {
            showCenterToastById(R.string.error_file_all_p_can_not_null);
            return;
        }

        // 所有参数都没问题, 进行网络访问
        showProgress(R.string.file_group_creating);
        // 先创建一个云盘实体
        Cloud cloud = CloudActivityUtils.createCloud(groupName, members, allMembers, uploadMembers);
        // If no Cloud can be built, the progress shown just before is dismissed so it does not
        // stay on screen.
        if (null == cloud) {
            dismissLoadingSafely();
            new ErrorMessages().showErrorToast(this, ErrorCodes.ERROR_GENERAL);
            return;
        }
        // Users with the cloud-disk group management privilege create the group directly through
        // CloudService. Everyone else goes through the CloudFileGroupEntity branch below.
        if (PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CLOUDDISKGROUP)) {
            // 调用网络接口
            CloudService.createCloud(cloud, new Callback() {
                @Override
                public <T> void deliver(final CallbackInfo<T> info) {
                    // The result is handled on the UI thread, and nothing is shown if the activity
                    // is finishing or destroyed by then.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }
                            dismissLoadingSafely();
                            // 判断是否创建文件夹成功
                            if (info.error) {
                                // An existing directory and an empty full-privilege list get their
                                // own messages. Any other error code goes to the general error
                                // mapping.
                                if (info.errorCode == ErrorCodes.ERROR_DIR_EXISTS) {
                                    // 文件夹存在
                                    showCenterToastById(R.string.dir_already_exists);
                                } else if (info.errorCode == ErrorCodes.ERROR_FILE_ALL_P_EMPTY) {
                                    // 所有人有权限不能为空
                                    showCenterToastById(R.string.error_file_all_p_can_not_null);
                                } else {
                                    new ErrorMessages().showErrorToast(CreateNewFileGroupStep2Activity.this, info.errorCode);
                                }

                                return;
                            }
                            // 创建成功
                            CloudLineVo vo = CloudLineVo.CloudLineConverter.fromCloud((Cloud) info.data);
                            CloudManger.openCloudLine(CreateNewFileGroupStep2Activity.this, vo, 0);
                        }
                    });
                }

            });
        } else {
            // Three member sets are mapped to id-and-name items. firstMember holds the visible
            // departments and contacts, secondMember the full-privilege contacts and thirdMember
            // the upload contacts, the last two with no departments. A null source list leaves its
            // items null, and a null source set leaves that member unset.
            CloudFileGroupEntity entity = new CloudFileGroupEntity();

            entity.groupName = groupName;

            List<PersonItem> persons;
            List<GroupItem> groups;

            if (null != members) {
                if (null != members.groups) {
                    groups = new ArrayList<CloudFileGroupEntity.GroupItem>(members.groups.size());
                    for (Group grp : members.groups) {
                        groups.add(new GroupItem(grp.serverId, grp.name));
                    }
                } else {
                    groups = null;
                }

                if (null != members.contacts) {
                    persons = new ArrayList<CloudFileGroupEntity.PersonItem>(members.contacts.size());
                    for (Contact p : members.contacts) {
                        persons.add(new PersonItem(p.serverId, p.name));
                    }
                } else {
                    persons = null;
                }

                entity.firstMember = new GroupMember(groups, persons);
            }

            if (null != allMembers) {
                persons = new ArrayList<CloudFileGroupEntity.PersonItem>(allMembers.size());
                for (Contact p : allMembers) {
                    persons.add(new PersonItem(p.serverId, p.name));
                }

                entity.secondMember = new GroupMember(null, persons);
            }

            if (null != uploadMembers && null != uploadMembers.contacts) {
                persons = new ArrayList<CloudFileGroupEntity.PersonItem>(uploadMembers.contacts.size());
                // The all-members choice from onNewIntent goes through here as one item with
                // serverId 2.
                for (Contact p : uploadMembers.contacts) {
                    persons.add(new PersonItem(p.serverId, p.name));
                }
                entity.thirdMember = new GroupMember(null, persons);
            }

            // The progress shown earlier is dismissed before the entity is handed to CloudManger.
            dismissLoadingSafely();

            // The admin contact's name goes with the entity. When there is no admin contact the
            // error is logged and an empty name is passed.
            Contact admin = ContactService.getAdminContact();
            String name = "";
            if (admin == null) {
                AppLogger.error("CreateNewFileGroupStep2Activity", "admin == null");
            } else {
                name = admin.getName();
            }

            CloudManger.createGroupEntity(CreateNewFileGroupStep2Activity.this, name, entity);
        }
    }

    /**
     * Turns the all-members marker back into chooser terms. If the first upload contact has
     * serverId 2, the chooser starts with a department of serverId 1 and no contacts; otherwise it
     * starts with the current upload contacts. The step-one departments and contacts are passed
     * too, with request code 2, so onNewIntent routes the result to uploadMembers.
     */
    private void chooseUploadMembers() {
        List<Group> groups = new ArrayList<Group>(1);
        ArrayList<Contact> initCon;
        if (CollectionUtils.isNotEmpty(uploadMembers.contacts)) {
            if (uploadMembers.contacts.get(0).serverId == 2) {
                Group group = new Group();
                group.serverId = 1;
                groups.add(group);
                initCon = new ArrayList<Contact>(0);
            } else {
                initCon = uploadMembers.contacts;
            }
        } else {
            initCon = new ArrayList<Contact>(0);
        }

        AppRouter.MiscIntents.startChooserFromParam(this,
                ChooserUtils.ChooserFactory.buildParams(this, getString(R.string.title_please_choose_member_of_upload), members.groups, members.contacts,
                        initCon, groups, 2, false, true));
    }

    /**
     * Opens the chooser over the step-one departments and contacts, with allMembers as the initial
     * selection. Request code 1 makes onNewIntent replace allMembers with the result.
     */
    private void chooseAllMembers() {
        AppRouter.MiscIntents.startChooserFromParam(this,
                ChooserUtils.ChooserFactory.buildParams(this, getString(R.string.title_choose_all_privilage_member), members.groups, members.contacts,
                        allMembers, 1, false, true));
    }

    /**
     * Returns the all-members text when the first contact has serverId 2, and otherwise a count;
     * null or empty gives a count of 0. Example: [current contact, one colleague] shows the count
     * text for 2.
     */
    private String describeMembers(ArrayList<Contact> all) {
        if (!CollectionUtils.isNotEmpty(all)) {
            return getString(R.string.members_count, 0);
        } else {
            if (all.get(0).serverId == 2) {
                return getString(R.string.fg_all_members);
            } else {
                return getString(R.string.members_count, all.size());
            }
        }
    }
}
