/*
 * Starts the cloud-disk screens with the extras they expect, and sends status and file-group
 * results back to the caller. The detail, rename and member screens are opened for result under
 * the REQUEST_* codes. finishWithStatus and returnWithFileGroup answer as RESULT_OK with
 * EXTRA_STATUS and, when given, EXTRA_FILE_GROUP. The file chooser gets its limits through a
 * static hand-off in FileChooseActivity, set just before the start. The permission chooser
 * re-enters the caller instead of returning a result.
 */
package com.garsadex.pocket.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.cloud.activity.CloudMainListActivity;
import com.garsadex.pocket.cloud.activity.CreateNewFileGroupActivity;
import com.garsadex.pocket.cloud.activity.CreateNewFileGroupStep2Activity;
import com.garsadex.pocket.cloud.activity.FileGroupDetailActivity;
import com.garsadex.pocket.cloud.activity.FileGroupMemberListActivity;
import com.garsadex.pocket.cloud.activity.FileGroupNameSettingActivity;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.cloud.vo.MemberEntitys;
import com.garsadex.pocket.cloud.activity.CloudActivityUtils;
import com.garsadex.pocket.cloud.activity.FileChooseActivity;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.workflow.activity.apply.builtin.ApplyCloudFileGroupActivity;
import com.garsadex.pocket.workflow.entity.CloudFileGroupEntity;
import com.garsadex.procuratorate.R;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 云盘各页面之间的跳转和返回结果
 */
public class CloudManger {

    /**
     * Extra key for the CloudLineVo, used both when passing a group to a screen and in the
     * replies, so both sides read the same key.
     */
    public static final String EXTRA_FILE_GROUP = "FILE_GROUP";
    /**
     * Extra key for the int status, carried in results and in openCloudLine.
     */
    public static final String EXTRA_STATUS = "EXTRA_STATUS";

    /**
     * Request codes for startActivityForResult; their distinct values (257, 258, 259) let
     * onActivityResult tell which of the three screens answered.
     */
    public static final int REQUEST_GROUP_SETTING = 0x101;
    public static final int REQUEST_EDIT_NAME = 0x102;
    public static final int REQUEST_EDIT_MEMBERS = 0x103;

    /**
     * 打开云盘首页
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, CloudMainListActivity.class);
        // A non-Activity context such as the application has no task to start into, so Android
        // needs FLAG_ACTIVITY_NEW_TASK there; from an Activity the screen joins the current task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 回到已打开的云盘首页并定位到vo(status见CloudMainListActivity.onNewIntent)，关闭当前页
     */
    public static void openCloudLine(Activity activity, CloudLineVo vo, int status) {
        Intent intent = new Intent(activity, CloudMainListActivity.class);
        // With CLEAR_TOP and SINGLE_TOP together, a main list already in the back stack has the
        // screens above it closed and gets the intent in onNewIntent instead of being created
        // again; if there is none, a new one starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_STATUS, status);
        intent.putExtra(EXTRA_FILE_GROUP, vo);
        activity.startActivity(intent);
        // The caller is closed after the start, so it does not stay on the stack.
        activity.finish();
    }

    public static void startCreateFileGroup(Activity activity) {
        activity.startActivity(new Intent(activity, CreateNewFileGroupActivity.class));
    }

    /**
     * 新建文件组第二步：设置权限
     */
    public static void createGroup(Activity activity, String name, MemberEntitys members) {
        Intent intent = new Intent(activity, CreateNewFileGroupStep2Activity.class);
        // These keys are plain literals rather than shared constants, so changing them means
        // changing the screen that reads them too.
        intent.putExtra("FG_NAME", name);
        intent.putExtra("MEMBERS", members);
        activity.startActivity(intent);
    }

    public static void startGroupSetting(Activity activity, CloudLineVo fileGroup) {
        Intent intent = new Intent(activity, FileGroupDetailActivity.class);
        intent.putExtra(EXTRA_FILE_GROUP, fileGroup);
        // The answer arrives in the caller's onActivityResult under REQUEST_GROUP_SETTING; the two
        // methods below work the same way with their own codes.
        activity.startActivityForResult(intent, REQUEST_GROUP_SETTING);
    }

    public static void startEditName(Activity activity, CloudLineVo fileGroup) {
        Intent intent = new Intent(activity, FileGroupNameSettingActivity.class);
        intent.putExtra(EXTRA_FILE_GROUP, fileGroup);
        activity.startActivityForResult(intent, REQUEST_EDIT_NAME);
    }

    public static void startEditMembers(Activity activity, CloudLineVo fileGroup) {
        Intent intent = new Intent(activity, FileGroupMemberListActivity.class);
        intent.putExtra(EXTRA_FILE_GROUP, fileGroup);
        activity.startActivityForResult(intent, REQUEST_EDIT_MEMBERS);
    }

    /**
     * 带着状态关闭页面
     */
    public static void finishWithStatus(Activity activity, int status) {
        // Only a status goes back, under RESULT_OK, read by the caller with EXTRA_STATUS.
        Intent data = new Intent();
        data.putExtra(EXTRA_STATUS, status);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * 带着文件组和状态关闭页面
     */
    public static void returnWithFileGroup(Activity activity, CloudLineVo fileGroup, int status) {
        Intent data = new Intent();
        data.putExtra(EXTRA_STATUS, status);
        // Both the status and the group passed in go back under RESULT_OK before the screen
        // closes.
        data.putExtra(EXTRA_FILE_GROUP, fileGroup);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * 选择手机中的文件上传：最多 maxCount 个，结果以 requestCode 回到 activity；action 须实现
     * FileChooseActivity.ChooseAction，在选择页面中处理选中的文件
     */
    public static void startFileChooser(Activity activity, int maxCount, int requestCode, FilterFileConfigure configure,
                                        Parcelable action) {
        // The limits do not travel in the Intent, so they are parked in a static field that
        // FileChooseActivity takes and clears while parsing its extras. A null here makes it fall
        // back to a default FilterFileConfigure. This must run right before the start, because
        // another call in between would replace the value.
        FileChooseActivity.setPendingConfigure(configure);
        Intent intent = new Intent(activity, FileChooseActivity.class);
        intent.putExtra(FileChooseActivity.EXTRA_MAX_COUNT, maxCount);
        // The action is used only if it also implements FileChooseActivity.ChooseAction; otherwise
        // the chooser just closes on finish without handling the files.
        intent.putExtra(FileChooseActivity.EXTRA_ACTION, action);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 选人修改文件组权限：type 1 为全部权限，2 为上传权限。选完后选人界面以 request_code=type 回到 activity(onNewIntent)
     */
    public static void startEditPermission(Activity activity, CloudLineVo fileGroup, int type) {
        // Any type other than 1 counts as the upload permission, both for the title and for which
        // permit is read below.
        String title = activity.getString(type == 1 ? R.string.cloud_choose_all_privilege_member
                : R.string.title_please_choose_member_of_upload);
        List<Contact> chosen = new ArrayList<Contact>();
        com.garsadex.pocket.cloud.net.JSON_PermitItem permit = fileGroup == null ? null
                : (type == 1 ? fileGroup.allPrivilegePermit : fileGroup.uploadPrivilegePermit);
        // Permitted ids become preselected contacts; null ids and ids that ContactService cannot
        // resolve are dropped. Example: pids [5, null, 9] with no contact 9 preselect only contact
        // 5. A null file group or permit gives an empty preselection.
        if (permit != null && permit.pids != null) {
            for (Long pid : permit.pids) {
                Contact c = pid == null ? null : ContactService.getContact(pid);
                if (c != null) {
                    chosen.add(c);
                }
            }
        }
        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
        builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setFromType(0)
                .setShowGroups(true).setSingleChoice(false).setShowSelf(true)
                .setRequestCode(type)
                .setActivityClassAndPackage(activity.getClass().getName(), activity.getPackageName())
                .setTitle(title)
                .setSelectionType(ContactCheckState.TYPE_NONE).setSelectedContacts(chosen);
        Intent intent = new Intent(activity, CommonChooseActivity.class);
        intent.putExtra("choose_param", builder.build());
        // Started with startActivity, not for result, so no onActivityResult arrives from this
        // chooser.
        activity.startActivity(intent);
    }

    /** 把文件详情中的附件存一份到云盘(选择目标文件夹) */
    public static void copyFile(Activity activity, CloudLineVo cloudFile, AnnexViewItemVo vo, boolean pattern) {
        // The copy screen takes the attachment's value; a null attachment or an empty value only
        // shows a file-not-found toast.
        CloudActivityUtils.openFileMenu(activity, vo);
    }

    /** 把云盘中的文件移到别的文件夹(选择目标文件夹) */
    public static void moveFile(Activity activity, CloudLineVo cloudFile, AnnexViewItemVo vo, boolean pattern) {
        if (cloudFile == null) {
            return;
        }
        // The display name is preferred over the stored name as the chooser's hint; the item's own
        // server id is what gets moved out of parentId.
        String name = cloudFile.displayName != null ? cloudFile.displayName : cloudFile.name;
        CloudActivityUtils.openFolderPicker(pattern, activity, cloudFile.serverId, name, cloudFile.parentId,
                cloudFile.cloudType, cloudFile.permitType);
    }

    /** 没有管理文件组权限时，以审批申请新建文件组：adminName 为审批人(管理员)的名字 */
    public static void createGroupEntity(Activity activity, String adminName, CloudFileGroupEntity entity) {
        Intent intent = new Intent(activity, ApplyCloudFileGroupActivity.class);
        // "data" and "data_admin_name" are literal keys the approval screen has to read.
        intent.putExtra("data", entity);
        intent.putExtra("data_admin_name", adminName);
        activity.startActivity(intent);
    }
}
