/*
 * Every override here only calls the parent, so this screen behaves exactly like
 * WorkTrackRangeBaseActivity, including sending each save through
 * WorkTrackApi.saveRangePermissions.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import com.garsadex.pocket.common.vo.ChangeType;
import com.garsadex.pocket.legwork.vo.LegWorkPermissionVo;

import java.util.List;

/**
 * 设置允许看谁的定位信息界面
 */

public class WorkTrackRangeManagerActivity extends WorkTrackRangeBaseActivity {

    @Override
    protected void savePermissions(List<LegWorkPermissionVo> permissions, ChangeType type) {
        super.savePermissions(permissions, type);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void closePage() {
        super.closePage();
    }

    @Override
    protected void loadPermissions() {
        super.loadPermissions();
    }
}
