/*
 * Shows the members of a file group's view permission, both contacts and groups, as a filtered
 * list, and edits that permission through CloudService.modifyPermit. Deleting a row builds a
 * JSON_PermitItem from viewPermit without that id. Coming back from the chooser with
 * has_choose_type set to 1 builds one with the chosen contacts and pending groups added. Both
 * paths send it with the group's serverId, parentId and version, and ResultCallback hands the
 * server's answer to updateFileGroup on the UI thread. That method either refilters the list and
 * posts a FileGroupStatus event, or finishes with EXTRA_STATUS 3 once the user can no longer view
 * the group.
 */
package com.garsadex.pocket.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.cloud.activity.presenter.CloudConfigPresenter;
import com.garsadex.pocket.cloud.dao.CloudDao;
import com.garsadex.pocket.cloud.net.JSON_PermitItem;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.service.CloudService;
import com.garsadex.pocket.cloud.vo.CloudItemVo;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.cloud.vo.FileGroupStatus;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FileGroupMemberListActivity extends FilterGroupAndContactListActivity {
    /**
     * Set from the FILE_GROUP extra, restored from saved state under "filegroup", and replaced
     * only by the server's answer in updateFileGroup; its viewPermit drives the list filters, and
     * its ids and version go into every modifyPermit call.
     */
    CloudLineVo fileGroup;

    /** 二次确认 */
    MoaAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onTitleShown() {
        super.onTitleShown();
        // Both right title items, indexes 0 and 1, start hidden for every user.
        titleBar.hideRightItem(0);
        titleBar.hideRightItem(1);
    }

    @Override
    protected void onItemChanged(int position) {
        super.onItemChanged(position);
        // Only non-managers get the two right items hidden again after the base class handles the
        // change; for managers, whatever the base class set is left in place.
        if (!CloudConfigPresenter.isManager(ApplicationUtils.getServerId(), fileGroup)) {
            titleBar.hideRightItem(0);
            titleBar.hideRightItem(1);
        }
    }

    @Override
    protected void onItemDelete(int position) {
        super.onItemDelete(position);
        // 删除文件夹权限对象
        CloudItemVo toDeleteItem = (CloudItemVo) getItem2(position);
        boolean whetherDeleteSelf = false;        // 是否要删除自己
        // The removal below works on this permit item, not on fileGroup.viewPermit, so fileGroup
        // changes only when the server answers.
        final JSON_PermitItem permitItem = new JSON_PermitItem(fileGroup.viewPermit);
        long rmSelfId = 0;
        // 联系人是个人
        if (toDeleteItem.getType() == 1) {
            rmSelfId = toDeleteItem.getId();
            // rmSelfId is a primitive long, which cannot widen to int, so this boxes to Long and
            // removes by value rather than by index.
            permitItem.pids.remove(rmSelfId);
            whetherDeleteSelf = true;
        } else {
            permitItem.gids.remove(toDeleteItem.getId());
        }
        // 是否需要删除自己
        whetherDeleteSelf = whetherDeleteSelf && rmSelfId == ApplicationUtils.getServerId();
        // Removing counts as self-removal only for a person row (type 1) whose id equals the
        // current user's server id; removing a group the user belongs to never takes this path.
        if (whetherDeleteSelf) {
            // 当前用户有去除自己的其他权限，否则不能去除自己
            if (fileGroup.managePermit == null || !CollectionUtils.isNotEmpty(fileGroup.managePermit.pids) ||
                    (fileGroup.managePermit.pids.size() <= 1 && fileGroup.managePermit.pids.contains(rmSelfId))) {
                // Reached when managePermit is null, has no pids, or has at most one pid and that
                // pid is the user's. For example, pids [self] stops here, while [self, other] or
                // [other] go on to the confirmation dialog.
                showCenterToastById(R.string.error_file_group_rm_self_from_look_failed);
                return;
            } else {
                // 删除自己需要二次确认
                dialog = new MoaAlertDialog.Builder(this, MoaAlertDialog.AlertButtonStyle.TWO).setMessage(getString(R.string.promote_delete_from_look_of_fg_warning))
                                                                               .setPositiveText(getString(R.string.sure))
                                                                               .setPositiveListener(new View.OnClickListener() {
                                                                                   @Override
                                                                                   public void onClick(View view) {
                                                                                       // The request is sent only after the user confirms;
                                                                                       // cancelling leaves the list and the server
                                                                                       // untouched.
                                                                                       showProgress(R.string.promote_fg_member_removing);
                                                                                       CloudService.modifyPermit(fileGroup.serverId, fileGroup.parentId,
                                                                                               JSON_PermitItem.convert2JNIObject(permitItem),
                                                                                               0, fileGroup.version,
                                                                                               new ResultCallback(
                                                                                                       FileGroupMemberListActivity.this));
                                                                                       // Clearing the field after dismissing drops the
                                                                                       // finished dialog so a later self-removal builds a
                                                                                       // fresh one.
                                                                                       dialog.dismiss();
                                                                                       dialog = null;
                                                                                   }
                                                                               })
                                                                               .setNegativeText(getString(R.string.cancel))
                                                                               .create();
                dialog.show();
            }
        } else {
            // Removing anyone other than oneself is sent at once, without confirmation.
            showProgress(R.string.promote_fg_member_removing);
            CloudService.modifyPermit(fileGroup.serverId, fileGroup.parentId, JSON_PermitItem.convert2JNIObject(permitItem), 0, fileGroup.version,
                    new ResultCallback(this));
        }
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // 获取文件组详情信息
        this.fileGroup = (CloudLineVo) intent.getParcelableExtra("FILE_GROUP");
        // FILE_GROUP is read before delegating; if the extra is missing, fileGroup stays null and
        // onResume does nothing.
        return super.parseIntentExtras(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            if (fileGroup != null) {
                // Saved under the lowercase key "filegroup", not the intent key FILE_GROUP;
                // onRestoreInstanceState reads the same lowercase key.
                outState.putParcelable("filegroup", fileGroup);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            fileGroup = savedInstanceState.getParcelable("filegroup");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fileGroup != null) {
            Intent intent = getIntent();
            // A value of 1 marks a return from the member chooser. The extra is removed and the
            // intent stored again so a later onResume does not send the same change twice.
            if (intent.getIntExtra("has_choose_type", 0) == 1) {
                intent.removeExtra("has_choose_type");
                // 更新权限
                setIntent(intent);
                List<Long> pids;
                // Person ids come from the roster chooser's selected contacts, and group ids from
                // the application's pending groups; each list is empty when nothing was chosen.
                if (CollectionUtils.isNotEmpty(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts())) {
                    pids = new ArrayList<Long>(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts().size());
                    for (Contact contact : MoaApplication.getInstance2().getRosterChooser().getSelectedContacts())
                        pids.add(contact.serverId);
                } else {
                    pids = new ArrayList<Long>(0);
                }
                List<Long> gids;
                if (CollectionUtils.isNotEmpty(MoaApplication.getInstance2().getPendingGroups())) {
                    gids = new ArrayList<Long>(MoaApplication.getInstance2().getPendingGroups().size());
                    for (Group contact : MoaApplication.getInstance2().getPendingGroups())
                        gids.add(contact.serverId);
                } else {
                    gids = new ArrayList<Long>(0);
                }
                // This adds to a copy built from viewPermit, so the chosen ids reach fileGroup
                // only through the server's answer.
                JSON_PermitItem permitItem = fileGroup.viewPermit != null ? new JSON_PermitItem(fileGroup.viewPermit) : null;
                // With no viewPermit, the new permit starts empty and holds only the chosen ids.
                if (permitItem == null) {
                    permitItem = new JSON_PermitItem();
                }
                // Lists are created only when missing, and chosen ids are appended with no check
                // for ids already present.
                if (gids.size() > 0) {
                    if (permitItem.gids == null) {
                        permitItem.gids = new ArrayList<Long>(gids.size());
                    }
                    permitItem.gids.addAll(gids);
                }
                if (pids.size() > 0) {
                    if (permitItem.pids == null) {
                        permitItem.pids = new ArrayList<Long>(pids.size());
                    }
                    permitItem.pids.addAll(pids);
                }

                // Chooser state is reset whether or not a request follows.
                ChooserParamHolder.resetAll();
                // With nothing chosen, no request is sent, and this resume does not reload the
                // list either.
                if (pids.size() > 0 || gids.size() > 0) {
                    CloudService.modifyPermit(fileGroup.serverId, fileGroup.parentId, JSON_PermitItem.convert2JNIObject(permitItem), 0,
                            fileGroup.version, new ResultCallback(this));
                }
            } else {
                // 更新列表
                setFilterIds(fileGroup.viewPermit.gids, fileGroup.viewPermit.pids);
                // On a normal resume, the list is refiltered from the current viewPermit each
                // time.
                reloadWithFilters();
            }
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Storing the new intent lets the has_choose_type check in onResume read it instead of the
        // one that started the activity.
        setIntent(intent);
    }

    /**
     * 更新文件组数据
     */
    private void updateFileGroup(CloudLineVo newFileGroup) {
        // fileGroup is replaced before the view check, so even the finishing path holds the
        // server's version.
        fileGroup = newFileGroup;

        // Losing view rights ends the screen with EXTRA_STATUS 3 and no FILE_GROUP extra;
        // otherwise the list is refiltered and other screens are told through a FileGroupStatus
        // with status 1.
        if (!CloudConfigPresenter.canView(ApplicationUtils.getServerId(), newFileGroup)) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_STATUS", 3);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            setFilterIds(fileGroup.viewPermit.gids, fileGroup.viewPermit.pids);
            reloadWithFilters();
            FileGroupStatus status = new FileGroupStatus(fileGroup, 1);
            EventBus.getDefault().post(status);
        }

    }

    @Override
    protected void onLeftButtonClick() {
        // The title bar's left button and the back key both return EXTRA_STATUS 1 with the current
        // fileGroup, so the caller gets any permission changes made here.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_STATUS", 1);
        intent.putExtra("FILE_GROUP", fileGroup);
        setResult(RESULT_OK, intent);
        super.onLeftButtonClick();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_STATUS", 1);
        intent.putExtra("FILE_GROUP", fileGroup);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected String getSearchKeyword() {
        return getString(R.string.title_choose_fg_member);
    }

    /**
     * Shared by every modifyPermit call on this screen; it does the database work on the calling
     * thread and moves all UI work onto the UI thread.
     */
    public static class ResultCallback implements Callback {

        FileGroupMemberListActivity activity;

        public ResultCallback(FileGroupMemberListActivity activity) {
            this.activity = activity;
        }

        @Override
        public <T> void deliver(final CallbackInfo<T> info) {
            // If the activity is gone or finishing, the answer is dropped: no local delete,
            // refresh or toast.
            if (activity != null && !activity.isFinishing()) {
                CloudLineVo result = null;
                if (!info.error) {
                    T data = info.data;
                    // A null data object is passed to fromCloud as null rather than cast.
                    result = CloudLineVo.CloudLineVoFactory.fromCloud(data != null ? (Cloud) data : null);
                    // When the updated group is no longer viewable by the user, its local row is
                    // deleted by serverId; a SQLException is only logged, and the UI update still
                    // runs.
                    if (!CloudConfigPresenter.canView(ApplicationUtils.getServerId(), result)) {
                        try {
                            CloudDao.INSTANCE.deleteByServerId(result.serverId);
                        } catch (SQLException e) {
                            AppLogger.error("[deleteCloudNet]deleteByServerId操作失败", e);
                        }
                    }
                }
                final CloudLineVo finalResult = result;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onRefresh runs on both the success and the error path, before the
                        // outcome is shown.
                        activity.onRefresh();
                        if (info.error) {
                            AppLogger.info("FileGroupMemberListActivity", info.toString());
                            // The server's CANNOT_REMOVE_SELF gets the same toast as the local
                            // check in onItemDelete; other codes go through ErrorMessages.
                            if (info.errorCode == ErrorCodes.CANNOT_REMOVE_SELF) {
                                activity.showCenterToastById(R.string.error_file_group_rm_self_from_look_failed);
                            } else {
                                ErrorMessages msg = new ErrorMessages();
                                msg.showErrorToast(activity, info.errorCode);
                            }
                        } else {
                            activity.updateFileGroup(finalResult);
                        }
                    }
                });
            }
        }
    }
}
