/*
 * Shows the user's own work-track lines under a status header, and decides from a permit fetched
 * in the background what the screen may show. Loading starts in onBeforeLoad with permit tasks,
 * whose results return through runCustomTask and dispatchResult. A granted permit leads on to
 * admin settings, then ordinary settings, then the location-permission check, and together these
 * drive the header through refreshState. List pages come first from local storage and then from
 * the network, paged by nextPageParam. EventBus change events patch the cached settings and redraw
 * the header, and a blocking dialog closes the screen when the permit allows nothing.
 */
package com.garsadex.pocket.worktrack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CancelableResult;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.location.LocationHelper;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateLocalAndNetActivity;
import com.garsadex.pocket.uin.widget.NoDataAndCreateView;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.event.WtDataChangeEvent;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.pojo.WtPermit;
import com.garsadex.pocket.worktrack.pojo.WtSettingAdmin;
import com.garsadex.pocket.worktrack.pojo.WtSettingOrdinary;
import com.garsadex.pocket.worktrack.sync.RealTimeDataRepository;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;
import com.garsadex.pocket.worktrack.util.WorkTrackViewUtils;
import com.garsadex.pocket.worktrack.util.WtSettingUtils;
import com.garsadex.pocket.worktrack.vo.WtTrackLineVo;
import com.garsadex.pocket.worktrack.wedgit.WorkTrackMainStateView;
import com.garsadex.procuratorate.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public
class WorkTrackMainListActivity extends BaseListTemplateLocalAndNetActivity<WtTrackLineVo> {
    private static final String TAG = "WorkTrackMainListActivity";
    /**
     * Root view of stateView, added as a list header in initStateView; it is shown or hidden as a
     * whole, while stateView toggles the parts inside it.
     */
    private android.view.View stateLayout;
    private WorkTrackMainStateView stateView;
    /**
     * Ordinary settings from the last successful 203/206 task; refreshState and the event handlers
     * read it, and the header stays hidden while it is null.
     */
    private WtSettingOrdinary settings;
    private LocationHelper locationHelper;

    /**
     * Network paging cursor: 0 asks for the first page, each network load stores the returned next
     * value here, and onPullDownRefresh resets it.
     */
    private Long nextPageParam = 0L;
    /**
     * Last permit delivered to handlePermitResult; applyAdmin reads needLocation from it without a
     * null check, and tasks 207/202 are only started after it has been set.
     */
    private WtPermit permit;

    private int permissionState = 0;//0为关闭  1为开启
    /**
     * True from a pull-down until the permit/settings chain ends. While it is true, settings are
     * fetched with task 206 instead of 203 and the permit dialog check runs, and a permit error
     * leaves the progress view untouched.
     */
    private boolean firstLoad = false;

    /**
     * Created only once by showNoPermissionDialog, so the dialog appears at most once per activity
     * instance.
     */
    private MoaAlertDialog permissionDialog = null;

    /**
     * Registers for WtDataChangeEvent before any load, and onDestroy unregisters. The location
     * helper is prepared here because checkPermissionCache and checkPermission use it once
     * settings arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        WorkTrackApi.initialize();
        locationHelper = new LocationHelper(GarsadexLocationClient.getInstance(this));
        locationHelper.prepare();
    }

    /**
     * A new intent re-runs the permit chain from task 204 without resetting the paging cursor.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadPermit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除监听
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected String getLoggingTag() {
        return TAG;
    }
    @Override
    protected Intent parseIntentExtras(Intent intent) {
        return super.parseIntentExtras(intent);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.work_track_manager_title };
    }

    @Override
    public String getTitleText() {
        return getString(R.string.work_track);
    }

    /**
     * The right button opens the manager screen, and the centre title gets a listener that does
     * nothing.
     */
    @Override
    public void onTitleShown() {
        super.onTitleShown();
        titleBar.setRightButtonVisibility(View.VISIBLE);
        titleBar.getCenterTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onRightButtonClick() {
        openManager();
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    /**
     * stateView and stateLayout are assigned only in initStateView, so they stay null until this
     * callback; every handler that touches them assumes it has already run.
     */
    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        initStateView();
    }


    /**
     * Besides the title buttons, the retry text restarts loading through retryLoad.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                onLeftButtonClick();
                break;

            case R.id.view_title_right:
                onRightButtonClick();
                break;
            case R.id.tv_touch_to_retry:
                retryLoad();
                break;
        }
    }


    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }


    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    /**
     * Each list load starts two permit tasks. Task 204 feeds handlePermitResult and the rest of
     * the chain, while task 208 (refreshPermit) only feeds the no-permission dialog check.
     */
    @Override
    protected void onBeforeLoad() {
        super.onBeforeLoad();
        loadPermit();
        requestPermit(true);
    }

    // 204/205/208: 权限; 202/207: 管理员配置; 203/206: 普通配置
    @Override
    protected Object runCustomTask(int taskTag, int key, Object[] params) {
        switch (taskTag) {
            case 204:
                return WorkTrackApi.loadPermit();
            case 203:
                return WorkTrackApi.getSettingOrdinary(false);
            case 202:
                return WorkTrackApi.getSettingAdmin(false);
            case 205:
            case 208:
                return WorkTrackApi.refreshPermit();
            case 207:
                return WorkTrackApi.getLocalSettingAdmin(false);
            case 206:
                return WorkTrackApi.refreshSettingOrdinary();
        }
        return null;
    }


    @Override
    protected void onCustomTaskResult(int taskTag, int key, Object result) {
        super.onCustomTaskResult(taskTag, key, result);
        dispatchResult(taskTag, result);
    }


    /**
     * Routes each task result to its handler and drops results that arrive once the screen is
     * finishing, so no view or dialog is touched then. Example: tag 207 goes to handleAdminResult
     * with tag 207, which falls back to the network on failure.
     */
    private void dispatchResult(int tag, Object result) {
        if (isActivityDestroyed() || isFinishing()) {
            return;
        }
        switch (tag) {
            case 202:
            case 207:
                handleAdminResult(result, tag);
                break;
            case 203:
            case 206:
                handleSettingOrdinaryResult(result);
                break;
            case 204:
            case 205:
                handlePermitResult(result);
                break;
            case 208:
                handlePermitSuccess(result);
                break;
        }
    }

    /**
     * Reads up to 15 locally stored lines after the given item. For tag 0, non-empty local data is
     * posted at once so cached lines appear early. The fourth TaskResult argument is false here,
     * whereas the network results below pass true.
     */
    @Override
    protected BaseListTemplateLocalAndNetActivity<WtTrackLineVo>.TaskResult newPageResult(int tag,
                                                                                          @Nullable Object nextPageId, BackgroundTask2 task) {
        CancelableResult result = RealTimeDataRepository.loadLocalLines((WtTrackLineVo) nextPageId, 15);
        if (CollectionUtils.isNotEmpty(result.data)) {
            onRefresh();
        }
        TaskResult taskResult = new TaskResult(result.error, result.errorCode, result.data, false);
        if (tag == 0 && CollectionUtils.isNotEmpty(result.data)) {
            task.postResult(taskResult);
        }
        return taskResult;
    }

    @Override
    protected BaseListTemplateLocalAndNetActivity<WtTrackLineVo>.TaskResult newPageResultWith(int tag,
                                                                                               @Nullable Object nextPageId, BackgroundTask2 task,
                                                                                               BaseListTemplateLocalAndNetActivity<WtTrackLineVo>.TaskResult rs) {
        // 用上次返回的 nextPageParam 请求下一页
        AppLogger.info(TAG, "buildRspUseTemplateNet nextPageParam = " + nextPageParam + " tag = " + tag + " nextPageId = " + nextPageId);
        // The local list from rs is passed along with the cursor, and the returned cursor is
        // stored even when the call fails.
        CancelableResult result = RealTimeDataRepository.loadNetLines(nextPageParam,
                15, rs.dataList);
        nextPageParam = result.nextParam;
        TaskResult taskResult = null;
        // On a network error with local lines present, the local page is posted instead, null is
        // returned and the header's track title is hidden. With no local lines, the error result
        // itself is posted.
        if (result.error) {
            if (CollectionUtils.isNotEmpty(rs.dataList)) {
                task.postResult(rs);
                if (CollectionUtils.isNotEmpty(rs.dataList)) {
                    updateStateView(false, tag);
                } else {
                    updateStateView(true, tag);
                }
            } else {
                taskResult = new TaskResult(result.error, result.errorCode, result.data, true);
                task.postResult(taskResult);
            }
        } else {
            // A successful page is posted even when empty. An empty page calls
            // updateStateView(true), which shows the header and its track title, and a non-empty
            // one hides the title.
            taskResult = new TaskResult(false, result.errorCode, result.data, true);
            task.postResult(taskResult);
            if (CollectionUtils.isNotEmpty(result.data)) {
                updateStateView(false, tag);
            } else {
                updateStateView(true, tag);
            }
        }
        return taskResult;
    }

    /**
     * Ignores the given item and returns the last loaded item, or null for an empty list;
     * newPageResult casts the paging id it receives to WtTrackLineVo.
     */
    @Override
    protected Object getItemKey(@NonNull WtTrackLineVo item) {
        return getCount2() >= 1 ? getItem2(getCount2() - 1) : null;
    }

    @Override
    protected String getEmptyListText() {
        return getString(R.string.work_track_no_work_track);
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent,
                                   LayoutInflater inflater) {
        return WorkTrackViewUtils.WorkTrackDetailListController.getView(this, getDataList(), position, convertView, parent, inflater, imageCache, 2);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        super.onItemClick(adapterView, view, position, id);
        canLoad(position);
    }

    /**
     * Pull-down starts over: the cursor returns to 0, firstLoad marks the chain as user-started,
     * and the permit is refetched through task 205, whose result runs the full chain.
     */
    @Override
    protected void onPullDownRefresh() {
        nextPageParam = 0L;
        firstLoad = true;
        requestPermit(false);
    }

    private void loadPermit()   {
        executeTask(204, 0);
    }

    /**
     * true picks 208, which only checks the dialog; false picks 205, which runs the full permit
     * chain.
     */
    private void requestPermit( boolean local) {
        executeTask(local ? 208 : 205, 0);
    }

    /**
     * Clears any error view before asking the network for admin settings (task 202).
     */
    private void requestSettings() {
        showError("");
        executeTask(202, 0);
    }

    /**
     * Task 207 reads admin settings locally, and handleAdminResult and applyAdmin fall back to 202
     * when that fails or yields null.
     */
    private void requestPermitCheck() {
        executeTask(207, 0);
    }

    /**
     * true runs 206 (refreshSettingOrdinary) and false runs 203 (getSettingOrdinary(false));
     * callers pass firstLoad, so a pull-down takes 206.
     */
    private void requestWorkTrackLine( boolean local) {
        executeTask(local ? 206 : 203, 0);
    }

    /**
     * Tag 65280 has no case in runCustomTask or dispatchResult of this class.
     */
    private void requestDataOnly() {
        executeTask(65280, 0);
    }

    /**
     * A failed or null permit ends the chain by stopping the pull-down and clearing firstLoad; on
     * error the progress view comes back only when no pull-down is running. A non-null permit
     * hides progress and moves on to applyPermit.
     */
    private void handlePermitResult(Object result) {
        if (result != null) {
            Callback.CallbackInfo<WtPermit> info = (Callback.CallbackInfo<WtPermit>) result;
            if (info.error) {
                showCenterToast(getLocalizedString(info.errorCode));
                if (!firstLoad)
                    setProgressVisible(true);
                completePullDown();
                firstLoad = false;
                AppLogger.info(TAG, "WtPermit:error:错误码为-->" + info.errorCode);

            } else {
                permit = info.data;
                if (permit != null) {
                    AppLogger.info(TAG, "mWtPermit:success" + permit.toString());
                    setProgressVisible(false);
                    applyPermit();
                } else {
                    AppLogger.info(TAG, "mWtPermit:success:WtPermit = null");
                    setProgressVisible(true);
                    completePullDown();
                    firstLoad = false;
                }
            }
        }
    }

    /**
     * Used for tag 208 only: a successful permit goes straight to the dialog check, without being
     * stored in permit and without touching the list.
     */
    private void handlePermitSuccess(Object result){
        if (result != null) {
            Callback.CallbackInfo<WtPermit> info = (Callback.CallbackInfo<WtPermit>) result;
            if(!info.error){
                checkPermitDialog(info.data);
            }
        }
    }

    /**
     * A permit value of 1 leads to the admin-settings branch (207, then 202 if needed), and any
     * other value goes to applyPermitState.
     */
    private void applyPermit() {
        if (permit != null) {
            if (permit.permit == 1) {
                requestPermitCheck();
            } else {
                applyPermitState();
            }
        }
    }


    /**
     * With needLocation 1, the ordinary settings and task 65280 are requested and the manager
     * entry follows lookup. Otherwise there is nothing to track: the list is cleared, the header
     * hidden and the pull-down stopped, and firstLoad is cleared only when lookup is 1.
     */
    private void applyPermitState() {
        titleBar.setRightButtonVisibility(View.VISIBLE);
        if (permit.needLocation == 1) {
            stateView.setManagerVisible(permit.lookup == 1);
            requestWorkTrackLine(firstLoad);
            requestDataOnly();
        } else {
            if (permit.lookup == 1) {
                stateView.setManagerVisible(true);
                firstLoad = false;
            } else {
                stateView.setManagerVisible(false);
            }
            stateView.setStateVisible(false);
            clearList();
            onRefresh();
            completePullDown();
        }
        // firstLoad survives the branch above after a pull-down with needLocation 1, or with
        // needLocation 0 and lookup not 1, so only those cases reach the dialog check.
        if (firstLoad) {
            checkPermitDialog(permit);
        }
    }

    private void handleAdminResult(Object result, int tag) {
        if (result != null) {
            Callback.CallbackInfo<WtSettingAdmin> info = (Callback.CallbackInfo<WtSettingAdmin>) result;
            // A failure of the network read (202) ends the chain with a toast and stops the
            // pull-down; a success hides progress and passes the settings and tag to applyAdmin.
            if (info.error) {
                // 本地读取失败时改为从网络获取
                if (tag == 207) {
                    requestSettings();
                } else {
                    showCenterToast(getLocalizedString(info.errorCode));
                    setProgressVisible(true);
                    onRefresh();
                    completePullDown();
                    firstLoad = false;
                }
            } else {
                setProgressVisible(false);
                applyAdmin(info.data, tag);
            }
        }
    }

    /**
     * Non-null admin settings re-enable pull-to-refresh, remove the no-data view and then follow
     * permit.needLocation as applyPermitState does. Null settings from the local read (207) retry
     * over the network. Null settings from the network disable pull-to-refresh and show the
     * no-data view with a settings button, hiding the header.
     */
    private void applyAdmin(WtSettingAdmin admin, int tag) {
        if (admin != null) {
            getRefreshView().setPullRefreshEnabled(true);
            showNoData(false);
            if (1 == permit.needLocation) {
                requestWorkTrackLine(firstLoad);
                requestDataOnly();
            } else {
                completePullDown();
                firstLoad = false;
                onRefresh();
                clearList();
                stateView.setStateVisible(false);
            }
        } else {
            if (tag == 207) {
                requestSettings();
            } else {
                getRefreshView().setPullRefreshEnabled(false);
                onRefresh();
                showNoData(true);
                stateLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Success stores the settings, ends the pull-down and firstLoad, and moves on to the
     * location-permission check. Failure ends the chain with a toast, and a null result only
     * triggers onRefresh.
     */
    private void handleSettingOrdinaryResult(Object result) {
        onRefresh();
        if (result != null) {
            Callback.CallbackInfo<WtSettingOrdinary> info = (Callback.CallbackInfo<WtSettingOrdinary>) result;
            if (info.error) {
                onRefresh();
                showCenterToast(getLocalizedString(info.errorCode));
                setProgressVisible(true);
                completePullDown();
                firstLoad = false;
                AppLogger.info(TAG, "WtSettingOrdinary--errorCode=" + info.errorCode);
            } else {
                settings = info.data;
                completePullDown();
                firstLoad = false;
                checkPermissionCache();
            }
        }
    }

    /**
     * A cached permission answer draws the header at once and is then re-checked quietly with
     * isFirst false. With no cached answer, the check runs with isFirst true so that its failure
     * is reported.
     */
    private void checkPermissionCache() {
        Boolean status = locationHelper.getLastPermission();
        if (status != null) {
            AppLogger.info(TAG, "checkPermissionCache--" + status);
            permissionState = status ? 1 : 0;
            refreshState();
            checkPermission(false);
        } else {
            checkPermission(true);
        }
    }

    /**
     * The answer is applied on the UI thread and ignored once the screen is finishing, and a null
     * answer counts as permission off (0). A failure is reported only when there was no cached
     * answer; otherwise the state drawn by checkPermissionCache stays.
     */
    private void checkPermission(final boolean isFirst) {
        locationHelper.checkPermission(new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                WorkTrackMainListActivity.this.runOnUiThread(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        if (isActivityDestroyed() || isFinishing()) {
                            return;
                        }
                        if (!info.error) { //获取信息成功
                            Boolean back = (Boolean) info.data;
                            if (back != null) {
                                AppLogger.info(TAG, "checkPermission--" + back + "boolean isFirst:" + isFirst);
                                permissionState = back ? 1 : 0;
                            } else {
                                permissionState = 0;
                            }
                            refreshState();
                        } else if (isFirst) {
                            onRefresh();
                            showCenterToastById(info.errorCode);
                            setProgressVisible(true);
                            AppLogger.info(TAG, "checkPermission--error" + info.errorCode + "boolean isFirst:" + "");
                            return;
                        }
                    }
                });
            }
        });
    }


    /**
     * The header needs both settings and settings.time and is hidden otherwise. Its state comes
     * from computeState with the permission flag, whether WtSettingUtils judges the settings
     * internal (1 or 0), and the upload flag. Example: permission granted, not internal and upload
     * 1 give computeState(1, 0, 1).
     */
    private void refreshState() {
        if (settings != null) {
            if (settings.time != null) {
                stateView.showLocationTimes(settings.time);
                int state = settings.uploadLocation;
                boolean isInnerSetting = WtSettingUtils.isInnerSetting(settings);
                stateLayout.setVisibility(View.VISIBLE);

                stateView.updateState(stateView.computeState(permissionState, isInnerSetting?1:0, state));
            } else {
                stateView.setStateVisible(false);
            }
        } else {
            stateView.setStateVisible(false);
        }
    }

    //设置无数据时的页面
    private NoDataAndCreateView noDataView;

    /**
     * true adds a centred no-data view whose button opens settings, built only while none exists.
     * false shows the manager entry and removes and drops the view, so a later true builds a new
     * one.
     */
    private void showNoData(boolean isNoData) {
        if (isNoData) {
            titleBar.setRightButtonVisibility(View.VISIBLE);
            if (noDataView == null) {
                noDataView = new NoDataAndCreateView(this);
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setEmptyText(R.string.work_track_no_settings_tips);
                noDataView.setButtonText(R.string.work_track_go_settings_button_title);
                noDataView.setOnButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSettings();
                    }
                });
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                noDataView.setLayoutParams(params);
                addViewOnContent(noDataView);
            }
        } else {
            stateView.setManagerVisible(true);
            titleBar.setRightButtonVisibility(View.VISIBLE);
            if (noDataView != null) {
                noDataView.setVisibility(View.GONE);
                removeViewOnContent(noDataView);
                noDataView = null;
            }
        }
    }


    private void initStateView() {
        stateView = new WorkTrackMainStateView(this);
        stateView.show();
        stateLayout = stateView.getView();
        addHeaderView(stateLayout);
    }

    /**
     * Posted with runOnUiThread because it is called from the paging methods. Tag 1 leaves the
     * header untouched; otherwise true shows the header and its track title, and false hides the
     * title.
     */
    private void updateStateView(final boolean hasMoreData, final int tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tag != 1) {
                    if (hasMoreData) {
                        stateLayout.setVisibility(View.VISIBLE);
                        stateView.setMyTrackTitleVisible(true);
                    } else {
                        stateView.setMyTrackTitleVisible(false);
                    }
                }
            }
        });
    }

    /**
     * Clears the error view and restarts the permit chain from task 204.
     */
    private void retryLoad() {
        showError("");
        setProgressVisible(false);
        loadPermit();
    }


    /**
     * Action 0 refetches the permit over the network, and actions 1 to 3 go to the location, track
     * and settings handlers. The body runs through runOnUiThread, and a null event is ignored.
     */
    @Subscribe
    public void onEventMainThread(final WtDataChangeEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event == null) return;
                AppLogger.info(TAG, "eventBus:event.type" + event.action);
                switch (event.action) {
                    case 0:
                        requestPermit(false);
                        break;
                    case 1:
                        onLocationChanged(event);
                        break;
                    case 2:
                        onTrackChanged(event);
                        break;
                    case 3:
                        onSettingsChanged(event);
                        break;
                }
            }
        });
    }

    //配置事件监听
    private void onSettingsChanged(WtDataChangeEvent event) {
        // Only type 19 with an Integer payload applies: it becomes the upload flag, the header is
        // recomputed and the state view also gets the value directly.
        if (event.type == 19) {
            if (event.data != null) {
                if (event.data instanceof Integer) {
                    Integer state = (Integer) event.data;
                    if (settings != null) {
                        settings.uploadLocation = state;
                        refreshState();
                        stateView.setState(settings.uploadLocation);
                    }
                }
            }
        }
    }

    private void onLocationChanged(WtDataChangeEvent event) {
        // A type-19 WtLocationTime replaces the stored time window only when one already exists,
        // so it never shows a hidden header by itself.
        if (event.type == 19) {
            if (event.data != null) {
                if (event.data instanceof WtLocationTime) {
                    WtLocationTime lt = (WtLocationTime) event.data;
                    if (settings != null && settings.time != null) {
                        settings.time = lt;
                        refreshState();
                    }
                }
            }
        } else if (event.action == 17) {
            loadPermit();
        }
    }

    private void onTrackChanged(WtDataChangeEvent event) {
        // Like onLocationChanged, except that the new time window is applied only when its id
        // matches the stored one.
        if (event.type == 19) {
            if (event.data != null) {
                if (event.data instanceof WtLocationTime) {
                    WtLocationTime lt = (WtLocationTime) event.data;
                    AppLogger.info(TAG, "eventBus:WtLocationTime:" + lt.toString());
                    if (settings != null && settings.time != null) {
                        if (settings.time.id == lt.id) {
                            settings.time = lt;
                            refreshState();
                        }
                    }
                }
            }
        }
    }

    private
    void openManager() {
        WorkTrackNavigator.startManagerActivity(this);
    }

    private
    void openSettings() {
        WorkTrackNavigator.startSettingsActivity(this);
    }

    private void canLoad(int position) { // 第 0 项为状态头部
        // Row positions are one higher than list indexes because of the header, so position 3
        // opens item 2 and the header opens nothing.
        if (position > 0) {
            WtTrackLineVo vo = getItem2(position - 1);
            if (vo != null) {
                WorkTrackNavigator.startDetailActivity(this, vo, false);
            }
        }
    }

    /**
     * Empties the shared data list in place and notifies the adapter, leaving an already empty
     * list alone.
     */
    private
    void clearList() {
        if (CollectionUtils.isNotEmpty(getDataList())) {
            getDataList().clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The single button dismisses the dialog and finishes the activity, and back cannot cancel it;
     * it is shown only while the screen is alive.
     */
    private
    void showNoPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new MoaAlertDialog(this, MoaAlertDialog.AlertButtonStyle.ONE);
            permissionDialog.setPositiveText(getString(R.string.ok));
            permissionDialog.setMessage(getString(R.string.no_permission_cloud));
            permissionDialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                    finish();
                }
            });
            permissionDialog.setCancelable(false);
            if (!isFinishing() && !isActivityDestroyed() && permissionDialog != null && !permissionDialog.isShowing())
                permissionDialog.show();
        }
    }

    /**
     * Only a permit value other than 1 can lead to the dialog. With the work-track module enabled,
     * it appears only when neither needLocation nor lookup is 1; with the module disabled, it
     * always appears. Example: permit 0, needLocation 0 and lookup 1 with the module enabled show
     * nothing.
     */
    private
    void checkPermitDialog(WtPermit wtPermit) {
        if(wtPermit!=null){
            if (wtPermit.permit != 1) {
                if (StoreService3.isModuleEnabled(ConfigureModule.DC_WORKTRACK)) {
                    if (wtPermit.needLocation != 1 && wtPermit.lookup != 1) {
                        showNoPermissionDialog();
                    }
                } else {
                    showNoPermissionDialog();
                }
            }
        }

    }
}
