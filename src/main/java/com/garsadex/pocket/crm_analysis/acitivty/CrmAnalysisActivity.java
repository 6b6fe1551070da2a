/*
 * Shows the sales-analysis screen once the user's permissions are known. refreshData calls
 * loadPermission, and PermissionLoadCallback hands the first loaded permission object (or null) to
 * onPermissionLoaded on the UI thread. onPermissionLoaded stores it, builds the fragments in
 * setupTabs and shows the one at currentIndex. resolveAnalysisRange picks the layout: range 3
 * gives a single "all" fragment with no tab bar, and any other range gives a "mine" and an "all"
 * fragment behind a two-tab bar. showFragment switches by hiding and showing, so an added fragment
 * keeps its state.
 */
package com.garsadex.pocket.crm_analysis.acitivty;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.crm_analysis.fragment.CrmAnalysisFragment;
import com.garsadex.pocket.legwork.permission2.LegWorkPermissionService;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.legwork.vo.LegWorkPermissionVo;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.TabBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售分析界面
 */

public class CrmAnalysisActivity extends BaseActivity implements TabBar.TabSelectListener {

    private String title;
    private CrmAnalysisFragment currentFragment;
    /**
     * Set by the permission callback; null when loading failed or returned nothing.
     */
    LegWorkPermissionVo permissionVo;

    private int currentIndex;
    /**
     * Indexed by tab position; setupTabs must fill it before showFragment reads it.
     */
    private CrmAnalysisFragment[] fragments;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selected index survives recreation here, though setupTabs assigns currentIndex again
        // when permissions arrive.
        if (outState != null) {
            outState.putInt("state_index", currentIndex);
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("state_index");
        }
    }

    /**
     * 解析参数
     *
     * @param intent intent
     * @return Intent
     */
    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        title = intent.getStringExtra("extra_title");
        return intent;
    }

    @Override
    protected String getLoggingTag() {
        return "CrmAnalysisActivity";
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    @Override
    public String getTitleText() {
        return title != null ? title : getString(R.string.title_crm_analysis);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_crm_analysis;
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
    }

    @Override
    public void onResume2() {
        super.onResume2();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // Every refresh reloads permissions, and the callback then runs setupTabs and showFragment
        // again.
        loadPermission();
    }

    @Override
    public void onTabSelected(int index, boolean isFirstInit) {
        if (isFirstInit) {
            showFragment(index);
        }
    }

    public void setupTabs() {
        TabBar tabBar = (TabBar) getLayoutInflater().inflate(
                R.layout.view_tab_bar, getContentLayout(), false
        );
        //tab text
        String[] titles = new String[]{
                getString(R.string.title_crm_analysis_of_mine),
                getString(R.string.title_crm_analysis_of_all)
        };
        // Range 3 covers a null permissionVo, so this branch can dereference it and rely on a
        // non-empty permissionTypes list.
        int range = resolveAnalysisRange(permissionVo);
        if (range != 3) {
            // 首个分组的serverId为1时取2，有分组或有联系人时取1，否则取0
            List<Group> groups = permissionVo.groups;
            int permission;
            if (CollectionUtils.isNotEmpty(groups)) {
                Group group = groups.get(0);
                if (group.serverId == 1) {
                    permission = 2;
                } else {
                    permission = 1;
                }
            } else {
                if (CollectionUtils.isNotEmpty(permissionVo.contacts)) {
                    permission = 1;
                } else {
                    permission = 0;
                }
            }
            //我可以查看的权限
            ArrayList<LegWorkPermission.PermissionType> permissionTypeList = new ArrayList<>(permissionVo.permissionTypes);
            // Both fragments get the same permission level and type list and differ only in range:
            // 1 for mine, 2 for all.
            Bundle bundleOfMine = new Bundle();
            bundleOfMine.putInt("EXTRA_ANALYSIS_RANGE", 1);
            bundleOfMine.putInt("extra_permission", permission);
            bundleOfMine.putSerializable("extra_permission_type_list", permissionTypeList);

            Bundle bundleOfAll = new Bundle();
            bundleOfAll.putInt("extra_permission", permission);
            bundleOfAll.putInt("EXTRA_ANALYSIS_RANGE", 2);
            bundleOfAll.putSerializable("extra_permission_type_list", permissionTypeList);

            CrmAnalysisFragment mineFragment = new CrmAnalysisFragment();
            mineFragment.setArguments(bundleOfMine);

            CrmAnalysisFragment allFragment = new CrmAnalysisFragment();
            allFragment.setArguments(bundleOfAll);

            // The fragments follow the tab titles: mine at index 0, all at index 1.
            fragments = new CrmAnalysisFragment[]{mineFragment, allFragment};
            // Range 1 opens on the "all" tab and range 2 opens on "mine"; e.g. CUSTOMER,
            // CRM_BACKPAY, CRM_ORDER and SALES_CHANGE give count 4, so range 1 and index 1.
            if (range == 1) {
                currentIndex = 1;
            } else {
                currentIndex = 0;
            }
            tabBar.addTab(titles[0]);
            tabBar.addTab(titles[1]);
            tabBar.setSelectedTab(currentIndex);
            tabBar.setOnTabSelectChangedListener(this);
            addViewOnFrame(tabBar, (FrameLayout.LayoutParams) null);

        } else {
            // With no sales permissions only the "all" range is offered, with permission level 0
            // and no permission type list in its arguments.
            Bundle bundleOfAll = new Bundle();
            bundleOfAll.putInt("extra_permission", 0);
            bundleOfAll.putInt("EXTRA_ANALYSIS_RANGE", 2);
            CrmAnalysisFragment allFragment = new CrmAnalysisFragment();
            allFragment.setArguments(bundleOfAll);
            currentIndex = 0;
            //只有一个fragment 就不显示tab了
            fragments = new CrmAnalysisFragment[]{allFragment};
        }
    }

    private void showFragment(int index) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // On the first call nothing is attached yet, so the chosen fragment is added without
        // comparing against currentIndex; this is what lets the index set by setupTabs be shown.
        if (currentFragment == null) {
            currentFragment = fragments[index];
            ft.add(R.id.fragment_container, currentFragment);
            ft.show(currentFragment);
        } else {
            // Reselecting the visible index returns before the transaction is committed.
            if (currentIndex == index) {
                return;
            }
            ft.hide(currentFragment);
            CrmAnalysisFragment newFragment = fragments[index];
            // Fragments are added on first display and afterwards only hidden and shown, so
            // switching back does not recreate them.
            if (!newFragment.isAdded()) {
                ft.add(R.id.fragment_container, newFragment);
            }
            ft.show(newFragment);
            currentFragment = newFragment;
        }
        currentIndex = index;
        FragmentUtils.commit(ft);
    }

    /**
     * 加载权限
     */
    protected void loadPermission() {
        showLoading(R.string.load_data);
        LegWorkPermissionService.loadPermissionWithCache(new PermissionLoadCallback(this));
    }

    public void onPermissionLoaded(LegWorkPermissionVo vo) {
        permissionVo = vo;
        setupTabs();
        showFragment(currentIndex);
    }

    /**
     * 按可查看的销售相关权限数量返回范围：无则3，少于4项为2，否则为1
     */
    protected int resolveAnalysisRange(LegWorkPermissionVo vo) {
        if (vo == null) {
            return 3;
        }
        //我可以查看的权限
        List<LegWorkPermission.PermissionType> list = vo.permissionTypes;
        // A null or empty list means no viewable permissions.
        if (!CollectionUtils.isNotEmpty(list)) {
            return 3;
        }
        int count = 0;
        for (LegWorkPermission.PermissionType type : list) {
            // Every matching element counts, so a type listed twice is counted twice.
            switch (type) {
                //客户
                case PERMISSION_CUSTOMER:
                    //回款
                case PERMISSION_CRM_BACKPAY:
                    //合同
                case PERMISSION_CRM_ORDER:
                case PERMISSION_SALES_CHANGE:
                    count++;
                    break;
                default:
                    break;
            }
        }
        // A count of 0 gives 3, 1 to 3 gives 2, and 4 or more gives 1.
        if (count <= 0) {
            return 3;
        } else {
            if (count > 0 && count < 4) {
                return 2;
            } else {
                return 1;
            }
        }
    }



    /**
     * Builds the permission list on whatever thread calls deliver and posts only the activity
     * updates to the UI thread.
     */
    public static class PermissionLoadCallback implements SendingListener {

        CrmAnalysisActivity activity;

        public PermissionLoadCallback(CrmAnalysisActivity activity) {
            this.activity = activity;
        }

        @Override
        public <T> void deliver(final SendingListener.SendingInfo<T> info) {
            if (activity.isFinishing() || activity.isActivityDestroyed()) {
                // activity already finished/destroyed
                return;
            }
            // Final so the Runnable below can read it; stays empty on error or when the conversion
            // yields nothing.
            final List<LegWorkPermissionVo> vos = new ArrayList<>(1);
            if (!info.error) {
                List<LegWorkPermissionVo> list =
                        LegWorkPermissionVo.fromPermissions((List<LegWorkPermission>) info.dataList);
                if (CollectionUtils.isNotEmpty(list)) {
                    vos.addAll(list);
                }
            }
            ActivityUtils.runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    // onRefresh runs before onPermissionLoaded on both the error and success
                    // paths.
                    activity.onRefresh();
                    if (info.error) {
                        activity.onPermissionLoaded(null);
                    } else {
                        // Only the first permission object is used; with none, null leads to range
                        // 3 and the single-fragment layout.
                        activity.onPermissionLoaded(vos.size() > 0 ? vos.get(0) : null);
                    }
                }
            });
        }
    }
}
