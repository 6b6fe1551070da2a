/*
 * Hosts the main screen, where a ViewPager fed by LaunchPagerAdapter is kept in step with a
 * four-tab TabHost, and loaders feed messages, pending events, cache counts and address-book
 * counts into the message fragment and the tab badges. onCreate starts reconnection, receivers,
 * startup checks, background services and loaders 2 and 5. Loaders 0, 1 and 3 are started from
 * outside through initMessageLoaders and initAddressBookLoader. Tab clicks and the pager listener
 * share pageSelectLock, so that one page change is not handled twice. onResume reloads data and
 * opens pending jumps only when the inherited loginRequired flag is set, and skipResumeLoad
 * suppresses that reload on the first resume after onCreate.
 */
package com.garsadex.pocket.main.activity2;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.discuss.DiscussHelper;
import com.garsadex.pocket.IM.activity.message.MessageTaskLoader;
import com.garsadex.pocket.IM.activity.refact.resender.MessageAutoResender;
import com.garsadex.pocket.IM.activity.untreatevent.UnTreatEventLoader;
import com.garsadex.pocket.IM.handler.ImGroupMessageService;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.appservice.AppServiceWakeUpHelper;
import com.garsadex.pocket.appservice.ServiceManager;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.cleanup.CacheCleaner;
import com.garsadex.pocket.common.SearchCache;
import com.garsadex.pocket.common.interfaces.ParamConstraint;
import com.garsadex.pocket.connect.AutoConnector;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity.AddressBookLoader;
import com.garsadex.pocket.main.activity.ImListProvider;
import com.garsadex.pocket.main.activity.InitCacheDataLoader;
import com.garsadex.pocket.main.activity.RepairDataLoader;
import com.garsadex.pocket.main.activity.UriJumpHandler;
import com.garsadex.pocket.main.fragment.MessageFragment;
import com.garsadex.pocket.main.utils.RemindAlarmHelper;
import com.garsadex.pocket.mine.misc.MinePlaceholder;
import com.garsadex.pocket.mine.util.MineNoticeHelper;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.utils.BadgeUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LaunchActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Object>, ImListProvider
        , ProgressListener {

    /**
     * Static flag that is true from onCreate until onDestroy, so other code can tell whether this
     * screen instance exists.
     */
    public static final AtomicBoolean sIsRunning = new AtomicBoolean();

    /**
     * Re-read from the "extra_admin_register" extra on every handleIntent call, so a new intent
     * without that extra sets it back to false.
     */
    public boolean adminRegister = false;
    /**
     * Set at the end of onCreate so the first onResume skips the loader notifications and the
     * contact refresh; every resume that passes the login check clears it again.
     */
    public boolean skipResumeLoad = false;
    /**
     * True between onStart and onStop. While it is false, onNewIntent reruns the startup checks.
     * onResume also clears it when loginRequired is false.
     */
    private boolean started = false;
    /**
     * Set by a tab reselect just before it moves the pager; the next onPageSelected clears it and
     * returns, because title and fragment notification were already done on the tab side.
     */
    private AtomicBoolean pageSelectLock = new AtomicBoolean(false);
    private Resources resources;
    private TabTitleManager tabTitleManager;
    private LaunchRegisterReceiver launchTasks;
    private StartupHelper startupHelper;
    private LaunchPagerAdapter pagerAdapter;

    private ViewPager viewPager;
    /**
     * Latest intent from onNewIntent. onResume falls back to getIntent() while it is null and
     * hands it to handleLaunchIntent.
     */
    private Intent pendingIntent;
    private LaunchCallback callback;
    /**
     * True for 2000 ms after the first back press; a second press inside that window sends the
     * task to the back.
     */
    private boolean exitPending;
    /**
     * Written by the background thread in loadGroupChatMessages and read on the UI thread and
     * through getItems; it stays null until the first load finishes.
     */
    private List<ImListVO> imList;
    TabHost tabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sIsRunning.set(true);

        // Reconnects only when there is no connection but the network is up, so no connect attempt
        // is made while offline.
        if (!ConnectManager.getInstance().isConnected2() && NetChangeReciver.isNetworkAvailable()) {
            AutoConnector connector = new AutoConnector();
            connector.start();
        }

        hideKeyboardOnTouch = true;

        setContentView(R.layout.activity_launch);
        resources = getResources();

        DataRefreshService.setAppStartTime(System.currentTimeMillis());

        tabTitleManager = new TabTitleManager(this);
        initTabs();
        // Page 0 is the pager's initial page, so the title starts on the message tab.
        updateTitle(0);

        launchTasks = new LaunchRegisterReceiver(this);
        startLaunchTasks();

        startupHelper = new StartupHelper(this);
        startupHelper.start();

        // InitCacheDataLoader; onLoadFinished merges its Map result into the application's contact
        // counts.
        getSupportLoaderManager().initLoader(2, null, this);

        //修复数据
        getSupportLoaderManager().initLoader(5, null, this);
        // Loader 5 above (RepairDataLoader) has no case in onLoadFinished, so its result is not
        // used here.
        FavoriteManager fm = new FavoriteManager();
        fm.sync();

        skipResumeLoad = true;

        // Passes delay=true, so an "index" jump in the launch intent runs 2000 ms later instead of
        // at once.
        handleIntent(getIntent(), true);

        GpsHintHelper gpsHintHelper = new GpsHintHelper(this);
        gpsHintHelper.showGpsHintOnce();

        startBackgroundServices();
        new DomainService().syncCompanyCreateTime();

        // Registration lets onEventMainThread receive MinePlaceholder events; onDestroy
        // unregisters it, so the two calls must stay paired.
        EventBus.getDefault().register(this);

        // Registered under the class's simple name. On each remind the stale user item is removed
        // from the message fragment, but only if that fragment has already been created.
        RemindAlarmHelper.getInstance(this).addCallback(LaunchActivity.class.getSimpleName(), new RemindAlarmHelper.RemindCallback() {
            @Override
            public void onRemind() {
                if (getMessageFragment() != null) {
                    getMessageFragment().removeStaleUserItem();
                }
            }
        }).startDailyAlarm();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.info("LaunchActivity", "\u4e3b\u754c\u9762\u9500\u6bc1 onDestroy");
        sIsRunning.set(false);
        // Null check in case onDestroy runs without onCreate having reached the assignment. Each
        // register call in startLaunchTasks has a matching unregister here.
        if (launchTasks != null) {
            launchTasks.unregisterNetReceiver();
            launchTasks.unregisterConnectReceiver();
            launchTasks.unregisterLaunchReceiver();
            launchTasks.unregisterLocalReceiver();
        }
        new CacheCleaner().clean();
        EventBus.getDefault().unregister(this);
        RemindAlarmHelper.getInstance(this).cancelAlarm();
    }

    private void initTabs() {
        pagerAdapter = new LaunchPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 4 on each side covers all four pages, so no page fragment is torn down while
        // the user swipes between them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.view_pager_space));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());

        tabHost = (TabHost) findViewById(R.id.tabHost);
        TabSelectionListener selectListener = new TabSelectionListener();
        // Tab order 0 message, 1 address book, 2 app, 3 setting must match createFragment in
        // LaunchPagerAdapter, because tab index and page index are used interchangeably.
        tabHost.addTab(new TabItem(this, true).setText(getString(R.string.tab_message)).setIcon(R.drawable.new_tab_message)
                .setOnTabClickListener(selectListener).setOnSelectListener(tabHost));
        tabHost.addTab(new TabItem(this, true).setText(getString(R.string.tab_address_book)).setIcon(R.drawable.new_tab_address_book)
                .setOnTabClickListener(selectListener).setOnSelectListener(tabHost));
        tabHost.addTab(new TabItem(this, false).setText(getString(R.string.tab_app)).setIcon(R.drawable.new_tab_app)
                .setOnTabClickListener(selectListener).setOnSelectListener(tabHost));
        tabHost.addTab(new TabItem(this, false).setText(getString(R.string.tab_setting)).setIcon(R.drawable.new_tab_setting)
                .setOnTabClickListener(selectListener).setOnSelectListener(tabHost));
    }

    private void startLaunchTasks() {
        //注册网络接受者
        launchTasks.registerNetReceiver();
        //注册连接状态接受者
        launchTasks.registerConnectReceiver();
        //注册换屏接收者
        launchTasks.registerLaunchReceiver();
        //注册本地接收者
        launchTasks.registerLocalReceiver();
    }

    private void handleIntent(Intent intent, boolean delay) {
        // -1 means there was no jump request. For example, index 2 switches to the app page
        // without animation.
        final int index = intent.getIntExtra("index", -1);
        if (index > -1) {
            // Removed after reading, so that the same intent, kept via setIntent, does not jump
            // again when it is handled later.
            intent.removeExtra("index");
            if (delay) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(index, false);
                    }
                }, 2000);
            } else {
                viewPager.setCurrentItem(index, false);
            }
        }

        adminRegister = intent.getBooleanExtra("extra_admin_register", false);
    }

    private void startBackgroundServices() {
        ServiceManager.getInstance(getApplicationContext()).start();
        AppServiceWakeUpHelper.startTarget(this, ServiceTarget.REAL_LOOP);
        AppServiceWakeUpHelper.start2(ServiceTarget.LOCK_PUSH);
        AppServiceWakeUpHelper.start2(ServiceTarget.AUTO_SIGN_IN);
        AppServiceWakeUpHelper.start2(ServiceTarget.AUTO_PLAN_WORK);
        AppServiceWakeUpHelper.start2(ServiceTarget.WT_UPLOAD);
    }

    public LaunchPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Returns false when the loader id was never initialised, as well as when the loader was
     * stopped or reset.
     */
    public boolean isLoaderStarted(int loaderId) {
        return getSupportLoaderManager().getLoader(loaderId) == null ? false : getSupportLoaderManager().getLoader(loaderId).isStarted();
    }

    /**
     * Per AsyncTaskLoader, a started loader reloads at once; a stopped one only records the change
     * for its next start. An id with no loader is ignored.
     */
    public void notifyLoaderChanged(int loaderId) {
        if (getSupportLoaderManager().getLoader(loaderId) != null)
            getSupportLoaderManager().getLoader(loaderId).onContentChanged();
    }

    public void initMessageLoaders() {
        getSupportLoaderManager().initLoader(0, null, this);
        getSupportLoaderManager().initLoader(1, null, this);
    }

    public void initAddressBookLoader() {
        // forceLoad makes it load even when initLoader returns an existing loader with old data.
        getSupportLoaderManager().initLoader(3, null, this).forceLoad();
    }

    private void selectTab(int index) {
        // smoothScroll false jumps straight to the page. The fragment is notified here directly,
        // because the lock set by the caller makes onPageSelected skip its own notification.
        viewPager.setCurrentItem(index, false);
        pagerAdapter.notifyFragmentSelected(index);
    }

    public int getSelectedTab() {
        return tabHost.getTabSelected();
    }

    public void updateTitle(int index) {
        tabTitleManager.showTitle(index);
    }

    public void setTitleBadge(int count) {
        tabTitleManager.showBadge(count);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The push intent is opened only after onCreate has finished building the screen.
        handlePushIntent();
    }

    /**
     * The push intent is removed from the extras after it is read, so it opens only once. The
     * extra is removed from the Activity's intent, because the Bundle from getExtras is a copy.
     */
    private void handlePushIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("key_push_intent")) {
            Intent pushIntent = bundle.getParcelable("key_push_intent");
            getIntent().removeExtra("key_push_intent");
            startActivity(pushIntent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        LaunchMonitor.getInstance().onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String type = intent.getStringExtra("type");
        // The && binds first, so the checks rerun when type is "login" or when the activity is not
        // started. With type null and started true, nothing is rerun.
        if (!TextUtils.isEmpty(type) && "login".equals(type) || !started) {
            String fromWhere = intent.getStringExtra("from_where");
            boolean needGesturePass = false;
            for (String flag : ParamConstraint.FROM_WHERE_SKIP) {
                if (flag.equals(fromWhere)) {
                    needGesturePass = true;
                    break;
                }
            }
            // 来源不在跳过列表中时重新执行启动检查
            if (!needGesturePass) {
                startupHelper.restart();
            }
        }
        // Stored so that onResume, which follows a new intent, handles this intent rather than the
        // launch intent.
        pendingIntent = intent;
        setIntent(intent);
        // delay=false: an index jump from a new intent happens immediately, because the pager
        // already exists.
        handleIntent(intent, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SearchCache.getInstance().clear();
        MessageAutoResender.getInstance().startLoading();
        // Catches Error as well as Exception, so a failure while resetting the mine notices is
        // logged instead of stopping onResume.
        try {
            resetMineData();
        } catch (Exception | Error e) {
            AppLogger.info("LaunchActivity", Log.getStackTraceString(e));
        }

        setTitleEnabled(true);
        tabTitleManager.refreshTitle();
        // When loginRequired is false, the flag is set back to true and started is cleared, and
        // the whole reload and jump block is skipped for this resume.
        if (!loginRequired) {
            loginRequired = true;
            started = false;
        } else {
            if (pendingIntent == null) {
                pendingIntent = getIntent();
            }
            handleLaunchIntent(pendingIntent);

            if (!skipResumeLoad) {
                // onLoadFinished resets loaders 0 and 1, which leaves them not started, so after
                // the first load this path marks them changed.
                if (!isLoaderStarted(0)) {
                    notifyLoaderChanged(0);
                }
                if (!isLoaderStarted(1)) {
                    notifyLoaderChanged(1);
                }
                Log.i("LaunchActivity", "on loader content change");
                refreshContact();
            }
            skipResumeLoad = false;

            // 有待跳转的页面时打开它
            if (AppSession.getInstance().typeRef != null) {
                AppSession.TypeRef typeRef = AppSession.getInstance().typeRef;
                AppSession.getInstance().typeRef = null;
                Intent intent = new Intent(LaunchActivity.this, typeRef.clazz);
                intent.putExtra("transfor_data", typeRef.name);
                startActivity(intent);
                if (typeRef.clazz != null) {
                    AppLogger.info("LaunchActivity", "intent to clz = " + typeRef.clazz.getName() + "; d = " + typeRef.name);
                }
            }

            // Runs after the data reload on every resume that passes the login check.
            UriJumpHandler uriJumpHandler = new UriJumpHandler();
            uriJumpHandler.jumpPending(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!loginRequired) {
            return;
        }
    }

    public void refreshContact() {
        try {
            // The contact is read off the UI thread. It replaces the current contact only when
            // found; a SQL error is logged and keeps the old one.
            new BackgroundTask() {
                @Override
                public void run() {
                    try {
                        ContactDaoImpl dao = new ContactDaoImpl();
                        Contact contact = dao.getContact(MoaApplication.getInstance2().getCurrentUserId());
                        if (contact != null) {
                            MoaApplication.getInstance2().setCurrentContact(contact);
                        }
                    } catch (SQLException e) {
                        AppLogger.error("exception", e);
                    }
                }
            }.execute();
        } catch (OutOfMemoryError e) {
            AppLogger.error("exception", e);
        }
    }

    public void resetMineData() {
        MineNoticeHelper.reset();
    }

    @Override
    public void onProgress(int index, int count) {
        // Index 0 updates the message tab mark and the launcher icon badge. Index 1 updates only
        // the address-book tab mark. Any other index is ignored.
        switch (index) {
            case 0: {
                tabHost.getTab(0).setMarkCount(count);
                BadgeUtils.setBadgeCount(this, count);
            }
            break;
            case 1: {
                tabHost.getTab(1).setMarkCount(count);
            }
            break;
            default:
                break;
        }
    }

    public MessageFragment getMessageFragment() {
        return (MessageFragment) pagerAdapter.getFragment(0);
    }

    public boolean isNotFirstTab() {
        return tabHost.getTabSelected() != 0;
    }

    public void setTitleEnabled(boolean enabled) {
        tabTitleManager.setTitleEnabled(enabled);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<Object> loader = null;
        switch (id) {
            case 0:
                loader = new MessageTaskLoader(this, 1);
                break;
            case 1:
                loader = new UnTreatEventLoader(this, 1);
                break;
            case 2:
                loader = new InitCacheDataLoader(this);
                break;
            case 3:
                loader = new AddressBookLoader(this);
                break;
            case 5:
                loader = new RepairDataLoader(this, RepairDataLoader.repairType);
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case 0: {
                // Runs before the fragment check, so the unread badge is updated even when the
                // message fragment has not been created yet.
                updateUnreadCount(data);
                MessageFragment messageFragment = (MessageFragment) pagerAdapter.getFragment(0);
                if (messageFragment != null) {
                    messageFragment.setMessageList(data);
                    loadGroupChatMessages();
                    // The reset stops the loader, so isLoaderStarted(0) is false afterwards and
                    // onResume's notifyLoaderChanged(0) applies. If the fragment was null, no
                    // reset happens.
                    getSupportLoaderManager().getLoader(0).reset();
                }
            }
            break;
            case 1: {
                MessageFragment newMessageFragment = (MessageFragment) pagerAdapter.getFragment(0);
                if (newMessageFragment != null) {
                    newMessageFragment.setUntreatInfo(data);
                    // Reset only when the fragment took the data, as with loader 0.
                    getSupportLoaderManager().getLoader(1).reset();
                }
            }
            break;
            case 2: {
                if (data != null) {
                    Map counts = (Map) data;
                    MoaApplication.getInstance2().getContactCounts().putAll(counts);
                    getSupportLoaderManager().getLoader(2).reset();
                }
                break;
            }
            case 3: {
                if (data != null) {
                    // Only a positive count updates the address-book mark; a count of 0 leaves the
                    // previous mark in place.
                    int count = (Integer) data;
                    if (count > 0) {
                        onProgress(1, count);
                    }
                    getSupportLoaderManager().getLoader(3).reset();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    private void updateUnreadCount(Object data) {
        // Sums badgeCount over the ImListVO items, skipping discussion groups; data that is not a
        // List gives 0. Example: badges 3, 2 (discussion group) and 4 give 7.
        int count = 0;
        if (data instanceof List) {
            List<?> list = (List<?>) data;
            for (Object obj : list) {
                if (obj instanceof ImListVO) {
                    ImListVO vo = (ImListVO) obj;
                    if (vo.imType != ImListVO.ImType.DISCUSSGROUP)
                        count += vo.badgeCount;
                }
            }
        }
        onProgress(0, count);
    }

    private void loadGroupChatMessages() {
        // Loading, filtering and conversion run on a new thread. Only the groupChatLastTime update
        // goes back to the UI thread, taken from the first converted item.
        Thread mThread = new Thread() {
            @Override
            public void run() {
                super.run();
                ImGroupMessageService imGroupService = new ImGroupMessageService();
                List<IMGroupChatMessage> localGroupMessages = imGroupService.loadLocalGroupMessages();
                // Membership filtering depends on the current contact; if it has not been set yet,
                // no message is removed.
                filterOutsideContacts(localGroupMessages); //过滤出与登录用户联系人组所交集的组聊天对象
                DiscussHelper discussHelper = new DiscussHelper();
                imList = discussHelper.convertMessages(localGroupMessages);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if ((imList != null && imList.size() > 0) && imList.get(0) != null) {
                            MoaApplication.getInstance2().groupChatLastTime = imList.get(0).lastTime;
                        }
                    }
                });
            }
        };
        mThread.start();
    }

    private static final String TAG = "LaunchActivity";

    @Override
    public List<ImListVO> getItems() {
        return imList;
    }

    /**
     * Removes, through the iterator, each message whose group does not list the current contact as
     * a member. When the membership lookup throws, the message is kept and the error is logged.
     */
    private void filterOutsideContacts(List<IMGroupChatMessage> messageList) {
        ContactGroupDao contactGroupDao = new ContactGroupDao();
        Contact c = MoaApplication.getInstance2().getCurrentContact();
        if (c != null) {
            for (ListIterator<IMGroupChatMessage> iter = messageList.listIterator(); iter.hasNext(); ) {
                IMGroupChatMessage msg = iter.next();
                boolean is_in;
                try {
                    is_in = contactGroupDao.isMember(c.serverId, msg.group.serverId);
                    if (!is_in) {
                        iter.remove();
                    }
                } catch (SQLException e) {
                    AppLogger.error(TAG, e);
                }
            }
        } else {
            AppLogger.info(TAG, "filtNotIn: Login contact is null ");
        }
    }

    @Subscribe
    public void onEventMainThread(MinePlaceholder ph) {
        // The mark on tab 3, the setting tab, follows MineNoticeHelper.hasNotice() each time a
        // MinePlaceholder event arrives.
        boolean shouldShow = MineNoticeHelper.hasNotice();
        tabHost.getTab(3).setMarkVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A registered callback that handles the back key takes priority over the double-press
            // exit.
            if (callback != null && callback.handleBackKey()) {
                consumed = true;
            } else {
                if (!exitPending) {
                    // exitPending is still set if the toast fails, so the two-press exit keeps
                    // working.
                    try {
                        Toast.makeText(getApplicationContext(), R.string.cancel_alert, Toast.LENGTH_SHORT).show();
                    } catch (InflateException | OutOfMemoryError e) {
                        AppLogger.info("LaunchActivity", Log.getStackTraceString(e));
                    }
                    exitPending = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 2000);
                } else {
                    // Moves the task to the back instead of finishing, so the activity and its
                    // loaders stay alive.
                    moveTaskToBack(true);
                }
                consumed = true;
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * Replaces any earlier callback; passing null returns the back key to the double-press exit.
     */
    public void setCallback(LaunchCallback callback) {
        this.callback = callback;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPx) {
        }

        @Override
        public void onPageSelected(int position) {
            // Consumes a lock set by onTabReselected, so a tab-driven page change does not update
            // the title, select the tab and notify the fragment a second time.
            if (pageSelectLock.get()) {
                pageSelectLock.set(false);
                return;
            }

            updateTitle(position);
            // Keeps the TabHost selection in step with swipes, so the tab bar follows the pager.
            tabHost.getTab(position).select();
            pagerAdapter.notifyFragmentSelected(position);
        }

    }

    private class TabSelectionListener implements TabClickListener {

        @Override
        public void onTabDeselected(int index, TabItem item) {
            // Lets the page being left run its onPageHidden hook, if its fragment implements
            // ActivityLifecycleCallback.
            pagerAdapter.notifyFragmentDeselected(index);

        }

        @Override
        public void onTabReselected(int index, TabItem item) {
            pageSelectLock.set(true);
            updateTitle(index);
            selectTab(index);
        }

        @Override
        public void onTabSelected(int index, TabItem item) {
            // Only while the message page is selected and its tab has a mark does it scroll the
            // message list to the first unread item.
            if (item.hasMark() && getSelectedTab() == 0) {
                getMessageFragment().scrollToFirstUnread();
            }
        }
    }
}
