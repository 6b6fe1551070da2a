/*
 * Hosts the app-center screen. It shows apps in a RecyclerView, either as a one-column list or a
 * three-column grid. Both layouts share a header that advertises all apps to new admins and a
 * footer that switches the layout and whether descriptions show. Loading goes through AppLoadTask
 * on a single-thread executor: it uses locally stored apps when there are any and otherwise asks
 * the server, then fills both adapters, hides the progress bar and refreshes the header; it then
 * saves the apps on a separate thread and updates the adapters again. Loads start in onStart and
 * whenever the table-change broadcast arrives. Item clicks open built-in screens by servertype,
 * web apps in a browser activity, or H5 apps after downloading them, with download results
 * arriving through a Handler that is registered with the download service only between onResume
 * and onPause.
 */
package com.garsadex.pocket.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.AppContextHolder;
import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.app.item.AppItem;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.app.pojo.BuiltInAppInfo;
import com.garsadex.pocket.app.repository.AppRepository;
import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.common.AppConfig;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.download.service.DownloadService;
import com.garsadex.pocket.download.service.DownloadServiceHelper;
import com.garsadex.pocket.expenses.ExpensesLauncher;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity.MoaFragmentTabActivity;
import com.garsadex.pocket.notify.activity.NotifyContentListActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.salesopp.activity.SalesOppActivity;
import com.garsadex.pocket.sangforwidget.dialog.TipDialog;
import com.garsadex.pocket.schedule.ScheduleLauncher;
import com.garsadex.pocket.statistics.net.StatisticsReporter;
import com.garsadex.pocket.uin.common.GuideBubble;
import com.garsadex.pocket.utils.ActivityStats;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.AndroidUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.webapp.LightAppActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceActivity;
import com.garsadex.procuratorate.R;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 工作台主页面
 */
public class AppFragment extends BaseFragment implements AppListAdapter.OnItemClickListener, MoaFragmentTabActivity.BackInterceptor, MoaFragmentTabActivity.ViewClickInterceptor, MoaFragmentTabActivity.TouchListener {

    // 所属的父Activity
    private MoaFragmentTabActivity activity;

    // 应用列表listview或gridview
    private RecyclerView recyclerView;
    // 加载失败时候显示的文字
    private TextView reloadText;
    // 无数据时候显示的文字
    private TextView noDataText;
    // 加载中ProgressBar
    private ProgressBar loadingBar;
    // 列表 适配器
    private AppListAdapter listAdapter;
    // 网格 适配器
    private AppListAdapter gridAdapter;
    // 当前适配器
    private AppListAdapter currentAdapter;
    // fragment的view
    private View fragmentView;

    // 工作台快速引导入口属性START........................................................................................
    // 本次页面可见期间是否已显示过应用Banner气泡(onPause时重置)
    private boolean bannerBubbleShown = false;
    // app banner 内容描述气泡
    private GuideBubble appBannerBubble;
    // .......................................................................................................



    // 应用中心底部页面View属性START........................................................................................
    private View footerView = null;
    // 改变应用呈现模式（res/drawable 下）
    private ImageView changeTypeImage;
    // 切换详情显示或隐藏
    private TextView detailTypeText;
    // footerView 属性END........................................................................................



    // item 分割线
    private AppGridItemDecoration itemDecoration;
    // .......................................................................................................

    // 用于防止短时间点击多次
    private long lastClickTime = 0;

    // 用于标记有没有应用数据返回
    private boolean hasAppData = false;

    // .......................................................................................................

    // intro view
    private GuideBubble introBubble;
    // ........................................................................................................


    private Executor executor;

    private Boolean unusedFlag = null;

    /**
     * Filled lazily by isDetailHidden from the negated "is_app_grid_type" preference. Once set it
     * is never re-read, so later writes to that key by either toggle do not change it.
     */
    private Boolean detailHiddenCache = null;
    // app 引导入口View， 控制显示，隐藏
    private View quickIntroLayout;
    /**
     * Header view shared by both adapters. createQuickIntroView assigns it and returns the same
     * view, which onCreateView also holds in a local variable of the same name.
     */
    private View quickIntroView = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single-thread executor makes each AppLoadTask started by loadApps run one after
        // another, in the order they were started. Below API 11 this stays null and loadApps uses
        // execute() instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        // isDetailHidden fills detailHiddenCache here, so the preference is read as it stands at
        // creation; isListLayout only returns false.
        isListLayout();
        isDetailHidden();
        activity = (MoaFragmentTabActivity) getActivity();

        // Needs activity, which is assigned on the line above, to build and show the intro bubble.
        showFirstLoginIntro();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onCreate normally sets activity; it is looked up again here in case it is still null.
        if (activity == null) {
            activity = (MoaFragmentTabActivity) getActivity();
        }
        activity.setupAppTitleBar();
        // The inflated view is kept when the fragment's view is recreated. Before reuse it must be
        // detached from its previous parent, because a view can have only one parent and adding it
        // to the new container would otherwise fail.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        } else {
            fragmentView = inflater.inflate(R.layout.new_fragment_app, null);
            recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_main);
            reloadText = (TextView) fragmentView.findViewById(R.id.tv_reload);
            noDataText = (TextView) fragmentView.findViewById(R.id.tv_no_data);
            loadingBar = (ProgressBar) fragmentView.findViewById(R.id.pgbar_loading);

            // isListLayout always returns false, so this branch installs the linear manager and
            // later picks gridAdapter. The toggleLayoutType call below then flips both to the list
            // layout with listAdapter, so the first screen shows a list.
            if (!isListLayout()) {
                useLinearLayout();
            } else {
                useGridLayout();
            }

            // 快速引导入口View与底部View，列表和网格适配器共用
            View quickIntroView = createQuickIntroView(inflater);
            footerView = createFooterView(inflater);

            if (listAdapter == null) {
                listAdapter = new AppListAdapter(activity, quickIntroView, footerView);
                listAdapter.setOnItemClickListener(this);
            }
            if (gridAdapter == null) {
                // Grid cells get a third of the display width to match the three spans in
                // useGridLayout; on a display 1080 pixels wide each cell is 360.
                gridAdapter = new AppListAdapter(activity, quickIntroView, footerView,
                        getActivity().getWindowManager().getDefaultDisplay().getWidth() / 3);
                gridAdapter.setOnItemClickListener(this);
            }
            if (!isListLayout()) {
                currentAdapter = gridAdapter;
            } else {
                currentAdapter = listAdapter;
            }
            // The value set here is the inverse of what ends up on screen. toggleDetail below
            // flips it, sets the footer text and writes the preference. For example, with
            // isDetailHidden false, descriptions are made visible here and then hidden by the
            // toggle.
            if (!isDetailHidden()) {
                listAdapter.setDetailVisible(true);
            } else {
                listAdapter.setDetailVisible(false);
            }

            toggleLayoutType();
            toggleDetail();

            // The reload text is shown after a failed server load; tapping it starts a new load.
            reloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadApps();
                }
            });
        }

        return fragmentView;
    }

    private void useLinearLayout() {
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Three columns. The span lookup asks currentAdapter at layout time, so the header and footer
     * rows stretch across all 3 columns while each app takes 1.
     */
    private void useGridLayout() {
        GridLayoutManager grid = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean isHeader = currentAdapter.isHeader(position);
                boolean isFooter = currentAdapter.isFooter(position);
                if (isHeader || isFooter) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(grid);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            //这里两个行代码进行友盟页面统计
            if (AppConfig.umengEnabled) {
                // Page start is reported here and page end in onPause, as a pair, and only when
                // umeng statistics are enabled.
                com.umeng.analytics.MobclickAgent.onPageStart(getString(R.string.umengpage_apps));
            }
            // 向下载服务注册handler，用于接收下载状态
            DownloadServiceHelper.get(activity).setHandler(handler);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads every time the fragment becomes visible. The touch listener set here is cleared
        // again in onStop.
        loadApps();
        activity.setTouchListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        activity.setTouchListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting this lets refreshQuickIntro show the banner bubble again on the next visit,
        // still subject to its stored once-only flag.
        bannerBubbleShown = false;
        if (activity != null) {
            if (AppConfig.umengEnabled) {
                com.umeng.analytics.MobclickAgent.onPageEnd(getString(R.string.umengpage_apps));
            }
            // Clears the handler registered in onResume.
            DownloadServiceHelper.get(activity).setHandler((Handler) null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both interceptors on the parent activity when the fragment is destroyed.
        activity.setBackInterceptor(null);
        activity.setViewClickInterceptor(null);
    }

    @Override
    public String getReceiverAction() {
        // Must match the action checked in createReceiver, which reloads only for this action.
        return "action_appcenter_table_change";
    }

    @Override
    public BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("action_appcenter_table_change".equals(intent.getAction())) {
                    loadApps();
                }
            }
        };
    }

    @Override
    public boolean interceptBack() {
        // Back presses are never consumed here, so the activity handles them as usual.
        return false;
    }

    @Override
    public void onUserTouch() {
        // On the first touch after the first-login bubble appeared, its view is removed from the
        // window and the touch listener is dropped; any banner bubble is removed too. Errors while
        // removing the views are logged, not thrown.
        try {
            if (introBubble != null) {
                activity.getWindowManager().removeView(introBubble.getView());
                introBubble = null;
                activity.setTouchListener(null);
            }
            dismissAppBanner();
        } catch (Exception e) {
            AppLogger.info("addressbook", "exception:" + e.toString());
        }
    }

    private void updateAppList(List<App> apps) {
        // Ignores results that arrive while the activity is finishing, and ignores a null list.
        if (activity == null || activity.isFinishing() || apps == null) {
            return;
        }
        // For the app with ID 1, the pending count is capped by the stored
        // "untreat_notify_number". With a stored 3 and a count of 5 the count becomes 3; a stored
        // 7 or a negative value leaves 5 unchanged.
        App notifyApp = AppRepository.findApp(apps, 1L);
        if (null != notifyApp) {
            int untreatNotifyCnt = MoaApplication.getInstance2().getPreferenceStore().getInt("untreat_notify_number");
            if (untreatNotifyCnt >= 0 && untreatNotifyCnt < notifyApp.needHandleCount) {
                notifyApp.needHandleCount = untreatNotifyCnt;
            }
        }
        List<AppItem> appItems = AppItem.Mapper.toItems(apps);
        // Both adapters get the same item list, so switching layout shows the same data without
        // reloading.
        listAdapter.setItems((Collection) appItems);
        gridAdapter.setItems((Collection) appItems);
        // The layout-switch icon is hidden when the footer is created and stays hidden until the
        // first list arrives here.
        changeTypeImage.setVisibility(View.VISIBLE);
        // hasAppData only ever turns true, and only for a non-empty list; refreshQuickIntro does
        // nothing until it is true.
        if (!apps.isEmpty()) {
            hasAppData = true;
        }
    }

    private void updateAdapters(List<App> apps) {
        // Runs on the UI thread after saveApps finishes. It uses updateItems rather than setItems,
        // with the same apps list.
        List<AppItem> appItems = AppItem.Mapper.toItems(apps);
        listAdapter.updateItems(appItems);
        gridAdapter.updateItems(appItems);
    }

    private void setViewVisibilities(int showList, int showReload, int showNoData) {
        // The arguments are View visibility constants for the list, the reload text and the
        // no-data text, in that order. Nothing changes until onCreateView has found all three
        // views.
        if (activity == null) {
            return;
        }
        if (recyclerView != null && reloadText != null && noDataText != null) {
            recyclerView.setVisibility(showList);
            reloadText.setVisibility(showReload);
            noDataText.setVisibility(showNoData);
        }
    }

    /**
     * 加载应用中心应用列表
     */
    private void loadApps() {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new AppLoadTask().executeOnExecutor(executor);
        } else {
            new AppLoadTask().execute();
        }
    }

    /**
     * 启动网络应用
     */
    public void startWebApp(App app) {
        if (null != activity) {
            // The browser activity receives only the app ID.
            Intent intent = new Intent(activity, AppWebBrowserActivity.class);
            intent.putExtra("key_app_id", app.appID);
            startActivity(intent);
        } else {
            AppLogger.info("app", "[startWebApp]mParentActivity is null");
        }
    }

    /**
     * 点击过于频繁
     * @return  true代表点击过于频繁
     */
    private boolean isClickTooFrequent() {
        long now = System.currentTimeMillis();
        // A click less than one second after the last accepted click is rejected and does not move
        // the window. For example, after a click accepted at 1000 ms, a click at 1500 is rejected
        // and one at 2100 is accepted.
        if ((now - lastClickTime) < 1000L) {
            return true;
        } else {
            lastClickTime = now;
            return false;
        }
    }

    @Override
    public boolean onViewClick(View v) {
        // Never consumes clicks, so the activity handles them as usual.
        return false;
    }

    /**
     * item 点击跳转的地方 [ItemClick 方法]
     * @param view     被项点击的view本身
     * @param position 被项点击的view在数据源集合中的位置
     * @param viewId   被项的内容的ID
     */
    @Override
    public void onItemClick(View view, int position, long viewId) {
        // Expects the adapter to store an AppViewHolder as the item view's tag; views without a
        // tag, and holders without an app, are ignored.
        if (view.getTag() == null)
            return;
        AppListAdapter.AppViewHolder avh = (AppListAdapter.AppViewHolder) view.getTag();
        final App app = avh.app;
        if (app == null)
            return;
        // Built-in apps are not throttled by isClickTooFrequent; web apps and H5 apps are.
        switch (app.appType) {
            case BUILTIN:
                BuiltInAppInfo inApp = app.builtInInfo;
                if (inApp == null) {
                    break;
                }
                // Each known servertype value opens one fixed screen. Any other value shows a
                // dialog saying the app is not installed.
                if (inApp.servertype == 1) {
                    startActivity(new Intent(activity, NotifyContentListActivity.class));
                } else if (inApp.servertype == 6) {
                    ActivityRouter.WorkReport.open(activity, "enter_from_app");
                } else if (inApp.servertype == 17) {
                    startActivity(new Intent(activity, WorkAttendanceActivity.class));
                } else if (inApp.servertype == 55) {
                    ActivityRouter.Customer.open(activity);
                } else if (inApp.servertype == 57) {
                    if (null != activity) {
                        ActivityRouter.Opportunity.open(activity, false);
                    }
                } else if (inApp.servertype == 52) {
                    if (null != activity) {
                        ActivityRouter.SignIn.open(activity);
                    }
                } else if (inApp.servertype == 64) {
                    if (null != activity) {
                        startActivity(new Intent(getActivity(), SalesOppActivity.class));
                    }
                } else if (inApp.servertype == 54) {
                    if (null != activity) {
                        ActivityRouter.GroupSocial.open((Context) getActivity());
                    }
                }else if (inApp.servertype==66){
                    if (null != activity) {
                        ActivityRouter.ContactGroup.open(getActivity());
                    }
                } else if (inApp.servertype == 28) {
                    if (null != activity) {
                        ExpensesLauncher.openList(getActivity());
                    }
                }else if(inApp.servertype == 67) {
                    if (null != activity) {
                        ScheduleLauncher.open(getActivity());
                    }
                } else {
                    TipDialog customerAlert = new TipDialog(activity);
                    customerAlert.setMessage(getString(R.string.not_install_app_tip));
                    customerAlert.show();
                }
                break;
            case WEBAPP:
                if (!isClickTooFrequent()) {
                    startWebApp(app);
                }
                break;
            case H5APP:
                if (!isClickTooFrequent()) {     // 如果不频繁就打开
                    if (app.h5Info == null) {    // 没有H5应用信息
                        toast(R.string.data_error);
                        break;
                    }

                    String versionName = ActivityStats.getVersionName(getActivity());
                    // Versions compare component by component as numbers. For example, "10.0"
                    // sorts after "9.0".
                    if (versionName != null && !TextUtils.isEmpty(app.h5Info.clientVersion)
                            && ActivityUtils.isNewerVersion(versionName, app.h5Info.clientVersion)) {
                        // 版本过低
                        toast(R.string.high_version_h5_fail);
                        break;
                    }
                    // When an H5 app is not yet on the device, this click only starts the
                    // download. The loading indicator stays until the handler gets the result; on
                    // SUCCESS it marks the app downloaded, so the next click takes the launch path
                    // below.
                    if (!app.h5Info.isDownloaded) {         // 如果没有下载成功, 就先下载
                        if (TextUtils.isEmpty(app.h5Info.url)) {
                            toast(R.string.h5_url_error);
                            break;
                        }
                        showLoading(getString(R.string.begin_download_light_app) + "; url: " + app.h5Info.url);
                        // A false return means the download could not be started, so the error
                        // alert is shown.
                        if (!AppRepository.startDownload(app.appName, app.h5Info)) {
                            showAlert(R.string.h5_url_error);
                        }
                        break;
                    }
                    String localPath = AppRepository.getLocalPath(app.appName, app.h5Info);
                    Intent intent = new Intent(getActivity(), LightAppActivity.class);
                    intent.putExtra("info_url", "file://" + localPath);
                    startActivity(intent);
                }
                break;
        }
    }

    // *********************************************************************************************************************************
    /**工作台快速引导实现***************************************************************/
    // *********************************************************************************************************************************

    /**
     * 是否是管理员，且激活时间在两天内
     */
    public static boolean isAdminActive() {
        // Two days is 2*24*60*60*1000 = 172,800,000 ms. A contact activated 36 hours ago by server
        // time passes, and one activated 49 hours ago does not. Only ADMIN contacts can pass; an
        // activation time later than server time also passes, because the difference is then
        // negative.
        Contact c = MoaApplication.getInstance2().getCurrentContact();
        if (c != null && c.pidType == PidType.ADMIN) {
            long activeTime = c.activeTime;
            long diff = AppContextHolder.getServerTime() - activeTime;
            return diff <= 2 * 24 * 60 * 60 * 1000;
        }
        return false;
    }

    /**移除应用Banner气泡*/
    private void dismissAppBanner() {
        // Removes the bubble's view from the window manager and drops the reference, so a second
        // call does nothing.
        if (null != appBannerBubble) {
            activity.getWindowManager().removeView(appBannerBubble.getView());
            appBannerBubble = null;
        }
    }

    /**创建快速引导入口*/
    public View createQuickIntroView(LayoutInflater inflater) {
        // The quick-intro entry starts hidden; refreshQuickIntro decides when to show it.
        quickIntroView = inflater.inflate(R.layout.view_admin_quick_intruction_setting, null);
        quickIntroLayout = quickIntroView.findViewById(R.id.quick_intro_layout);
        View showLayout = quickIntroView.findViewById(R.id.show_all_app_layout);
        showLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the entry opens all apps and stores "is_click_app_banner". After that,
                // refreshQuickIntro keeps the entry hidden and may show the banner bubble instead.
                ActivityRouter.showAllApps(getActivity());
                MoaApplication.getInstance2().getPreferenceStore().putBoolean("is_click_app_banner", true);
                quickIntroLayout.setVisibility(View.GONE);
            }
        });
        quickIntroLayout.setVisibility(View.GONE);
        return quickIntroView;

    }

    // *********************************************************************************************************************************
    /**底部***************************************************************/
    // *********************************************************************************************************************************

    /**创建底部View*/
    public View createFooterView(LayoutInflater inflater) {
        // Inflated with recyclerView as parent only for its layout parameters, and not attached,
        // because the adapters place it as their footer.
        footerView = inflater.inflate(R.layout.view_app_page_footer, recyclerView, false);

        changeTypeImage = (ImageView) footerView.findViewById(R.id.imgvi_change_type);
        View changeLayoutView = footerView.findViewById(R.id.fl_change_type);
        changeLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging runs before the toggle because logSwitchLayoutType reads currentAdapter
                // to tell which way the switch goes.
                logSwitchLayoutType();
                toggleLayoutType();
            }
        });
        // Stays hidden until updateAppList has a list to show.
        changeTypeImage.setVisibility(View.GONE);

        detailTypeText = (TextView) footerView.findViewById(R.id.txt_switch_detail_type);
        detailTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ordering: logToggleDetail must see the detail state before toggleDetail
                // flips it.
                logToggleDetail();
                toggleDetail();
            }
        });
        return footerView;
    }

    /**统计-切换应用呈现形式*/
    private void logSwitchLayoutType() {
        if (currentAdapter == listAdapter) {
            //计数,列表切换grid
            new StatisticsReporter().report(getString(R.string.call_app_grid_type));
            AppLogger.info("AppFragment", "切换到应用网格模式");
        } else {
            //计数,grid切换列表
            new StatisticsReporter().report(getString(R.string.call_app_list_type));
            AppLogger.info("AppFragment", "切换到应用列表模式");
        }
    }

    /**统计-切换应用描述显示*/
    private void logToggleDetail() {
        // Detail visibility is read from listAdapter alone, because it is the only adapter whose
        // detail flag is toggled.
        if (listAdapter.isDetailVisible()) {
            //计数,隐藏应用描述
            new StatisticsReporter().report(getString(R.string.call_app_hide_detail_type));
            AppLogger.info("AppFragment", "隐藏应用描述");
        } else {
            //计数,显示应用描述
            new StatisticsReporter().report(getString(R.string.call_app_detail_type));
            AppLogger.info("AppFragment", "显示应用描述");
        }
    }

    /**切换显示的呈现格式*/
    private void toggleLayoutType() {
        // Switching to the grid creates the decoration once and adds it, then installs the grid
        // animator and the grid manager. Switching back removes that same decoration. Either way
        // the new adapter is then attached, the icon shows the other mode, and the chosen mode is
        // written to "is_app_grid_type".
        if (currentAdapter == listAdapter) {
            if (itemDecoration == null) {
                itemDecoration = new AppGridItemDecoration(getActivity());
            }
            recyclerView.setItemAnimator(new AppGridItemAnimator(recyclerView));
            recyclerView.addItemDecoration(itemDecoration);
            useGridLayout();

            currentAdapter = gridAdapter;
            recyclerView.setAdapter(currentAdapter);
            changeTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.app_list_type));
            MoaApplication.getInstance2().getPreferenceStore().putBoolean("is_app_grid_type", true);
        } else {
            recyclerView.setItemAnimator(new AppListItemAnimator());
            recyclerView.removeItemDecoration(itemDecoration);
            useLinearLayout();

            currentAdapter = listAdapter;
            recyclerView.setAdapter(currentAdapter);
            changeTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.app_grid_type));
            MoaApplication.getInstance2().getPreferenceStore().putBoolean("is_app_grid_type", false);
        }
        // refresh is called on whichever adapter was just attached.
        currentAdapter.refresh();
    }

    private void toggleDetail() {
        // Flips description visibility on listAdapter and sets the footer text to the opposite
        // action. It writes "is_app_grid_type" (true when descriptions become hidden) and redraws
        // only listAdapter. Both this method and toggleLayoutType write that key, and
        // isDetailHidden reads it once.
        if (listAdapter.isDetailVisible()) {
            listAdapter.setDetailVisible(false);
            detailTypeText.setText(R.string.app_show_detail);
            MoaApplication.getInstance2().getPreferenceStore().putBoolean("is_app_grid_type", true);
        } else {
            listAdapter.setDetailVisible(true);
            detailTypeText.setText(R.string.app_hide_detail);
            MoaApplication.getInstance2().getPreferenceStore().putBoolean("is_app_grid_type", false);
        }
        listAdapter.notifyDataSetChanged();
    }

    // *********************************************************************************************************************************
    /**委婉通知 与 记录是否 通知过***************************************************************/
    // *********************************************************************************************************************************

    /**
     * 刷新管理员委婉通知
     */
    public void refreshQuickIntro() {
        // Changes nothing unless the fragment is attached, a non-empty list has loaded and the
        // header exists.
        if (!isAdded()) {
            return;
        }
        if (!hasAppData) {
            return;
        }
        if (quickIntroLayout == null) {
            return;
        }
        // For an admin within two days of activation, the entry shows until it is tapped. After
        // that the entry stays hidden and the banner bubble appears at most once, guarded per
        // visit by bannerBubbleShown and permanently by "is_show_app_intro_bubble". For everyone
        // else the entry is hidden.
        if (AppConfig.quickIntroEnabled && isAdminActive()) {
            if (!MoaApplication.getInstance2().getPreferenceStore().getBoolean("is_click_app_banner")) {
                quickIntroLayout.setVisibility(View.VISIBLE);
            } else {
                // Any earlier bubble is removed before a new one can be created, so at most one is
                // attached at a time.
                dismissAppBanner();
                quickIntroLayout.setVisibility(View.GONE);
                if (!bannerBubbleShown && !MoaApplication.getInstance2().getPreferenceStore().getBoolean("is_show_app_intro_bubble")) {
                    appBannerBubble = new GuideBubble(activity);
                    appBannerBubble.setContent(getString(R.string.app_banner_alert_content));
                    appBannerBubble.show(true, 49, 8);
                    bannerBubbleShown = true;
                    MoaApplication.getInstance2().getPreferenceStore().putBoolean("is_show_app_intro_bubble", true);
                }
            }
        } else {
            quickIntroLayout.setVisibility(View.GONE);
        }
    }

    private void showFirstLoginIntro() {
        if (!isAdded()) {
            return;
        }
        PreferenceStore s = MoaApplication.getInstance2().getPreferenceStore();
        // The flag is written before the bubble is built, so the intro is not tried again even if
        // showing it fails.
        if (s.getBoolean("first_login_in")) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        s.putBoolean("first_login_in", true);
        try {
            Contact c = MoaApplication.getInstance2().getCurrentContact();
            if (c != null) {
                PidType type = c.pidType;
                // Only non-admin contacts get this bubble; admins are handled by the quick-intro
                // entry in refreshQuickIntro.
                if (PidType.ADMIN != type) {
                    introBubble = new GuideBubble(activity);
                    introBubble.setContent(getString(R.string.fast_introduce_app_function));
                    introBubble.show(true, 40, 20);
                }
            }

        } catch (Exception e) {
            // Errors as well as exceptions are caught, so a failed bubble does not break fragment
            // creation.
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    // 接收下载服务的消息：257 下载状态更新，258 获取地址失败，259 文件不存在
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the fragment has left its activity are dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 257:
                    handleDownloadState((DownloadService.DownloadServiceParam) msg.obj);
                    break;
                case 258:
                    Toast.makeText(getActivity(), R.string.get_url_err, Toast.LENGTH_SHORT).show();
                    handleDownloadError((DownloadService.DownloadServiceParam) msg.obj);
                    break;
                case 259:
                    Toast.makeText(getActivity(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                    handleDownloadStop((DownloadService.DownloadServiceParam) msg.obj);
                    break;
            }
        }
    };

    private void handleDownloadError(DownloadService.DownloadServiceParam param) {

    }

    private void handleDownloadStop(DownloadService.DownloadServiceParam param) {

    }

    private void handleDownloadState(DownloadService.DownloadServiceParam param) {
        // LOADING expects at least three args, with progress and total as Long values at indexes 1
        // and 2; shorter arrays are skipped.
        switch (param.getState()) {
            case LOADING:
                Object[] objs = param.getArgs();
                if (objs == null || objs.length <= 2) {
                    break;
                }
                long progress = ((Long) (objs[1])).longValue();
                long total = ((Long) (objs[2])).longValue();
                break;
            case SUCCESS:
                if (param.getArgs() == null || param.getArgs().length <= 0) {
                    break;
                }
                // SUCCESS carries the download URL at index 0. The first H5 item on the current
                // adapter whose URL equals it is marked downloaded both in storage and in memory.
                // The loading indicator is hidden in finally whatever the outcome, and the return
                // means at most one item is updated.
                String url = (String) (param.getArgs()[0]);
                List<AppItem> items = currentAdapter.getItems();
                for (AppItem i : items) {
                    if (i.app.appType != App.AppType.H5APP) {
                        continue;
                    }
                    if (i.app.h5Info != null) {
                        if (i.app.h5Info.url.equals(url)) {
                            try {
                                AppRepository.markDownloaded(i.app.appID);
                                i.app.h5Info.isDownloaded = true;
                                currentAdapter.notifyDataSetChanged();
                                toast(R.string.end_download_light_app_sucess);
                            } catch (IllegalAccessException e) {
                                toast(R.string.end_download_light_app_check_error);
                                e.printStackTrace();
                            } catch (IOException e) {
                                toast(R.string.end_download_light_app_format_error);
                            } catch (SQLException e) {
                                toast(R.string.data_error);
                            } catch (Exception e) {
                                toast(R.string.end_download_light_app_fail);
                            } finally {
                                hideLoading();
                            }

                            return;
                        }
                    }
                }
                break;
            case FAILURE:
                // FAILURE hides the indicator first. The failing URL is shown only when the args
                // hold it at index 1.
                hideLoading();
                if (param.getArgs() == null || param.getArgs().length <= 1) {
                    toast(R.string.end_download_light_app_fail);
                    break;
                }
                url = (String) (param.getArgs()[1]);
                showToastText(getString(R.string.end_download_light_app_fail) + ": " + url);
                break;
            case STOP:
                hideLoading();
                break;
        }
    }

    // *********************************************************************************************************************************
    /**内部工具类***************************************************************/
    // *********************************************************************************************************************************

    class AppLoadTask extends AsyncTask<Void, Integer, List<App>> {
        @Override
        protected List<App> doInBackground(Void... data) {
            return loadAppsInBackground(data);
        }

        @Override
        protected void onPostExecute(List<App> apps) {
            onAppsLoaded(apps);
        }

        @Override
        protected void onProgressUpdate(final Integer... state) {
            showLoadingState(state);
        }

        /**
         * Local apps are used when there are some or while a sync is running, and the list is
         * shown at once (state 2). Otherwise the loading bar is shown (state 0) and the server is
         * asked. Its callback adds results to the same list object returned here, then sets state
         * 2 when the result is non-empty, 3 when it is empty, or 4 on error.
         */
        protected List<App> loadAppsInBackground(Void... data) {
            final List<App> list = new ArrayList<>();
            List<App> appList = AppRepository.getLocalApps(true);
            boolean isSyncing = AppRepository.isSyncing();
            if (CollectionUtils.isNotEmpty(appList) || isSyncing) {
                AppLogger.info("app", "直接显示本地应用数据，同步应用状态：syncApp=" + isSyncing + ", list=" + appList);
                list.addAll(appList);
                publishProgress(2);
            } else {
                AppLogger.info("app", "load app local app is null or empty, load from server");
                publishProgress(0);
                AppRepository.loadFromServer(new ResultCallback() {
                    @Override
                    public <T> void onResult(ResultCallback.CallbackResult<T> result) {
                        if (result.isError) {
                            showLoadingState(4);
                            AppLogger.info("app", "load app from server fail, errorCode: " + result.errorCode);
                        } else {
                            List<T> serverApps = result.data;
                            if (CollectionUtils.isNotEmpty(serverApps)) {
                                list.addAll((List) serverApps);
                                showLoadingState(2);
                            } else {
                                showLoadingState(3);
                            }
                            AppLogger.info("app", "load app from server, response is " + String.valueOf(list));
                        }
                    }
                });
            }
            return list;
        }

        /**
         * Runs on the UI thread. It fills both adapters, hides the loading bar (state 1) and
         * refreshes the header. It then saves the apps on a new thread and applies them to the
         * adapters again on the UI thread once saving finishes.
         */
        protected void onAppsLoaded(final List<App> apps) {
            super.onPostExecute(apps);
            AppLogger.info("appcenter", "[onPostExecute]");
            updateAppList(apps);
            showLoadingState(1);
            refreshQuickIntro();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppRepository.saveApps(apps);
                    AndroidUtils.runOnUi(activity, new Runnable() {
                        @Override
                        public void run() {
                            updateAdapters(apps);
                        }
                    });
                }
            }).start();
        }


        /**
         * States: 0 shows only the loading bar, 1 hides the loading bar, 2 shows the list, 3 shows
         * the no-data text and 4 shows the reload text. The view changes go through
         * AndroidUtils.runOnUi because this is also called directly from the server callback, not
         * only through publishProgress.
         */
        protected void showLoadingState(final Integer... state) {
            super.onProgressUpdate(state);
            final int s = state[0];
            AndroidUtils.runOnUi(activity, new Runnable() {
                @Override
                public void run() {
                    switch (s) {
                        case 0: // 加载中
                            setViewVisibilities(View.GONE, View.GONE, View.GONE);
                            loadingBar.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            loadingBar.setVisibility(View.GONE);
                            break;
                        case 2:
                            setViewVisibilities(View.VISIBLE, View.GONE, View.GONE);
                            break;
                        case 3:
                            setViewVisibilities(View.GONE, View.GONE, View.VISIBLE);
                            break;
                        case 4:
                            setViewVisibilities(View.GONE, View.VISIBLE, View.GONE);
                            break;
                    }
                }
            });
        }
    }
    // *********************************************************************************************************************************

    /**
     * 应用中心显示状态
     */
    public boolean isListLayout() {
        // Always returns false; the stored "is_app_grid_type" value is not consulted here.
        return false;
    }

    /**
     * 应用详情显示状态<br>
     */
    public boolean isDetailHidden() {
        // The preference is read only on the first call, and the cached value is returned
        // afterwards.
        if (detailHiddenCache == null) {
            detailHiddenCache = !MoaApplication.getInstance2().getPreferenceStore().getBoolean("is_app_grid_type");
        }
        return detailHiddenCache;
    }
}
