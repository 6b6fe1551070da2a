/*
 * Reuses the generic permission-record list screen for work-track location visibility: it sets the
 * permission type and the title, and sends saves to WorkTrackApi.saveRangePermissions. When the
 * save reply arrives, the adapter is updated on the UI thread to match the change that was sent.
 * Every finish also resets the application's shared roster chooser.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.activity.LegWrkPermissionRecordActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.vo.ChangeType;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.legwork.vo.LegWorkPermissionVo;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;
import com.garsadex.procuratorate.R;

import java.util.List;

public class WorkTrackRangeBaseActivity extends LegWrkPermissionRecordActivity {

    @Override
    protected void initPermissionType() {
        super.initPermissionType();

        // This is assigned after the super call, so this type replaces whatever the parent set.
        permissionType = LegWorkPermission.PermissionType.PERMISSION_WORK_TRACK;
    }

    @Override
    protected void updateTitleText() {
        super.updateTitleText();

        titleBar.setCenterItemResource(R.string.work_track_allow_who_see_staff_location);
    }

    @Override
    public void finish() {
        // The reset happens on every finish, whichever way the screen is closed, and before the
        // parent's finish runs.
        MoaApplication.getInstance2().getRosterChooser().reset();

        super.finish();
    }

    @Override
    protected void savePermissions(final List<LegWorkPermissionVo> permissions, final ChangeType type) {
        WorkTrackApi.saveRangePermissions(permissions, type, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                // 当前界面是否可用
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

                // The adapter work is posted through ActivityUtils.runOnUiThread so it runs on the
                // UI thread, whichever thread calls deliver.
                ActivityUtils.runOnUiThread(WorkTrackRangeBaseActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();

                        // On error nothing in the list changes and only a toast appears. On
                        // success the adapter is edited locally instead of reloaded: delete
                        // removes the sent items and, if none remain, calls showPermissions with
                        // the empty list. Modify replaces the item at selectedPosition with the
                        // sent list, and add appends.
                        if (info.error) {
                            new ErrorMessages().showErrorToast(WorkTrackRangeBaseActivity.this, info.errorCode);
                        } else {
                            if (type == ChangeType.TYPE_DEL) {
                                adapter.removeItems(permissions);
                                if (adapter.getItems().size() == 0) {
                                    showPermissions(true, adapter.getItems());
                                }

                            } else if (type == ChangeType.TYPE_MODIFY) {
                                adapter.removeItem(selectedPosition);
                                adapter.addItems(permissions);

                            } else if (type == ChangeType.TYPE_ADD) {
                                adapter.addItems(permissions);
                            }

                        }
                    }
                });
            }
        });
    }
}
