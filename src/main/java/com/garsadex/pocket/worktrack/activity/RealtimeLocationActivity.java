/*
 * Shows three tabs of real-time location lists (online, lost connection, no position needed), each
 * backed by a pager fragment that refreshes when its tab is selected. Selecting a tab moves the
 * pager, and swiping the pager moves the tab selection. updateTabCounts rewrites the tab labels
 * with counts from its callers, and showLoading gives callers a progress dialog. When the intent
 * names a source class, the activity rechecks track permission on each start and returns to the
 * main list on back instead of just closing.
 */
package com.garsadex.pocket.worktrack.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.TabBar;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.fragment.OnlineFragment;
import com.garsadex.pocket.worktrack.fragment.Refreshable;
import com.garsadex.pocket.worktrack.fragment.WorkTrackLostConnectFragment;
import com.garsadex.pocket.worktrack.fragment.WorkTrackNoNeedLocateFragment;
import com.garsadex.pocket.worktrack.pojo.WtPermit;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;
import com.garsadex.pocket.worktrack.vo.WtUserRealTimeVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时位置Activity
 */
public class RealtimeLocationActivity extends BaseActivity implements TabBar.TabSelectListener {

    /**
     * Fragments by page index, matching the tab index; entries are replaced with the instances the
     * pager actually attaches.
     */
    private List<Fragment> fragments;
    private List<String> titles;

    private TabBar tabBar;
    private ViewPager viewPager;

    private Handler handler = new Handler();

    /**
     * Source class read from the intent extra "extra_form_activity"; when non-null it turns on the
     * permission recheck in onStart and the return-to-list navigation.
     */
    private Class targetClass = null;

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.search_black_icon};
    }

    @Override
    public String getTitleText() {
        return getString(R.string.work_track_realtime_location);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {

        targetClass = (Class) intent.getSerializableExtra("extra_form_activity");

        return super.parseIntentExtras(intent);
    }

    /**
     * 提示无权限，确认后关闭页面
     */
    private void showNoPermissionDialog() {
        // Single-button dialog that cannot be cancelled, so the OK button is the only way out, and
        // it always finishes the activity.
        final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.AlertButtonStyle.ONE);
        dialog.setPositiveText(getString(R.string.ok));
        dialog.setMessage(getString(R.string.no_permission_cloud));
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                finish();
            }
        };
        dialog.setPositiveListener(listener);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, so coming back to this screen repeats the check.
        if (targetClass != null) {
            // 从其他页面跳转进入时重新获取轨迹权限，无权限则提示
            new BackgroundTask2<Void, Void, Callback.CallbackInfo<WtPermit>>() {
                @Override
                protected Callback.CallbackInfo<WtPermit> doInBackground(Void... args) {
                    Callback.CallbackInfo<WtPermit> callback = null;
                    try {
                        // Any exception is swallowed here and leaves callback null, which
                        // onPostExecute treats the same as no permission.
                        callback = WorkTrackApi.refreshPermit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return callback;
                }

                @Override
                protected void onPostExecute(Callback.CallbackInfo<WtPermit> result) {
                    super.onPostExecute(result);

                    if (result != null) {
                        WtPermit permit = result.data;

                        // The screen is blocked only when both lookup and permit are 0; either one
                        // being nonzero keeps it open.
                        if (permit.lookup == 0 && permit.permit == 0) {
                            showNoPermissionDialog();
                        }
                    } else {
                        showNoPermissionDialog();
                    }

                }
            }.execute();
        }
    }

    @Override
    protected void onLeftButtonClick() {

        // Without a source class, the screen simply closes back to whatever launched it.
        if (targetClass == null) {
            finish();
        } else {
            // CLEAR_TOP with SINGLE_TOP brings an existing list activity in the task to the front
            // and closes anything above it, rather than stacking a new copy.
            Intent intent = new Intent(this, WorkTrackMainListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            finish();
        }

    }

    @Override
    public void onBackPressed() {

        // The back key follows the same path as the title bar's left button.
        onLeftButtonClick();

    }

    @Override
    protected void onRightButtonClick() {
        WorkTrackNavigator.openSearch(this);
    }

    /** 取数据时的进度框，fragment 在结果回来后调用 hideLoading */
    public void showLoading(String message) {
        // Passes an empty title, so only the message is shown.
        showProgressDialog("", message);
    }

    public void showLoadingRes(int resId) {
        showLoading(getString(resId));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_realtime_location;
    }

    @Override
    public void onResume2() {
        super.onResume2();

        tabBar = (TabBar) getLayoutInflater().inflate(R.layout.view_tab_bar, getContentLayout(), false);
        // Each label starts with a count of "0" until updateTabCounts replaces it.
        tabBar.addTab(getString(R.string.work_track_realtime_online, "0"));
        tabBar.addTab(getString(R.string.work_track_realtime_lost, "0"));
        tabBar.addTab(getString(R.string.work_track_realtime_no_position, "0"));
        tabBar.setOnTabSelectChangedListener(this);
        addViewOnFrame(tabBar, (FrameLayout.LayoutParams) null);

        // init viewPager
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        fragments = new ArrayList<Fragment>();
        fragments.add(new OnlineFragment());
        fragments.add(new WorkTrackLostConnectFragment());
        fragments.add(new WorkTrackNoNeedLocateFragment());

        titles = new ArrayList<String>();
        titles.add("OnlineFragment");
        titles.add("WorkTrackLostConnectFragment");
        titles.add("WorkTrackNoNeedLocateFragment");

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The super call returns a fragment the fragment manager already holds when there
                // is one, for example after state restore. Storing it back keeps fragments
                // pointing at the instance on screen, so refresh reaches the right one.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the user swipes between pages.
                tabBar.setSelectedTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();

        titleBar.setLoaded(true);

        // Opens on the first tab once loading has finished.
        tabBar.setSelectedTab(0);
    }

    @Override
    public void onTabSelected(final int position, boolean isSelected) {
        if (isSelected) {
            // Passing false switches pages without the scroll animation.
            viewPager.setCurrentItem(position, false);

            onRefresh();
            // Posting defers the refresh to a later main-thread message, after the page switch.
            // Every fragment in the list must implement Refreshable or the cast fails.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ((Refreshable) fragments.get(position)).refresh();
                }
            });
        }
    }

    public void updateTabCounts(final WtUserRealTimeVo.TopCount count) {
        // A null field leaves its tab label unchanged. For example, onlineCount 12 rebuilds tab
        // 0's label from the online string formatted with "12".
        if (count != null) {
            if (count.onlineCount != null)
                tabBar.setTabText(0, getString(R.string.work_track_realtime_online, count.onlineCount + ""));
            if (count.lostCount != null)
                tabBar.setTabText(1, getString(R.string.work_track_realtime_lost, count.lostCount + ""));
            if (count.noPositionCount != null)
                tabBar.setTabText(2, getString(R.string.work_track_realtime_no_position, count.noPositionCount + ""));
        }
    }
}
