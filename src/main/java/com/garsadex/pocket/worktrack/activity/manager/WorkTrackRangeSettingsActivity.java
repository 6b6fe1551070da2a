/*
 * Range picker used inside the settings flow that edits its list only in memory and never calls
 * the server. It starts from the "action_wt_range_list" extra, or starts choosing members when
 * that extra is absent. It applies add, modify and delete to the adapter directly. On close it
 * sends the adapter's items back to WorkTrackSettingsActivity under the same key.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.content.Intent;

import com.garsadex.pocket.acl.activity.LegWrkPermissionRecordActivity;
import com.garsadex.pocket.common.vo.ChangeType;
import com.garsadex.pocket.legwork.vo.LegWorkPermissionVo;

import java.util.List;

/**
 * 工作轨迹-管理者-设置-允许谁看界面
 */

public class WorkTrackRangeSettingsActivity extends WorkTrackRangeBaseActivity {

    protected List<LegWorkPermissionVo> rangeList;
    /**
     * hasRangeList records whether the extra was present at all.
     */
    private boolean hasRangeList = false;

    @Override
    protected void initPermissionType() {
        super.initPermissionType();

        // hasExtra is true even when the extra's value is null, so rangeList can be null while
        // hasRangeList is true.
        if (getIntent() != null && getIntent().hasExtra("action_wt_range_list")) {
            rangeList = getIntent().getParcelableArrayListExtra("action_wt_range_list");
            hasRangeList = true;
        } else {
            hasRangeList = false;
        }
    }

    @Override
    protected void loadPermissions() {
        if (hasRangeList) {
            showPermissions(true, rangeList);
        } else {
            // With no list passed in, chooseMode is set to 1 and the intent is handed to the
            // parent's handleIntent.
            chooseMode = 1;
            handleIntent(getIntent());
        }
    }

    @Override
    protected void savePermissions(final List<LegWorkPermissionVo> permissions, final ChangeType type) {
        // These are the same adapter edits as WorkTrackRangeBaseActivity's success branch, but
        // with no save call. The result reaches the settings screen only through closePage.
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

    @Override
    public void closePage() {
        // For DeleteMember the method returns before super.closePage, so the page stays open and
        // nothing is sent back.
        if (memberAction == LegWrkPermissionRecordActivity.MemberAction.DeleteMember) {
            return;
        }

        Intent intent = new Intent(this, WorkTrackSettingsActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing WorkTrackSettingsActivity in the task to
        // the front and delivers this intent to its onNewIntent, where the range list is read.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putParcelableArrayListExtra("action_wt_range_list", adapter.getItems());
        startActivity(intent);

        super.closePage();
    }
}
