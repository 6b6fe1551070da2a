/*
 * Hosts one of two attendance settings fragments, chosen by the AttendanceMode passed in the
 * intent, and feeds it records loaded in pages of 15. On the first resume it builds the fragment
 * and syncs from the server; on later resumes in non-look modes it reads local records and
 * rebuilds the fragment. Both loaders call back on the UI thread into showAttendanceList, which
 * fills the fragment's adapter and mirrors the records into attendanceList. That list then drives
 * the reload view, the single-default-group check and the choose flow. In the choose flow,
 * chooseLocation leads to onActivityResult and then the department chooser, whose answer arrives
 * through onNewIntent.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.activity.UnWorkattendanceModifyHintActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.uin.common.GroupAttendanceModel;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.model.AttendanceRecord;
import com.garsadex.pocket.workattendance.fragment.BaseSettingFragment;
import com.garsadex.pocket.workattendance.fragment.WorkAttendanceManagerFragment;
import com.garsadex.pocket.workattendance.fragment.WorkAttendanceUseTimeFragment;
import com.garsadex.pocket.workattendance.net.RequestType;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.TwiceData;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤设置界面（考勤管理、设置考勤时间、考勤查看）
 *
 */
public class WorkAttendanceSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Picks the title bar layout and fragment in showModeFragment, and the request type in
     * syncAttendance: MANAGER_MODE maps to SYNC_MANAGER and every other value to SYNC_LOOK.
     */
    public static enum AttendanceMode {
        // 考勤管理
        MANAGER_MODE,
        // 设置考勤时间
        USE_TIME_MODE,
        // 考勤查看
        LOOK_MODE;
    }

    private TitleBar titleBar;
    /**
     * Overwritten by readIntentExtras with the "action_mode" extra, which is null when absent; a
     * null mode takes the look branch in showModeFragment and SYNC_LOOK in syncAttendance.
     */
    public AttendanceMode mode = AttendanceMode.MANAGER_MODE;
    /**
     * Forwarded to TwiceAttendActivity; replaced only by a non-empty intent extra or by the map
     * result.
     */
    public String location = "";// 位置信息
    private TextView tryLoadView;
    private LinearLayout contentContainer;
    /**
     * Stays null until showModeFragment runs; onResume treats null as the first entry.
     */
    private BaseSettingFragment currentFragment;
    private FragmentManager fragmentManager;
    /**
     * Stays -1 until a location has been chosen, which sets it to 3; handleChooseResult acts only
     * on 3.
     */
    private int chooseRequestType = -1;
    private boolean dataFetched = false;

    /**
     * Set when a sync starts and cleared only inside its callback, so calls made before the
     * callback runs return without doing anything.
     */
    private boolean syncing;
    /**
     * Handle returned by syncFromServer, kept so a newer sync or onDestroy can cancel it.
     */
    private BackgroundTask pendingRequest;

    // 是否只加载本地数据
    private boolean isLoadLocal = false;

    /**
     * Mirrors what the adapter shows: cleared on a fresh load and appended on load-more.
     */
    private ArrayList<AttendanceRecord> attendanceList = new ArrayList<AttendanceRecord>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workattendance_setting);
        readIntentExtras();
        initViews();
        // A local-only launch shows no loading dialog because no network sync follows.
        if (!isLoadLocal) {
            showLoading(R.string.load_data);
        }
    }

    /**
     * onNewIntent() is Activity’s lifecycle function which is not called when a
     * new instance is created but rather
     * when intent is passed to an already created instance. In other words, if
     * you start an activity by calling startActivity()
     * and pass an intent to it, instance of this class will be created and
     * onCreate() and onStart() functions will be called.
     * Do the same again with a new intent for the same class and onNewIntent()
     * function will be called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any intent delivered to the running instance is read for "has_choose_type".
        handleChooseResult(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the in-flight sync, then clears the static caches of both fragment types.
        cancelPendingRequest();
        WorkAttendanceManagerFragment.clearCache();
        WorkAttendanceUseTimeFragment.clearCache();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * if the activity is resumed, then should refresh the list
     */
    @Override
    protected void onResume() {
        super.onResume();
        // First entry: build the fragment, then fetch the first page from the server at offset 0.
        // Later resumes, or a local-only launch, in a non-look mode reset isLoadLocal, load local
        // records and rebuild the fragment. A look-mode resume with an existing fragment does
        // nothing.
        if (currentFragment == null && !isLoadLocal) {
            showModeFragment();
            syncAttendance(0L, false);
            AppLogger.debug("WorkAttendanceSettingActivity", "第一次进来刷网络");
        } else if (mode != AttendanceMode.LOOK_MODE) {
            AppLogger.debug("WorkAttendanceSettingActivity", "非第一次进来刷本地 isLoadLocal:" + isLoadLocal);
            isLoadLocal = false;
            loadLocalRecords();
            showModeFragment();
        }
    }

    /**
     * set up the title bar and create the fragment of the current mode
     */
    private void showModeFragment() {
        if (mode == AttendanceMode.MANAGER_MODE) {
            // 考勤管理
            titleBar.setLeft2State(0);
            titleBar.setLeftState(1);
            titleBar.setCenterTextResource(R.string.manager_attendance);
            currentFragment = WorkAttendanceManagerFragment.newInstance(false);
        } else if (mode == AttendanceMode.USE_TIME_MODE) {
            // 设置考勤时间
            titleBar.setLeft2State(1);
            titleBar.setLeftState(0);
            titleBar.setCenterTextResource(R.string.set_attendance_time);
            currentFragment = WorkAttendanceUseTimeFragment.newInstance();
        } else {
            // 考勤查看/考勤总览
            titleBar.setLeft2State(0);
            titleBar.setLeftState(1);
            titleBar.setCenterTextResource(R.string.attendance_all);
            // 没有考勤管理权限时
            if (!PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_WORKATD)) {
                titleBar.setRightState(0);
            }
            View v = titleBar.getRightView(0);
            if (v != null && v instanceof TextView) {
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }
            // The true flag builds the manager fragment in look mode; updateLoadState reads this
            // as lookMode.
            currentFragment = WorkAttendanceManagerFragment.newInstance(true);
        }
        commitFragment();
    }

    /**
     * after fragment is created, should commit it in order to use correctly
     */
    private void commitFragment() {
        try {
            // Every call adds a back stack entry named after the fragment class. onBackPressed
            // finishes instead of popping these entries.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frg_container, currentFragment);
            fragmentTransaction.addToBackStack(currentFragment.getClass().getSimpleName());
            FragmentUtils.commit(fragmentTransaction);
        } catch (Exception e) {
            // Any failure during the transaction is printed and swallowed, leaving the previous
            // fragment shown.
            e.printStackTrace();
        }
    }

    /**
     * load the local data
     */
    public void loadLocalRecords() {

        Callback callback = new Callback() {

            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                // The result is applied only if the activity is still alive and the delivery has
                // no error and a non-null list. The records then replace the current list
                // (isLoadMore false), and the single-default-group check runs again.
                runOnUiThread(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        if (info == null || info.error || info.dataList == null) {
                            return;
                        }
                        ArrayList<AttendanceRecord> tem = (ArrayList<AttendanceRecord>) info.dataList;
                        showAttendanceList(true, tem, false);
                        isSingleDefaultGroup();

                    }
                });
            }
        };
        // Reads 15 records from offset 0, the same page size that showAttendanceList uses to
        // decide whether more can be loaded.
        AttendanceDataLoader.queryLocal(0L, 15, callback);
    }

    /**
     * data is loaded by the network, should show it on ui
     * 
     * @param offset
     */
    public void syncAttendance(long offset, final boolean isLoadMore) {

        if (syncing) {
            return;
        }
        syncing = true;
        // Drops any earlier request and hides the reload view before the new request starts.
        cancelPendingRequest();
        tryLoadView.setVisibility(View.GONE);
        Callback callback = new Callback() {

            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                ActivityUtils.runOnUiThread(WorkAttendanceSettingActivity.this, new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        onRefresh();
                        // The guard is released on every delivery, whether it succeeded or failed.
                        syncing = false;
                        // When info is null there is no error code to resolve, so the toast is
                        // skipped and only the list visibility is updated.
                        if (info == null || info.error) {
                            if (info != null) {
                                Toast.makeText(WorkAttendanceSettingActivity.this, new ErrorMessages().resolveErrorString(
                                    WorkAttendanceSettingActivity.this, info.errorCode), Toast.LENGTH_SHORT)
                                    .show();
                            }
                            // On failure, the list stays if records are already held; otherwise
                            // the reload view is shown.
                            updateListVisibility();
                        } else {
                            tryLoadView.setVisibility(View.GONE);
                            if (info.dataList != null) {
                                ArrayList<AttendanceRecord> tem = (ArrayList<AttendanceRecord>) info.dataList;
                                // A success without a list leaves the current records untouched.
                                showAttendanceList(true, tem, isLoadMore);
                            }
                        }
                        // Runs after both success and failure so the right2 state follows
                        // attendanceList.
                        isSingleDefaultGroup();
                    }
                });
            }
        };

        RequestType rType = null;
        if (mode == AttendanceMode.MANAGER_MODE) {
            rType = RequestType.SYNC_MANAGER;
        } else {
            rType = RequestType.SYNC_LOOK;
        }

        // The offset comes from the caller: 0 for a refresh, or the next position for load-more.
        pendingRequest =
                AttendanceDataLoader.syncFromServer(offset, 15, rType, callback);
    }

    /**
     * read the data from intent
     * 
     */
    private void readIntentExtras() {
        String loc = getIntent().getStringExtra("location");
        if (!TextUtils.isEmpty(loc)) {
            location = loc;
        }
        // getSerializableExtra returns null when the extra is missing, so the mode can be null
        // from here on.
        mode = (AttendanceMode) getIntent().getSerializableExtra("action_mode");
        isLoadLocal = getIntent().getBooleanExtra("is_load_local", false);
    }

    /**
     * after a failed load, show the list if there is data, otherwise show the reload view
     */
    private void updateListVisibility() {
        // Continues unless the fragment type disagrees with the mode in one of two ways. A
        // use-time fragment outside USE_TIME_MODE is skipped. A manager fragment in USE_TIME_MODE
        // is skipped. For example, MANAGER_MODE with the manager fragment goes on to update the
        // list.
        if (mode == AttendanceMode.USE_TIME_MODE
            || !(currentFragment instanceof WorkAttendanceUseTimeFragment)) {
            if (mode == AttendanceMode.USE_TIME_MODE
                && currentFragment instanceof WorkAttendanceManagerFragment) {

            } else {
                // 考勤管理（PullToRefreshListView）
                if (CollectionUtils.isNotEmpty(attendanceList)) {
                    contentContainer.setVisibility(View.VISIBLE);
                    currentFragment.pullListView.onPullUpRefreshComplete();
                    currentFragment.pullListView.onPullDownRefreshComplete();
                    updateLoadState(true);
                } else {
                    // Re-enables the reload view, which onClick disabled while the retry was
                    // running.
                    tryLoadView.setEnabled(true);
                    tryLoadView.setVisibility(View.VISIBLE);
                    contentContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * enable or disable loading more items on scroll
     *
     * @param canLoad
     */
    private void updateLoadState(boolean canLoad) {
        // In every branch, a true value enables scroll loading and disables pull-up loading, and a
        // false value disables both; the lookMode checks lead to the same calls.
        if (canLoad) {
            if (currentFragment instanceof WorkAttendanceManagerFragment) {
                if (((WorkAttendanceManagerFragment) currentFragment).lookMode) {
                    currentFragment.pullListView.setScrollLoadEnabled(true);
                } else {
                    currentFragment.pullListView.setScrollLoadEnabled(true);
                }
            } else {
                currentFragment.pullListView.setScrollLoadEnabled(true);
            }
            currentFragment.pullListView.setPullLoadEnabled(false);
        } else {
            if (currentFragment instanceof WorkAttendanceManagerFragment) {
                if (((WorkAttendanceManagerFragment) currentFragment).lookMode) {
                    currentFragment.pullListView.setPullLoadEnabled(false);
                    currentFragment.pullListView.setScrollLoadEnabled(false);
                } else {
                    currentFragment.pullListView.setPullLoadEnabled(false);
                    currentFragment.pullListView.setScrollLoadEnabled(false);
                }
            } else {
                currentFragment.pullListView.setPullLoadEnabled(false);
                currentFragment.pullListView.setScrollLoadEnabled(false);
            }
        }
    }

    /**
     * show the change of  attendance list, should refresh the fragment, show it on ui
     * and control load status
     * 
     * @param isSuccessful
     * @param tem
     * @param isLoadMore
     */
    private void showAttendanceList(final boolean isSuccessful, final ArrayList<AttendanceRecord> tem,
                                    final boolean isLoadMore) {

        // Uses the same mode and fragment filter as updateListVisibility, so a delivery that
        // arrives after a mode switch is ignored.
        if (mode == AttendanceMode.USE_TIME_MODE
            || !(currentFragment instanceof WorkAttendanceUseTimeFragment)) {
            if (mode == AttendanceMode.USE_TIME_MODE
                && currentFragment instanceof WorkAttendanceManagerFragment) {

            } else {
                // 考勤管理，初始化
                if (currentFragment != null && currentFragment.adapter != null && tem != null) {
                    contentContainer.setVisibility(View.VISIBLE);
                    currentFragment.pullListView.onPullUpRefreshComplete();
                    currentFragment.pullListView.onPullDownRefreshComplete();
                    AppLogger.debug("WorkAttendanceSettingActivity", "tem.size=" + tem.size());
                    // A page shorter than 15 is the last one. For example, 14 records disable
                    // further loading, while 15 keep scroll loading on.
                    if (tem.size() < 15) {
                        updateLoadState(false);
                    } else {
                        updateLoadState(true);
                    }

                    if (mode == AttendanceMode.USE_TIME_MODE) {
                        // In use-time mode the adapter is the use-time fragment's own adapter
                        // type.
                        WorkAttendanceUseTimeFragment.AttendanceAdapter adapter =
                                (WorkAttendanceUseTimeFragment.AttendanceAdapter) currentFragment.adapter;
                        if (isLoadMore) {
                            adapter.addData(tem);
                        } else {
                            adapter.setData(tem);
                            // The clear is paired with the addAll below, so after a fresh load
                            // attendanceList holds exactly this page.
                            attendanceList.clear();
                        }
                    } else {
                        WorkAttendanceManagerFragment.AttendanceAdapter adapter =
                                (WorkAttendanceManagerFragment.AttendanceAdapter) currentFragment.adapter;
                        if (isLoadMore) {
                            adapter.addData(tem);
                        } else {
                            adapter.setData(tem);
                            // Detaching and reattaching the adapter makes the ListView rebuild its
                            // rows from the new data.
                            currentFragment.listView.setAdapter(null);
                            currentFragment.listView.setAdapter(adapter);
                            attendanceList.clear();
                        }
                    }

                    // Load-more appends the page, so attendanceList keeps the full list shown.
                    attendanceList.addAll(tem);
                    // 只新增一条且列表超过一页时，滚动到最后一条
                    if (tem.size() == 1 && attendanceList.size() > 15) {
                        currentFragment.pullListView.getRefreshableView().setSelection(attendanceList.size() - 1);
                    }
                } else {
                    AppLogger.debug("WorkAttendanceSettingActivity", "fragment is null");
                }
            }
        }
    }

    /**
     * initialize the views of ui, should control title and others
     */
    private void initViews() {
        // Click listeners point back to this activity, so the title bar buttons reach onClick.
        titleBar = TitleBar.create(this, this, this, this, R.string.manager_attendance, this,
            ImageButton.class, R.drawable.new_back_btn,
            TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
            TextView.class, R.string.want_more);

        tryLoadView = (TextView) findViewById(R.id.try_load);
        contentContainer = (LinearLayout) findViewById(R.id.container);

        // The right2 button starts with state 0.
        titleBar.setRight2State(0);

        // 点击重新加载
        tryLoadView.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();

        // Clearing here as well makes a new instance start without cached data from an earlier
        // one.
        WorkAttendanceManagerFragment.clearCache();
        WorkAttendanceUseTimeFragment.clearCache();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;

            case R.id.view_title_left2:
                // Starts a fresh instance in manager mode with is_load_local set. It therefore
                // skips the loading dialog and the network sync, and loads local records in its
                // first onResume.
                Intent intent = new Intent(this, WorkAttendanceSettingActivity.class);
                intent.putExtra("action_mode", AttendanceMode.MANAGER_MODE);
                intent.putExtra("is_load_local", true);
                startActivity(intent);
                finish();
                break;

            case R.id.view_title_right:
                openUnmodifyHint();
                break;
            case R.id.try_load:
                // Disabled to block repeated taps; updateListVisibility enables it again if this
                // sync fails with no records.
                tryLoadView.setEnabled(false);
                showLoading(R.string.load_data);
                syncAttendance(0L, false);
                break;
            default:
                break;

        }
    }

    // 选择位置的请求码
    private static final int REQUEST_CHOOSE_LOCATION = 2;

    /**
     * choose location
     */
    public void chooseLocation() {
        // Uses request code 2, so the chosen location arrives in onActivityResult.
        AppRouter.MiscIntents.startMapProcessUse(this, true, REQUEST_CHOOSE_LOCATION,
            getString(R.string.workattendance_map_title));
    }

    /**
     * handle the result of choosing departments
     * 
     * @param data
     */
    public void handleChooseResult(Intent data) {
        // Acts only when the intent carries has_choose_type 1 (the default is 0) and a location
        // was chosen first. With records on hand, it switches to use-time mode; with none, it
        // opens TwiceAttendActivity with the location.
        int type = data.getIntExtra("has_choose_type", 0);
        if (type == 1 && chooseRequestType == 3) {
            if (!(attendanceList == null || attendanceList.size() <= 0)) {
                mode = AttendanceMode.USE_TIME_MODE;
                showModeFragment();
                if (currentFragment != null && currentFragment instanceof WorkAttendanceUseTimeFragment) {
                    WorkAttendanceUseTimeFragment.AttendanceAdapter adapter =
                            (WorkAttendanceUseTimeFragment.AttendanceAdapter) currentFragment.adapter;
                    // If the new fragment has no adapter yet, the records are passed to the
                    // fragment itself instead.
                    if (adapter != null) {
                        adapter.setData(attendanceList);
                    } else {
                        currentFragment.setData(attendanceList);
                    }
                }
                // Returning here skips the TwiceAttendActivity launch, which is used only when no
                // records are held.
                return;
            }
            Intent intent2 = new Intent();
            intent2.putExtra("location", location);
            intent2.setClass(this, TwiceAttendActivity.class);
            startActivity(intent2);
        }
    }

    /**
     * if resultCode is ok, should handle and show the result on ui
     * 
     * @param requestCode
     * @param resultCode
     * 
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CHOOSE_LOCATION:
                location = data.getStringExtra("location");
                // An empty location only shows a toast; chooseRequestType is left unchanged, so a
                // later choose result is still ignored.
                if (TextUtils.isEmpty(location)) {
                    Toast.makeText(WorkAttendanceSettingActivity.this, R.string.location_error, Toast.LENGTH_SHORT).show();
                } else {
                    // Marks the location step as done so handleChooseResult will accept the
                    // chooser's answer.
                    chooseRequestType = 3;
                    ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
                    // Resets the application-wide all-members-chosen flag before the chooser
                    // opens.
                    MoaApplication.getInstance2().setAllMembersChosen(false);
                    GroupAttendanceModel model = new GroupAttendanceModel();

                    builder.setSingleChoice(false)
                        .setChooseType(ChooserType.TYPE_CHOOSE_WORKATTENDANCE)
                        .setActivity(this)
                        .setMode(9)
                        .setExtraData(getString(R.string.all_choosed))
                        .setWaEntity(model)
                        .setTitle(getString(R.string.choose_workattendance_dept));

                    Intent intent = new Intent(this, CommonChooseActivity.class);
                    // 下一个界面的启动参数
                    intent.putExtra("choose_param", builder.build());
                    intent.putExtra("animType", false);
                    // Started without a request code, so the chooser's outcome does not come
                    // through onActivityResult; handleChooseResult reads has_choose_type from the
                    // intent delivered to onNewIntent.
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    // 打开不考勤提示
    private void openUnmodifyHint() {
        // The hint screen gets its title, content and button text as string extras.
        Intent intent = new Intent(this, UnWorkattendanceModifyHintActivity.class);
        intent.putExtra("key_title",
            getString(R.string.apply_no_workattendance_look_record_title));
        intent.putExtra("key_content", getString(R.string.cur_look));
        intent.putExtra("key_btn",
            getString(R.string.apply_no_workattendance_look_record_btn));
        startActivity(intent);
    }

    /**
     * 根据当前时间查找出合适的考勤时间
     * 
     * @param dateList
     * @return
     */
    public TwiceData findFirstValidData(ArrayList<TwiceData> dateList) {
        // A null or empty list returns null.
        if (dateList == null || dateList.size() == 0) {
            return null;
        }
        TwiceData rec;
        // Returns the first entry that is non-null and not expired according to
        // AttendanceUtils.isExpired.
        for (TwiceData date : dateList) {
            if (date == null) {
                continue;
            }
            if (AttendanceUtils.isExpired(date.time))
                continue;
            rec = date;
            return rec;
        }
        // 都不符合时返回第一条
        return dateList.get(0);
    }

    /**
     * 判断是否只有一个默认考勤组
     * 
     * @return
     */
    public boolean isSingleDefaultGroup() {
        // True only for exactly one record holding exactly one non-null group whose serverId is 1;
        // then right2 is set to state 0. Callers here ignore the return value.
        if (attendanceList == null || attendanceList.size() != 1) {
            return false;
        }
        AttendanceRecord rec = attendanceList.get(0);
        List<Group> groups = rec.groups;
        if (groups == null || groups.size() != 1 || groups.get(0) == null || groups.get(0).serverId != 1) {
            return false;
        }
        titleBar.setRight2State(0);
        return true;
    }

    /**
     * cancel data refresh task
     */
    private void cancelPendingRequest() {
        // Cancels only a live, uncancelled task; the field is cleared only in that case.
        if (!(pendingRequest == null || pendingRequest.isCancelled())) {
            pendingRequest.cancel(true);
            pendingRequest = null;
        }
    }

    @Override
    public void onBackPressed() {
        // 设置时间界面屏蔽返回键
        if (currentFragment instanceof WorkAttendanceUseTimeFragment) {

        } else {
            finish();
        }
    }

}
