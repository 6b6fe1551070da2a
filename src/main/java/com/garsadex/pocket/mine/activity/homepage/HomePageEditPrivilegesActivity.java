/*
 * Sets up the shared manager-assignment screen for homepage editing. Before the parent's onCreate
 * runs, it puts the homepage-management privilege type and the title string on the launching
 * intent.
 */
package com.garsadex.pocket.mine.activity.homepage;

import android.os.Bundle;

import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.mine.activity.BaseAssignManagerActivity;
import com.garsadex.procuratorate.R;

/**
 * 主页编辑权限: 分配可编辑企业主页的人员 (主页管理员权限 PRVLG_MNG_HOMEPAGE).
 */
public class HomePageEditPrivilegesActivity extends BaseAssignManagerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("assign_type", PrivilegeType.PRVLG_MNG_HOMEPAGE);
        getIntent().putExtra("assign_title", getString(R.string.mine_homepage_edit_privilege));
        // Called last, so both extras are already on the intent.
        super.onCreate(savedInstanceState);
    }
}
