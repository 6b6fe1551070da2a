package com.garsadex.pocket.cloud.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IntentManager;
import com.garsadex.procuratorate.R;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.service.CloudService;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.cloud.vo.MemberEntitys;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.validator.Validator;
import com.garsadex.pocket.common.validator.ValidatorCallback;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.protobuf.PB_PermitItem;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.utils.ToastUtils;

/**
 * Shared dialogs and checks of the cloud screens: choosing the root session, name validation,
 * folder access, rename, delete, move and share.
 */
public class CloudActivityUtils {

    /** Session index of the personal files root. */
    public static final int SESSION_PERSONAL = 0;
    /** Session index of the company files root. */
    public static final int SESSION_COMPANY = 1;

    /**
     * Result of choosing (showSessionChooser) or loading (loadContact) the root session; id is the
     * session index, the contact the current user.
     */
    public abstract static class SessionCallback {
        public void onSessionChosen(int id, Contact model) {
        }
    }

    /** Lets the user pick personal or company files; a cancelled dialog chooses nothing. */
    public static void showSessionChooser(final Activity activity, final SessionCallback callback) {
        String[] items = new String[] { activity.getString(R.string.mine_file), activity.getString(R.string.root_company_file_name) };
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!activity.isFinishing()) {
                    callback.onSessionChosen(which, ApplicationUtils.getCurrentContact());
                }
            }
        }).show();
    }

    /** Delivers the current user with the personal root as session. */
    public static void loadContact(Activity activity, SessionCallback callback) {
        callback.onSessionChosen(SESSION_PERSONAL, ApplicationUtils.getCurrentContact());
    }

    /** Validator for file, folder and file group names: not empty, at most 200 chars, no / \ : < > * ? |. */
    public static Validator createNameValidator(Context context) {
        List<Validator.Validation> validations = new ArrayList<Validator.Validation>();
        validations.add(new Validator.Validation(".{1,}", context.getString(R.string.please_enter_dir_name)));
        validations.add(new Validator.Validation("(.|\\s){1,200}", context.getString(R.string.dir_name_cannot_excceed_200_words)));
        validations.add(new Validator.Validation("[^/\\\\:<>\\*\\?\\|]+", context.getString(R.string.file_or_dir_error_alert)));
        Validator validator = new Validator();
        validator.setValidations(validations);
        return validator;
    }

    /**
     * Builds the file group entity: members may look, allMembers have all rights, uploadMembers may
     * upload. Returns null when the name or the looking members are missing.
     */
    public static Cloud createCloud(String name, MemberEntitys members, List<Contact> allMembers, MemberEntitys uploadMembers) {
        if (TextUtils.isEmpty(name) || members == null) {
            return null;
        }
        Cloud cloud = new Cloud();
        cloud.name = name;
        cloud.cloudType = Cloud.CloudType.CD_FILEGROUP;
        cloud.cloudPermitType = Cloud.PermitType.CD_GROUP;
        cloud.lookPermit = toPermit(members.contacts, members.groups);
        cloud.allPermit = toPermit(allMembers, null);
        cloud.uploadPermit = uploadMembers == null ? toPermit(null, null) : toPermit(uploadMembers.contacts, uploadMembers.groups);
        return cloud;
    }

    private static PB_PermitItem toPermit(List<Contact> contacts, List<Group> groups) {
        PB_PermitItem item = new PB_PermitItem();
        item.pids = new ArrayList<Long>();
        item.gids = new ArrayList<Long>();
        if (contacts != null) {
            for (Contact c : contacts) {
                if (c != null && !item.pids.contains(c.serverId)) {
                    item.pids.add(c.serverId);
                }
            }
        }
        if (groups != null) {
            for (Group g : groups) {
                if (g != null && !item.gids.contains(g.pid)) {
                    item.gids.add(g.pid);
                }
            }
        }
        return item;
    }

    /** Whether the current user may change the content of the folder. */
    public static boolean canModify(CloudLineVo vo) {
        if (vo == null || vo.permitType != Cloud.PermitType.DOMAIN) {
            return true;
        }
        Contact u = ApplicationUtils.getCurrentContact();
        return (u != null && u.pidType == PidType.ADMIN) || PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CLOUDDISK);
    }

    /** Runs the callback when the user may change the folder, else shows the no-permission toast. */
    public static void checkFolderAccess(Activity activity, CloudLineVo vo, Callback callback) {
        if (canModify(vo)) {
            Callback.CallbackInfo<CloudLineVo> info = new Callback.CallbackInfo<CloudLineVo>();
            info.data = vo;
            callback.deliver(info);
        } else {
            ToastUtils.show(activity, R.string.no_permission);
        }
    }

    /** Asks for a new name; a valid, changed name is sent to the server, the result goes to callback. */
    public static void showRenameDialog(final Activity activity, final CloudLineVo item, final Callback callback) {
        final EditText input = new EditText(activity);
        final String old = item.displayName != null ? item.displayName : item.name;
        input.setText(old);
        input.setSingleLine(true);
        if (old != null) {
            input.setSelection(old.length());
        }
        new AlertDialog.Builder(activity).setTitle(R.string.cloud_rename).setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Validator validator = createNameValidator(activity);
                        validator.setInput(input.getText().toString().trim().replaceAll("\n", " "));
                        validator.setCallback(new ValidatorCallback() {
                            @Override
                            public void onValid(String name) {
                                if (name.equals(old)) {
                                    return;
                                }
                                CloudService.rename(item.serverId, item.parentId, item.name, name, item.version, callback);
                            }

                            @Override
                            public void onInvalid(String message) {
                                ToastUtils.show(activity, message);
                            }
                        });
                        validator.validate();
                    }
                }).show();
    }

    /** Deletes the item on the server, after a confirm dialog when confirm is set. */
    public static void confirmDelete(Activity activity, final CloudLineVo item, boolean confirm, final Callback callback) {
        if (!confirm) {
            CloudService.deleteCloud(item.serverId, callback);
            return;
        }
        new AlertDialog.Builder(activity).setMessage(R.string.cloud_delete_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CloudService.deleteCloud(item.serverId, callback);
                    }
                }).show();
    }

    public static void deleteCloudFile(Activity activity, long serverId, Callback callback) {
        CloudLineVo vo = new CloudLineVo();
        vo.id = serverId;
        vo.serverId = serverId;
        confirmDelete(activity, vo, true, callback);
    }

    /** Opens the folder chooser to move the item out of its current parent. */
    public static void openFolderPicker(boolean pattern, Activity activity, long id, String displayName, long parentId,
            Cloud.CloudType cloudType, Cloud.PermitType permitType) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(id);
        CloudChooseConfigure configure = new CloudChooseConfigure.Builder(activity)
                .setTitleRes(R.string.please_choose_dir)
                .setHint(displayName)
                .setDisplayMode(Cloud.CloudType.DIR)
                .setSelectMode(Cloud.CloudType.DIR)
                .setSelectedIds(ids)
                .setFolderId(parentId)
                .build();
        Intent intent = new Intent(activity, CloudCheckListActivity.class);
        intent.putExtra("configure", configure);
        intent.putExtra("EXTRA_PATTERN", pattern);
        intent.putExtra("cloud_type", cloudType);
        intent.putExtra("permit_type", permitType);
        intent.putExtra("action", new MoveAction(id, parentId));
        IntentManager.startIntentForResult(activity, intent, configure.requestCode);
    }

    /** Moves one item into the folder chosen in the chooser, then closes the chooser. */
    public static class MoveAction extends CloudChooseConfigure.ChooseCallback {
        private final long id;
        private final long parentId;

        public MoveAction(long id, long parentId) {
            this.id = id;
            this.parentId = parentId;
        }

        @Override
        public void onChoose(final BaseFragmentActivity activity, CloudChooseConfigure configure, List<CloudLineVo> chosen) {
            if (chosen == null || chosen.isEmpty()) {
                return;
            }
            long target = chosen.get(0).serverId;
            if (target == parentId) {
                activity.finish();
                return;
            }
            CloudService.moveCloud(id, parentId, target, new RequestSingleCallbackImpl() {
                @Override
                public void onResult(Callback.CallbackInfo<?> info) {
                    if (info.error) {
                        new ErrorMessages().showError(activity, info.errorCode);
                    } else {
                        activity.finish();
                    }
                }
            });
        }
    }

    /** Saves a local attachment into the cloud through the copy screen. */
    public static void openFileMenu(Activity activity, AnnexViewItemVo vo) {
        if (vo == null || TextUtils.isEmpty(vo.value)) {
            ToastUtils.show(activity, R.string.file_no_found);
            return;
        }
        Intent intent = new Intent(activity, CloudCopyListActivity.class);
        intent.putExtra("transfor_data", vo.value);
        IntentManager.startIntent(activity, intent);
    }

    /** Shares the file name and link through the system share sheet. */
    public static void share(Activity activity, long id, String name, String value) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(value) ? name : name + "\n" + value);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.cloud_share)));
    }

    public static void openSharing(Activity activity, AnnexViewItemVo vo) {
        share(activity, 0L, vo.name, vo.value);
    }

    /**
     * Shares a cloud item. Items whose share target is NOT_SHARE, and company items the user may
     * not change, are refused.
     */
    public static void share(boolean fileGroupEnabled, Activity activity, long serverId, long parentId, Cloud.SharePermit target,
            Cloud.CloudType cloudType, Cloud.PermitType permitType) {
        CloudLineVo vo = new CloudLineVo();
        vo.serverId = serverId;
        vo.parentId = parentId;
        vo.cloudType = cloudType;
        vo.permitType = permitType;
        if (target == Cloud.SharePermit.NOT_SHARE || (!fileGroupEnabled && !canModify(vo))) {
            ToastUtils.show(activity, R.string.no_permission);
            return;
        }
        share(activity, serverId, String.valueOf(serverId), null);
    }

    /** Opens the detail screen of a cloud item. */
    public static void openItem(Activity activity, CloudLineVo item) {
        IntentManager.startCloudFileDetail(activity, item, item.fileInfo);
    }
}
