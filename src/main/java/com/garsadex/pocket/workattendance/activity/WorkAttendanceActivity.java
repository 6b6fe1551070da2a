/*
 * Drives the daily attendance sign-in screen: it loads today's attendance, watches location, shows
 * one row per sign slot and sends sign-in requests. AttendPresenter is created in onCreate, loads
 * data on each onStart and reports back through onResult, which sets attendData, syncedToday and
 * isAdmin, settles workMode and then calls refreshView on the UI thread. Location fixes arrive in
 * onLocated, which puts fixes inside the configured range into the shared LocationCache and always
 * keeps the newest fix in lastLocation. A sign button takes a point from the cache, or polls for
 * one with startLocationTimer, and calls signIn. signIn posts the request, then either updates the
 * slot and redraws or routes an exception result to one of the exception screens. Location runs
 * between onResume and onPause, and the sync broadcast receiver is registered between onStart and
 * onStop.
 */
package com.garsadex.pocket.workattendance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.vo.WifiInfo;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.LocationUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.main.activity.CrashLogUploader;
import com.garsadex.pocket.protobuf.PB_WaBoundStatus;
import com.garsadex.pocket.protobuf.PB_WaPosition;
import com.garsadex.pocket.protobuf.PB_WaSignBoundType;
import com.garsadex.pocket.protobuf.PB_WaSignRangeType;
import com.garsadex.pocket.protobuf.PB_WaSignResult;
import com.garsadex.pocket.protobuf.PB_WaSignTimeType;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.GroupAttendanceModel;
import com.garsadex.pocket.uin.widget.banner.AdvertBanner;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.WifiUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.utils.uid.DeviceUidUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.api.AutoSignConfig;
import com.garsadex.pocket.workattendance.api.LocationCache;
import com.garsadex.pocket.workattendance.api.presenter.AttendPresenter;
import com.garsadex.pocket.workattendance.constants.AttendanceCategory;
import com.garsadex.pocket.workattendance.data.AttendanceData;
import com.garsadex.pocket.workattendance.event.BoundInfoEvent;
import com.garsadex.pocket.workattendance.listener.LocationListener;
import com.garsadex.pocket.workattendance.net.RequestType;
import com.garsadex.pocket.workattendance.net.SignInRequest;
import com.garsadex.pocket.workattendance.net.SignInResult;
import com.garsadex.pocket.workattendance.pojo.AttendType;
import com.garsadex.pocket.workattendance.pojo.BoundInfo;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.pocket.workattendance.sync.AttendanceSyncHandler;
import com.garsadex.pocket.workattendance.wedgit.BindPhoneHintView;
import com.garsadex.pocket.workattendance.wedgit.SignInItemLayout;
import com.garsadex.pocket.workattendance.wedgit.SignInTimeHelper;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.AttendanceCacheManager;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.GpsHintDialog;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.WorkdayOverTimeItem;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click handler for the title bar and page buttons, as the callback target passed to
 * AttendPresenter, and as the ClickCall of the workday overtime row. Much of its state is mutable
 * fields shared between UI-thread code, presenter callbacks and a Timer thread.
 */
public class WorkAttendanceActivity extends BaseFragmentActivity implements View.OnClickListener, LocationListener, WorkdayOverTimeItem.ClickCall {
    private static final String TAG = WorkAttendanceActivity.class.getSimpleName();

    /**
     * Taken from the "back_to_from" intent extra. When it is false, finish() opens the main screen
     * at index 2 before closing this one.
     */
    private boolean backToFrom;
    private TitleBar titleBar;
    private ProgressBar progressBar;
    private View noDataView;
    private LinearLayout rootView;
    private TextView noDataText;
    private TextView weekText;
    private TextView dateText;
    private Button newAttendanceButton;
    private View overtimeView;
    private View autoSignLayout;
    private TextView autoSignText;
    private ImageView autoSignIcon;

    private AttendanceReceiver receiver;
    private View timeView;
    private LinearLayout dataLayout;

    private View updateHintView;
    private View dataView;
    private SignInTimeHelper signInHelper;
    /**
     * Counts sync retries started by ACTION_SYNC_FAILED broadcasts. Once it reaches 10, later
     * failure broadcasts are ignored for this activity instance.
     */
    private int retryCount = 0;
    //正常考勤显示模式
    private WorkMode workMode = WorkMode.WORK_UN_OVERTIME;
    /**
     * Set from the "location" extra of a request-code-2 result and forwarded to
     * TwiceAttendActivity by handleIntent.
     */
    private String location = "";

    /**
     * A null value after sync means no attendance applies today, and refreshView then shows the
     * empty state. In overtime mode it is instead built from the overtime template.
     */
    private AttendanceData attendData;
    private MoaAlertDialog leaveDialog;

    /**
     * Package-visible so AddressInputClickListener can set it. signIn reads this point, and the
     * exception screens read it too. It can come from the cache, from lastLocation via the timer,
     * from the manual dialog, or from the configured coordinates for auto-sign exceptions.
     */
    LocationPointInfo signLocation;
    /**
     * The newest fix from onLocated whether or not it is in range. startLocationTimer falls back
     * to it when the cache has nothing usable.
     */
    private LocationPointInfo lastLocation;

    /**
     * Countdown for startLocationTimer. It starts at 20 and drops by one per one-second tick.
     */
    private int locationTimeout;
    private TimerTask locationTimerTask;

    /**
     * Stays -1 until a successful request-code-2 result sets it to 3, and handleIntent only acts
     * when it is 3.
     */
    private int chooseType = -1;

    /**
     * A single Timer runs locationTimerTask on its own thread. It is cancelled in onDestroy, after
     * which nothing more can be scheduled on it.
     */
    private Timer timer = new Timer();

    private boolean isAdmin;
    /**
     * checkUpdate and the changed-config branch of signIn share this flag, so between them they
     * start a full sync at most once per activity instance.
     */
    private boolean isPulled = false;
    /**
     * Set by onResult. When it is false, refreshView shows the waiting state and checkUpdate
     * forces a sync.
     */
    private boolean syncedToday = false;

    /**
     * Taps on the date remaining before the debug location screen opens. It only counts down in
     * debug builds.
     */
    private int testClickCount = 5;
    /**
     * True only for workday overtime, meaning existing attendance converted to overtime data. It
     * is passed as "is_extra" to the reason screen.
     */
    private boolean isExtra;
    /**
     * True when overtime runs without a normal attendance for the day. Two exception screens then
     * take the address list from the server result instead of from attendData.
     */
    private boolean isHolidayOvertime; //是否是休息日加班

    /**
     * Filled only when locationType is 1, either in signIn or lazily in startExceptionSign.
     * Otherwise it keeps whatever it held before and is still passed to the exception screens.
     */
    private WifiInfo wifiInfo;//wifi信息

    AttendPresenter presenter;

    private BindPhoneHintView bindPhoneHintView;//绑定手机提示

    /**
     * A shared singleton. onLocated adds only fixes within range, so a non-null
     * getRecentLocation() is what lets a sign click skip the timer.
     */
    LocationCache locationCache = LocationCache.getInstance();

    /**
     * Time of the last toast shown by onError. It throttles error toasts to at most one per five
     * seconds.
     */
    private long lastToastTime = 0l;

    // 手动输入测试地址的对话框
    AlertDialog dialog;

    /**
     * Order matters here: the views must be found before listeners are bound, and initHelpers
     * needs timeView. The presenter must exist before onStart calls loadData. The EventBus
     * registration here is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_attendance);
        AppLogger.info(TAG, "考勤首页");
        EventBus.getDefault().register(this);
        initViews();
        bindListeners();
        initHelpers();
        parseIntent();
        AdvertBanner.showGroupAdvert(this, dataLayout, "workattendance");
    }

    /**
     * The receiver registered here is unregistered in onStop. loadData runs on every start, so
     * returning to the screen reloads the data, and the result arrives later through onResult.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AppLogger.info(TAG, "onStart");
        registerSignReceiver();
        presenter.loadData();
    }

    /**
     * Location is started on every resume and stopped in onPause, so fixes only arrive while the
     * screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkSignSetting();
        updateBoundStatus();

    }

    /**
     * When the screen was not opened with back_to_from, leaving it first launches the main screen
     * at index 2. Both paths then call super.finish().
     */
    @Override
    public void finish() {
        if (backToFrom) {
            super.finish();
        } else {
            new MainIntentManager().startAtIndex(this, 2, "exit_workattendance");
            super.finish();
        }
    }

    /**
     * The helper gets the current server time offset here, and AttendanceReceiver updates it after
     * each successful sync.
     */
    private void initHelpers() {
        signInHelper = new SignInTimeHelper(this, timeView, ApplicationUtils.getServerTimeOffset());
        receiver = new AttendanceReceiver();
        presenter = new AttendPresenter(this);
    }

    private void parseIntent() {
        if (getIntent() != null) {
            backToFrom = getIntent().getBooleanExtra("back_to_from", false);
        }
    }

    /**
     * The "skip_setting" flag is written before the GPS check. Only the first call that finds the
     * flag unset can show the GPS hint; every later call starts location directly. The check
     * returns early if the activity is finishing, so no location is started while closing.
     */
    private void checkSignSetting() {
        if (isFinishing()) {
            return;
        }
        presenter.prepareLocation();
        PreferenceStore store = MoaApplication.getInstance2().getKvStore();
        if (!store.getBoolean("skip_setting")) {
            store.putBoolean("skip_setting", true);
            if (ActivityUtils.isGpsEnabled(this)) {
                presenter.startLocation();
            } else {
                showGpsHint();
            }
        } else {
            presenter.startLocation();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Acts only when the intent carries has_choose_type == 1 and the request-code-2 flow has set
     * chooseType to 3. It then opens TwiceAttendActivity with request code 4, and an OK result
     * from that opens the settings screen in manager mode.
     */
    public void handleIntent(Intent intent) {
        if (intent.getIntExtra("has_choose_type", 0) == 1) {
            if (chooseType == 3) {
                Intent dataIntent = new Intent();
                dataIntent.putExtra("location", location);
                dataIntent.setClass(this, TwiceAttendActivity.class);
                startActivityForResult(dataIntent, 4);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterSignReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.stopLocation();
    }

    @Subscribe
    public void onEventMainThread(final BoundInfoEvent event) {
        AppLogger.info(TAG, "======" + TAG + "==>onEventMainThread======event=" + event);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event != null && attendData != null) {
                    updateBindHint(event.boundStatus, event.boundInfo);
                }
            }
        });
    }

    /**
     * Uses the bound state cached in AutoSignConfig. The phone-binding hint stays hidden while
     * there is no attendance data.
     */
    private void updateBoundStatus() {
        if (attendData != null) {
            int boundStatus = AutoSignConfig.getBoundStatus();
            AppLogger.info(TAG, "boundStatus=" + boundStatus);
            updateBindHint(boundStatus, AutoSignConfig.getBoundInfo());
        } else {
            bindPhoneHintView.setVisibility(View.GONE);
        }
    }

    /**
     * The hint shows only when the status equals the ordinal of WA_BOUND_STATUS_ENABLE and the
     * bound info has a non-empty uniqueCode. If that code equals this device's uid, the bound
     * state is shown; any other code shows the change layout. A null boundInfo or an empty code
     * hides the hint.
     */
    private void updateBindHint(int boundStatus, BoundInfo boundInfo) {
        if (boundStatus == PB_WaBoundStatus.WA_BOUND_STATUS_ENABLE.ordinal()) {
            if (boundInfo == null || TextUtils.isEmpty(boundInfo.uniqueCode)) {
                bindPhoneHintView.setVisibility(View.GONE);
                return;
            }
            String currentPhone = DeviceUidUtils.getUid(this);
            bindPhoneHintView.setVisibility(View.VISIBLE);
            if (boundInfo.uniqueCode.equals(currentPhone)) {
                bindPhoneHintView.showBindState();
            } else {
                bindPhoneHintView.showChangeLayout();
            }
        } else {
            bindPhoneHintView.setVisibility(View.GONE);
        }
    }


    /**
     * Cancelling the Timer stops any pending location poll, and cancelling the task as well covers
     * a task that is already scheduled. An open early-leave dialog is dismissed so it does not
     * outlive the window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (leaveDialog != null && leaveDialog.isShowing()) {
            leaveDialog.dismissDialog();
        }
        timer.cancel();
        if (locationTimerTask != null) {
            locationTimerTask.cancel();
        }
        presenter.destroy();
    }


    /**
     * The filter covers sync done and sync failed, the only two actions AttendanceReceiver
     * handles.
     */
    private void registerSignReceiver() {
        if (receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BroadcastActions.ACTION_SYNC_DONE);
            filter.addAction(BroadcastActions.ACTION_SYNC_FAILED);
            // 注册广播
            registerReceiver(receiver, filter);
        }
    }

    /**
     * The call is wrapped because Android's unregisterReceiver throws IllegalArgumentException
     * when the receiver is not registered. The failure is only logged.
     */
    private void unregisterSignReceiver() {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                AppLogger.info(TAG, "unregister exception:" + e.toString());
            }
        }
    }

    private void initViews() {
        // Both right items start hidden. updateTitleBar shows them once admin and created flags
        // are known.
        titleBar = TitleBar.create(this, this, this, this, R.string.attendance, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.statistics, TextView.class, R.string.manager);
        titleBar.hideRightItem(0);
        titleBar.hideRightItem(1);
        timeView = findViewById(R.id.time);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        updateHintView = findViewById(R.id.update_hint);
        dataView = findViewById(R.id.data_view);
        // Same view id as dataView. The advert banner in onCreate is added into this layout.
        dataLayout = (LinearLayout) findViewById(R.id.data_view);
        overtimeView = findViewById(R.id.work_overtime);
        noDataText = (TextView) findViewById(R.id.no_data_item);
        weekText = (TextView) findViewById(R.id.day_week);
        dateText = (TextView) findViewById(R.id.day_time);
        noDataView = findViewById(R.id.no_data);
        newAttendanceButton = (Button) findViewById(R.id.new_workattendance);
        autoSignLayout = findViewById(R.id.auto_sign_layout);
        autoSignText = (TextView) findViewById(R.id.auto_sign_text);
        autoSignIcon = (ImageView) findViewById(R.id.auto_sign_icon);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        bindPhoneHintView = (BindPhoneHintView) findViewById(R.id.bindPhoneHintView);
    }

    private void bindListeners() {
        if (newAttendanceButton != null) {
            newAttendanceButton.setOnClickListener(this);
        }
        if (autoSignLayout != null) {
            autoSignLayout.setOnClickListener(this);
        }
        if (overtimeView != null) {
            overtimeView.setOnClickListener(this);
        }
        if (dateText != null) {
            dateText.setOnClickListener(this);
        }

    }

    /**
     * While today has not been synced, the no-data area is shown with the progress bar and the
     * sign rows are hidden. AttendanceReceiver's reload replaces this state.
     */
    private void showNoSyncState() {
        AppLogger.info(TAG, "当天没有同步过考勤");
        noDataView.setVisibility(View.VISIBLE);
        findViewById(R.id.root_view).setVisibility(View.GONE);
        autoSignLayout.setVisibility(View.INVISIBLE);
        noDataView.setVisibility(View.VISIBLE);
        overtimeView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Requires a non-null attendData, which refreshView guarantees. Positions are initialised
     * before the rows are rendered. In normal mode the auto-sign entry shows only if the first
     * slot exists and is valid; overtime always hides it.
     */
    private void showSignData() {
        AppLogger.info(TAG, "initData:" + (attendData.once ? "一天一次考勤" : "一天两次考勤"));
        //初始化地址段
        AttendanceDataLoader.initPositions(attendData);
        // 填充每条考勤的数据
        renderSignItems();
        AppLogger.info(TAG, "sign location: latitude:" + attendData.info.latitude + " longitude:" + attendData.info.longitude + " address:" + attendData.info.address + "locationType:" + AttendanceCacheManager.getInstance().locationType);
        WifiUtils.logWifis(attendData.info.wifiList, TAG);
        overtimeView.setVisibility(View.GONE);
        if (workMode == WorkMode.WORK_OVERTIME) {
            titleBar.setCenterTextResource(R.string.over_time_attendance);
            autoSignLayout.setVisibility(View.INVISIBLE);
        } else {
            // 标题栏显示应用名称
            titleBar.setCenterText(AppCenterService.getAppName((short) 17));
            // With an empty slot list, autoSignLayout keeps whatever visibility an earlier state
            // gave it.
            if (attendData.signInVos.size() > 0) {
                AttendanceData.SignInVo firstVo = attendData.signInVos.get(0);
                autoSignLayout.setVisibility(firstVo != null && firstVo.valid ? View.VISIBLE : View.INVISIBLE);
            }
        }
        noDataView.setVisibility(View.GONE);
        newAttendanceButton.setVisibility(View.GONE);
        findViewById(R.id.root_view).setVisibility(View.VISIBLE);
        updateDateText();
    }

    /**
     * Only normal mode fills the message. If the user is an admin, the text depends on hasCreated:
     * when true it shows admin_no_workattendance with no button; when false it shows the create
     * button. Non-admins get user_no_workattendance. When hasRelated is set, a nonWorkday replaces
     * the text with un_work_workattendance and offers the overtime entry; otherwise
     * start_workattendance shows in orange.
     */
    private void showNoAttendanceState() {
        //同步到考勤, 但是考勤为空
        AppLogger.info(TAG, "同步过考勤，考勤为空");
        updateDateText();
        noDataView.setVisibility(View.VISIBLE);
        findViewById(R.id.root_view).setVisibility(View.GONE);
        autoSignLayout.setVisibility(View.INVISIBLE);
        noDataView.setVisibility(View.VISIBLE);
        if (workMode == WorkMode.WORK_UN_OVERTIME) {
            progressBar.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setTextColor(getResources().getColor(R.color.center_screen_tip_text_color));
            //是否有创建过考勤
            if (isAdmin) {
                AppLogger.info(TAG, "是否创建过考勤 :" + AttendanceCacheManager.getInstance().hasCreated);
                if (AttendanceCacheManager.getInstance().hasCreated) {
                    newAttendanceButton.setVisibility(View.GONE);
                    noDataText.setText(R.string.admin_no_workattendance);
                } else {
                    newAttendanceButton.setVisibility(View.VISIBLE);
                    noDataText.setText(R.string.no_use_workattendance);
                }
            } else {
                newAttendanceButton.setVisibility(View.GONE);
                noDataText.setText(R.string.user_no_workattendance);
            }

            // 是否有关联的考勤
            AppLogger.info(TAG, "是否有关联的考勤 :" + AttendanceCacheManager.getInstance().hasRelated);
            if (!AttendanceCacheManager.getInstance().hasRelated) {
                overtimeView.setVisibility(View.GONE);
            } else {
                if (AttendanceCacheManager.getInstance().nonWorkday) {
                    noDataText.setText(R.string.un_work_workattendance);
                    overtimeView.setVisibility(View.VISIBLE);
                    noDataText.setTextColor(getResources().getColor(R.color.center_screen_tip_text_color));
                } else {
                    overtimeView.setVisibility(View.GONE);
                    noDataText.setText(R.string.start_workattendance);
                    noDataText.setTextColor(getResources().getColor(R.color.color_orange));
                }
            }
        }
    }

    /**
     * 初始化签到页面
     */
    private void refreshView() {
        //标题、右侧按钮显示
        //自动考勤控件
        updateTitleBar();
        updateAutoSignView();
        updateBoundStatus();
        // Exactly one of three states is shown: no sync yet, sync with data, or sync without data.
        // Title, auto-sign entry and binding hint are updated first in every case.
        if (!syncedToday) {
            showNoSyncState();
        } else if (attendData != null) {
            showSignData();
        } else {
            showNoAttendanceState();
        }

    }


    /**
     * When the first flag is false, the entry becomes an information link with orange text and no
     * background, and its click opens SettingAPPActivity with the about title. Otherwise the
     * per-person flag picks the green on-look or the gray off-look.
     */
    private void updateAutoSignView() {
        boolean enable = AutoSignConfig.isAutoSignEnabled();
        boolean isOpen = AutoSignConfig.isPersonAutoSignEnabled();
        // 是否可以自动签到
        if (enable) {
            autoSignText.setText(isOpen ? R.string.open_sign : R.string.close_sign);
            autoSignText.setTextColor(getResources().getColor(isOpen ? R.color.color_green : R.color.text_color_gray_info));
            autoSignIcon.setBackgroundResource(isOpen ? R.drawable.open_auto_sign : R.drawable.close_auto_sign);
            autoSignLayout.setBackgroundResource(isOpen ? R.drawable.shape_green_radius : R.drawable.shape_radius);
        } else {
            autoSignText.setText(R.string.about_work_attendance_tips);
            autoSignText.setTextColor(getResources().getColor(R.color.text_color_ff7e00));
            autoSignIcon.setBackgroundResource(R.drawable.v2__workattendance__about_work_attendance_icon);
            autoSignLayout.setBackgroundDrawable(null);
        }

    }

    /**
     * A slot recorded as WA_SIGN_SUCCESS but with boundType equal to WA_BOUND_INVALID's ordinal is
     * drawn as WA_SIGN_EXCEPTION, with the later icon and the sign time. The stored status is not
     * changed.
     */
    private void updateSignIcon(AttendanceData.SignInVo signInVo, SignInItemLayout signItemView) {
        // 打卡按钮设置状态
        TwiceAttendItem.AttendResultStatue status = signInVo.record.status;
        if (signInVo.record.boundType == PB_WaSignBoundType.WA_BOUND_INVALID.ordinal() && signInVo.record.status == TwiceAttendItem.AttendResultStatue.WA_SIGN_SUCCESS) {
            status = TwiceAttendItem.AttendResultStatue.WA_SIGN_EXCEPTION;
        }
        AppLogger.info(TAG, "---------updateIcon-----------status=" + status + "，boundType=" + signInVo.record.boundType);
        System.out.println("---------updateIcon-----------status=" + status + "，boundType=" + signInVo.record.boundType);
        System.out.println("------SigninTimeText:" + signItemView.getSigninTimeText());
        // Among the handled statuses, only WA_CAN_SIGN enables the button and icon. The success
        // and exception cases also show the formatted sign time.
        switch (status) {
            case WA_NOT_START: {
                signItemView.setSigninBtnEnabled(false);
                signItemView.setIconEnable(false);
                break;
            }
            case WA_CAN_SIGN: {
                signItemView.setSigninBtnEnabled(true);
                signItemView.setIconEnable(true);
                break;
            }
            case WA_SIGN_SUCCESS: {
                signItemView.setSigninBtnEnabled(false);
                signItemView.setIconEnable(false);
                signItemView.setSigninTimeVisibility(View.VISIBLE);
                signItemView.setSigninTime(TimeUtils.formatTime(signInVo.record.signTime));
                System.out.println("------WA_SIGN_SUCCESS-------");
                break;
            }
            case WA_SIGN_EXCEPTION: {
                AppLogger.info(TAG, "---------异常签到-----------");
                signItemView.setSigninBtnEnabled(false);
                signItemView.setIconEnable(false);
                signItemView.setActionIconVisibility(View.VISIBLE);
                signItemView.setActionIcon(R.drawable.later_icon);
                signItemView.setSigninTimeVisibility(View.VISIBLE);
                signItemView.setSigninTime(TimeUtils.formatTime(signInVo.record.signTime));
                System.out.println("------WA_SIGN_EXCEPTION-------");
                break;
            }
            case WA_AUTO_SIGN_EXCEPTION_NO_REASON: {
                signItemView.setSigninBtnEnabled(false);
                signItemView.setIconEnable(false);
                signItemView.setActionIconVisibility(View.VISIBLE);
                signItemView.setActionIcon(R.drawable.add_result);
                signItemView.setSigninTimeVisibility(View.VISIBLE);
                signItemView.setSigninTime(TimeUtils.formatTime(signInVo.record.signTime));
                System.out.println("------WA_AUTO_SIGN_EXCEPTION_NO_REASON-------");
                break;
            }
            case WA_INVALID: {
                signItemView.setSigninBtnEnabled(false);
                signItemView.setIconEnable(false);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Fills one row from its slot. Labels come from the overtime array or from the once/twice
     * array, indexed by the slot's position. Invalid slots are hidden and get no listeners.
     * Begin-work rows take their state from their own status, while end-work rows also look at the
     * previous slot.
     */
    private void bindSignItem(SignInItemLayout signItemView, AttendanceData.SignInVo signInVo, int index) {
        if (signItemView == null || signInVo == null) {
            return;
        }
        // 设置每条打卡的内容
        String[] offNames; // 设置正常考勤上下班名称
        // 加班考勤
        if (workMode == WorkMode.WORK_OVERTIME) {
            offNames = getResources().getStringArray(R.array.overtime_attendance_name);
        } else {
            offNames = getResources().getStringArray(attendData.once ? R.array.one_attendance : R.array.attendance_name);
        }
        AttendanceData.SignInVo preSignInVo = null;
        // The first row has no predecessor, so preSignInVo stays null and its end-work gating
        // falls through to updateSignIcon.
        if ((index - 1) >= 0) {
            preSignInVo = attendData.signInVos.get(index - 1);
        }
        signItemView.setVo(signInVo);
        AppLogger.info(TAG, "update Sign Layout" + signInVo.toString());
        // 考勤时间段不存在, 不显示打卡信息
        if (!signInVo.valid) {
            signItemView.setVisibility(View.GONE);
            return;
        }
        signItemView.setVisibility(View.VISIBLE);

        if (signInVo.rule.twiceType == AttendType.B_WORK) {
            // 设置上下班名称
            if (offNames != null && offNames.length > index) {
                signItemView.setOnOffText(offNames[index]);
            }
            if (signInVo.valid) {
                signInHelper.updateLayout(signItemView, signInVo.rule.lateTime, AttendType.B_WORK);

                signItemView.setSigninBtnText(R.string.sign_on_workattendance);
                signItemView.setSigninBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view's tag is expected to hold its SignInItemLayout. A null
                        // tag aborts before any loading indicator is shown.
                        SignInItemLayout tag = (SignInItemLayout) v.getTag();
                        if (tag == null) {
                            AppLogger.info(TAG, "sign on tag is null");
                            return;
                        }
                        //正在签到
                        showLoading(R.string.sign_now);
                        final AttendanceData.SignInVo signInVo1 = tag.getVo();
                        // An in-range cached point signs at once. Otherwise startLocationTimer
                        // polls for up to about twenty seconds; the workType 0 passed along means
                        // begin work.
                        signLocation = locationCache.getRecentLocation();
                        if (signLocation != null) {
                            signIn(0, signInVo1);
                        } else {
                            startLocationTimer(0, signInVo1);
                        }
                    }
                });
                signItemView.setActionIconOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SignInItemLayout tag = (SignInItemLayout) v.getTag();
                        if (tag == null) {
                            AppLogger.info(TAG, "sign on reason tag is null");
                            return;
                        }
                        AttendanceData.SignInVo signInVo1 = tag.getVo();
                        // For an auto-sign exception with no reason, the configured coordinates
                        // become signLocation and a SignInResult holding only the orderId is
                        // built. startExceptionSign then routes it to startAutoSignException,
                        // because the status matches and workType is 0. Every other status opens
                        // the reason screen.
                        if (signInVo1.record.status == TwiceAttendItem.AttendResultStatue.WA_AUTO_SIGN_EXCEPTION_NO_REASON) {
                            signLocation = new LocationPointInfo();
                            signLocation.latitude = attendData.info.latitude;
                            signLocation.longitude = attendData.info.longitude;
                            SignInResult signInResult = new SignInResult();
                            signInResult.orderId = signInVo1.record.orderId;
                            startExceptionSign(0, signInResult, signInVo1);
                        } else {
                            startReasonActivity(0, signInVo1);
                        }
                    }
                });

                // 调整上班
                if (workMode == WorkMode.WORK_UN_OVERTIME) {
                    signItemView.setOnOffTimeVisibility(View.VISIBLE);
                    signItemView.setOnOffTime(TimeUtils.formatTime(signInVo.rule.lateTime));
                } else {
                    signItemView.setOnOffTimeVisibility(View.GONE);
                }

                updateSignIcon(signInVo, signItemView);
                // This overrides the text set at 646 with the entry of on_workattendance_statue at
                // the status ordinal, so the array needs an entry for each enum value.
                signItemView.setSigninBtnText(getResources().getStringArray(R.array.on_workattendance_statue)[signInVo.record.status.ordinal()]);
            }
        } else if (signInVo.rule.twiceType == AttendType.E_WORK) {
            if (offNames != null && offNames.length > index) {
                signItemView.setOnOffText(offNames[index]);
            }
            if (signInVo.valid) {
                signInHelper.updateLayout(signItemView, signInVo.rule.lateTime, AttendType.E_WORK);
                signItemView.setSigninBtnText(R.string.sign_off_workattendance);
                signItemView.setSigninBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SignInItemLayout tag = (SignInItemLayout) v.getTag();
                        if (tag == null) {
                            AppLogger.info(TAG, "sign off  tag is null");
                            return;
                        }
                        //正在签到
                        final AttendanceData.SignInVo signInVo1 = tag.getVo();
                        // 正正在打卡..
                        showLoading(R.string.sign_off_now);
                        // Same flow as begin work, but workType 1, so signIn requests WA_END_WORK.
                        signLocation = locationCache.getRecentLocation();
                        if (signLocation != null) {
                            signIn(1, signInVo1);
                        } else {
                            startLocationTimer(1, signInVo1);
                        }
                    }
                });

                signItemView.setActionIconOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SignInItemLayout tag = (SignInItemLayout) v.getTag();
                        if (tag == null) {
                            AppLogger.info(TAG, "sign off reason tag is null");
                            return;
                        }
                        AttendanceData.SignInVo signInVo1 = tag.getVo();
                        startReasonActivity(1, signInVo1);
                    }
                });
            }
            // 第二次打卡是否可以打卡
            if (preSignInVo != null && preSignInVo.valid && signInVo.record.status.ordinal() < TwiceAttendItem.AttendResultStatue.WA_SIGN_SUCCESS.ordinal() && preSignInVo.record.status.ordinal() >= TwiceAttendItem.AttendResultStatue.WA_SIGN_SUCCESS.ordinal()) {
                signItemView.setSigninBtnEnabled(true);
                signItemView.setIconEnable(true);
                signItemView.setSigninBtnText(getResources().getStringArray(R.array.off_workattendance_statue)[TwiceAttendItem.AttendResultStatue.WA_CAN_SIGN.ordinal()]);
            } else if (preSignInVo != null && preSignInVo.valid && preSignInVo.record.status.ordinal() < TwiceAttendItem.AttendResultStatue.WA_SIGN_SUCCESS.ordinal() && signInVo.record.status.ordinal() < TwiceAttendItem.AttendResultStatue.WA_SIGN_SUCCESS.ordinal()) {
                signItemView.setSigninBtnEnabled(false);
                signItemView.setIconEnable(false);
                signItemView.setSigninBtnText(getResources().getStringArray(R.array.off_workattendance_statue)[0]);
            } else {
                updateSignIcon(signInVo, signItemView);
                signItemView.setSigninBtnText(getResources().getStringArray(R.array.off_workattendance_statue)[signInVo.record.status.ordinal()]);
            }

            // 调整下班
            if (workMode == WorkMode.WORK_UN_OVERTIME) {
                signItemView.setOnOffTimeVisibility(View.VISIBLE);
                signItemView.setOnOffTime(TimeUtils.formatTime(signInVo.rule.lateTime));
            } else {
                signItemView.setOnOffTimeVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds every row from scratch. currentVo ends as the last valid slot. In normal mode, if
     * that slot is end-work and signed as success or exception, a workday overtime entry row is
     * inserted at index 0, above the slots.
     */
    private void renderSignItems() {
        rootView.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        SignInItemLayout signItemView;
        AttendanceData.SignInVo currentVo = null;
        if (attendData != null) {
            if (attendData.signInVos != null) {
                if (attendData.signInVos.size() > 0) {
                    for (int i = 0; i < attendData.signInVos.size(); i++) {
                        AttendanceData.SignInVo signInVo = attendData.signInVos.get(i);
                        if (signInVo.valid) {
                            currentVo = signInVo;
                        }
                        signItemView = new SignInItemLayout(this);
                        signItemView.setLineView(timeView);
                        bindSignItem(signItemView, signInVo, i);
                        rootView.addView(signItemView, layoutParams);
                    }
                    if (workMode != WorkMode.WORK_OVERTIME && currentVo != null) {
                        if (currentVo.record.twiceType == com.garsadex.pocket.workattendance.pojo.AttendType.E_WORK
                                && (currentVo.record.status == TwiceAttendItem.AttendResultStatue.WA_SIGN_EXCEPTION
                                || currentVo.record.status == TwiceAttendItem.AttendResultStatue.WA_SIGN_SUCCESS)) {
                            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            WorkdayOverTimeItem overTimeItem;
                            overTimeItem = new WorkdayOverTimeItem(this, this);
                            rootView.addView(overTimeItem.getView(), 0, layoutParams);
                        }
                    }
                }
            }
        }

    }

    /**
     * Called by the WorkdayOverTimeItem row added in renderSignItems, and it opens the same
     * confirmation as the work_overtime view.
     */
    @Override
    public void onClickCall(View v) {
        showOvertimeDialog();
    }

    /**
     * Handles title bar items and page views registered in bindListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.view_title_left: {
                finish();
                break;
            }
            case R.id.view_title_right: {
                // The statistics item is disabled until deliver runs, so repeated taps cannot
                // start several checks. deliver re-enables it on both success and failure.
                titleBar.getRightView(0).setEnabled(false);
                AttendanceDataLoader.checkStatistics(new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        //正在同步
                        showLoading(R.string.load_data);
                    }

                    @Override
                    public <T> void deliver(final Callback.CallbackInfo<T> info) {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        ActivityUtils.runOnUiThread(WorkAttendanceActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                onRefresh();
                                titleBar.getRightView(0).setEnabled(true);
                                if (info.data != null && !info.error) {
                                    // A true result opens settings in look mode, and false opens
                                    // statistics through the presenter. A null result or an error
                                    // only toasts load_failed.
                                    if ((Boolean) info.data) {
                                        Intent intent = new Intent(WorkAttendanceActivity.this, WorkAttendanceSettingActivity.class);
                                        intent.putExtra("action_mode", WorkAttendanceSettingActivity.AttendanceMode.LOOK_MODE);
                                        startActivity(intent);
                                    } else {
                                        presenter.openStatistics(WorkAttendanceActivity.this);
                                    }
                                } else {
                                    showToastById(R.string.load_failed);
                                }
                            }
                        });
                    }
                });
                break;
            }
            // 管理
            case R.id.view_title_right2: {
                Intent intent = new Intent(this, WorkAttendanceSettingActivity.class);
                intent.putExtra("action_mode", WorkAttendanceSettingActivity.AttendanceMode.MANAGER_MODE);
                startActivity(intent);
                break;
            }
            case R.id.day_time: {
                // 测试
                if (AppLogger.isDebug() && --testClickCount == 0) {
                    Intent intent = new Intent(this, TestLocation.class);
                    startActivity(intent);
                    testClickCount = 5;
                }
                break;
            }
            case R.id.auto_sign_layout: {
                Intent intent = new Intent(this, SettingAPPActivity.class);
                if (!AutoSignConfig.isAutoSignEnabled()) {
                    intent.putExtra("app_title", getString(R.string.about_work_attendance_tips));
                } else {
                    intent.putExtra("app_title", getString(R.string.auto_sign_title));
                }
                // Request code 200 makes onActivityResult redraw the auto-sign entry when the
                // settings screen returns OK.
                startActivityForResult(intent, 200);
                break;
            }
            case R.id.work_overtime: {
                showOvertimeDialog();
                break;
            }
            // 新建考勤
            case R.id.new_workattendance: {
                // Pending groups are cleared before opening the map, so the new attendance does
                // not start with groups left from an earlier flow.
                MoaApplication.getInstance2().getPendingGroups().clear();
                AppRouter.MiscIntents.startMapProcessUse(this, true, 2, getString(R.string.workattendance_map_title));
                break;
            }
        }
    }

    /**
     * 签到
     */
    public void signIn(final int workType, final AttendanceData.SignInVo signInVo) {
        // Needs attendData and signLocation. Without either it only refreshes and toasts. The
        // callback may arrive off the UI thread: resync and flag work happen there, and all view
        // work is posted to the UI thread.
        if (attendData == null) {
            AppLogger.info(TAG, "考勤对象为空");
            onRefresh();
            showCenterToastById(R.string.wrk_data_null);
            return;
        }
        if (signLocation == null) {
            AppLogger.info(TAG, "考勤地址为空");
            onRefresh();
            showCenterToastById(R.string.location_data_null);
            return;
        }
        final SignInRequest req = new SignInRequest();
        req.overtime = workMode == WorkMode.WORK_OVERTIME;
        req.serverId = attendData.info.serverId;
        req.deviceUid = DeviceUidUtils.getUid(this);
        PB_WaPosition posInfo = new PB_WaPosition();
        posInfo.latitude = signLocation.latitude;
        posInfo.longitude = signLocation.longitude;
        posInfo.address = signLocation.shortAddress;
        req.position = posInfo;
        // Any workType other than 0 is sent as end of work.
        req.waType = workType == 0 ? PB_WaType.WA_BEGIN_WORK : PB_WaType.WA_END_WORK;
        req.index = signInVo.rule.index;
        //wifi信息

        if (AttendanceCacheManager.getInstance().locationType == 1) {
            wifiInfo = WifiUtils.getCurrentWifi(this);
            req.wifiInfo = wifiInfo;
            AppLogger.info(TAG, "当前的wifi信息: " + wifiInfo.toString() + "ssid:" + wifiInfo.ssid);
        }
        req.locType = AttendanceCacheManager.getInstance().locationType;
        AppLogger.info(TAG, "签到类型：index: " + req.index + " type:" + req.waType.name() + "locType:" + req.locType);
        AttendanceDataLoader.signIn(req, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> callbackInfo) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                // These codes mean the server's attendance setup changed. The first such reply
                // starts a full sync; isPulled blocks later ones. An invalid overtime also uploads
                // the crash log and clears "is_over_time", so the next initWorkMode starts in
                // normal mode.
                if (callbackInfo.errorCode == ErrorCodes.WA_ATTENDANCE_CHANGED
                        || callbackInfo.errorCode == ErrorCodes.WA_ATTENDANCE_DELETED
                        || callbackInfo.errorCode == ErrorCodes.WA_TIME_CHANGED
                        || callbackInfo.errorCode == ErrorCodes.WA_POSITION_CHANGED
                        || callbackInfo.errorCode == ErrorCodes.WA_MEMBER_CHANGED
                        || callbackInfo.errorCode == ErrorCodes.WA_OVERTIME_INVALID) {

                    if (!isPulled) {
                        isPulled = true;
                        AttendanceDataLoader.sync(new AttendanceSyncHandler(), RequestType.SYNC_SIGN);
                    }
                    // 转为正常模式
                    // 上传日志
                    if (callbackInfo.errorCode == ErrorCodes.WA_OVERTIME_INVALID) {
                        CrashLogUploader.upload(WorkAttendanceActivity.this, StoragePaths.LOG_PATH);
                        MoaApplication.getInstance2().getKvStore().putBoolean("is_over_time", false);
                    }
                }
                ActivityUtils.runOnUiThread(WorkAttendanceActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Error replies show a message for the code and stop here, so the slot's
                        // status stays unchanged.
                        if (callbackInfo.error) {
                            AppLogger.info(TAG, "sign workattendance is err" + callbackInfo.errorCode);
                            showCenterToast(new ErrorMessages().getErrorMessage(WorkAttendanceActivity.this, callbackInfo.errorCode));
                            onRefresh();
                            return;
                        }

                        if (attendData == null) {
                            onRefresh();
                        } else {
                            SignInResult result = (SignInResult) callbackInfo.data;
                            if (result == null) {
                                onRefresh();
                                AppLogger.info(TAG, "sign  result:" + result);
                                return;
                            }
                            AppLogger.info(TAG, "sign  result:" + result.signResult);
                            // In overtime mode, an exception result or an invalid binding goes to
                            // handleOvertimeResult and skips the normal status update below.
                            if (workMode == WorkMode.WORK_OVERTIME) {
                                if (result.signResult == PB_WaSignResult.WA_SIGN_EXCEPTION || (result.boundType != null && result.boundType == PB_WaSignBoundType.WA_BOUND_INVALID.ordinal())) {
                                    handleOvertimeResult(workType, result, signInVo);
                                    onRefresh();
                                    return;
                                }
                                //加班把后台返回的orderId，保存起来
                                if (result.serverId > 0) {
                                    attendData.info.serverId = result.serverId;
                                }
                            }
                            if (workType == 0 || workType == 1) {
                                signInVo.record.signTime = result.signTime; // 更新打卡时间
                                // 设置打卡状态
                                TwiceAttendItem.AttendResultStatue statue = AttendanceUtils.toStatus(result.signResult);
                                if (statue != null) {
                                    signInVo.record.status = statue;
                                    // The list entry at signInVo.index is looked up here, and it
                                    // receives the updated record at the end, so the redraw sees
                                    // it.
                                    AttendanceData.SignInVo signInVo2 = attendData.signInVos.get(signInVo.index); // index
                                    AppLogger.info(TAG, "begin result:" + signInVo2.record.status.name());

                                    // An exception, or a success with invalid binding, resets the
                                    // slot to WA_CAN_SIGN so the button stays usable, and then
                                    // opens the matching exception screen. Example: signResult
                                    // maps to WA_SIGN_EXCEPTION with rangeType OUT in normal mode,
                                    // which leads to startOutSideException.
                                    if (statue == TwiceAttendItem.AttendResultStatue.WA_SIGN_EXCEPTION
                                            || (result.boundType != null && result.boundType == PB_WaSignBoundType.WA_BOUND_INVALID.ordinal())) {
                                        signInVo.record.status = TwiceAttendItem.AttendResultStatue.WA_CAN_SIGN;
                                        //返回异常到异常界面
                                        if (workType == 0) {
                                            startExceptionSign(0, result, signInVo);
                                        } else if (workType == 1) {
                                            startExceptionSign(1, result, signInVo);
                                        }
                                    }
                                    signInVo2.record = signInVo.record;
                                }
                            }
                            // Redraws from the updated attendData, including the end-work gating
                            // and the overtime entry.
                            refreshView();
                            onRefresh();
                        }
                    }
                });
            }
        }, false);
    }


    /**
     * Opens the reason screen with the slot's record time, its rule index (0 when there is no
     * rule) and the configured address as "lng,lat,address". Nothing happens without data or a
     * slot.
     */
    private void startReasonActivity(int workType, AttendanceData.SignInVo signInVo) {
        if (attendData == null || signInVo == null) {
            return;
        }
        Intent i = new Intent(this, WorkAttendanceReasonActivity.class);
        i.putExtra("serverid", attendData.info.serverId);
        i.putExtra("pid", MoaApplication.getInstance2().getCurrentUserId());
        i.putExtra("contact", MoaApplication.getInstance2().getCurrentContact());
        i.putExtra("date", signInVo.record.signTime);
        i.putExtra("worktype", workType);
        i.putExtra("user_type", 1);
        i.putExtra("hide_photo", true);
        i.putExtra("wrk_index", signInVo.rule != null ? signInVo.rule.index : 0);
        i.putExtra("is_extra", isExtra);
        i.putExtra("original_address", getOriginalAddress());
        i.putExtra("loc_type", AttendanceCacheManager.getInstance().locationType);
        i.putParcelableArrayListExtra("more_address_list", getMoreAddressList());
        startActivity(i);
    }

    /**
     * Exception screen type 2 for overtime outside range or WiFi mismatch. signLocation must be
     * non-null because the address extra dereferences it. Holiday overtime sends the server's
     * address list from the result; workday overtime sends the configured list.
     */
    private void startOverTimeException(int workType, SignInResult result, AttendanceData.SignInVo signInVo) {
        AppLogger.info(TAG, "startOverTimeException type" + workType);
        if (attendData == null || signInVo == null) {
            AppLogger.info(TAG, "object is null");
            return;
        }
        Intent intent = new Intent(this, WorkAttendanceUnNormalActivity.class);
        intent.putExtra("address", signLocation.longitude + "," + signLocation.latitude + "," + signLocation.shortAddress);
        intent.putExtra("type", 2);
        intent.putExtra("time", result.signTime);
        intent.putExtra("wrk_index", signInVo.rule != null ? signInVo.rule.index : 0);
        intent.putExtra("worktype", workType);
        intent.putExtra("out_side", AttendanceCategory.OVER_TIME.name());
        intent.putExtra("orderid", result.orderId);
        intent.putExtra("serverid", attendData.info.serverId);
        intent.putExtra("wrk_extra", workMode == WorkMode.WORK_OVERTIME ? true : false);
        intent.putExtra("original_address", getOriginalAddress());
        intent.putExtra("loc_type", AttendanceCacheManager.getInstance().locationType);
        intent.putExtra("wifi_info", wifiInfo);
        intent.putExtra("wifi_match", result.wifiMatch);
        intent.putExtra("point_type", result.pointType);
        if (isHolidayOvertime) {
            intent.putParcelableArrayListExtra("more_address_list", (ArrayList) result.moreAddressList);
        } else {
            intent.putParcelableArrayListExtra("more_address_list", getMoreAddressList());
        }
        startActivity(intent);
    }

    /**
     * Type 4 for an auto-sign exception. The time comes from the slot's record, because the
     * synthesized result at 679 carries only an orderId.
     */
    private void startAutoSignException(int workType, SignInResult result, AttendanceData.SignInVo signInVo) {
        AppLogger.info(TAG, "startAutoSignException type" + workType);
        if (attendData == null || signInVo == null) {
            AppLogger.info(TAG, "object is null");
            return;
        }
        Intent intent = new Intent(this, WorkAttendanceUnNormalActivity.class);
        intent.putExtra("address", signLocation.longitude + "," + signLocation.latitude + "," + signLocation.shortAddress);
        intent.putExtra("time", signInVo.record.signTime);
        intent.putExtra("type", 4);
        intent.putExtra("wrk_index", signInVo.rule != null ? signInVo.rule.index : 0);
        intent.putExtra("worktype", workType);
        intent.putExtra("orderid", result.orderId);
        intent.putExtra("serverid", attendData.info.serverId);
        intent.putExtra("wrk_extra", workMode == WorkMode.WORK_OVERTIME ? true : false);
        intent.putExtra("original_address", getOriginalAddress());
        intent.putExtra("loc_type", AttendanceCacheManager.getInstance().locationType);
        intent.putExtra("wifi_info", wifiInfo);
        intent.putExtra("wifi_match", result.wifiMatch);
        intent.putExtra("point_type", result.pointType);
        intent.putParcelableArrayListExtra("more_address_list", getMoreAddressList());
        startActivity(intent);
    }

    /**
     * Type 5 for a sign whose device binding is invalid. "type2" = 2 is added when the result is
     * also outside range or has a non-zero wifiMatch.
     */
    private void startNotBoundException(int workType, SignInResult result, AttendanceData.SignInVo signInVo) {
        AppLogger.info(TAG, "startNotBoundException type" + workType);
        if (attendData == null || signInVo == null) {
            AppLogger.info(TAG, "object is null");
            return;
        }
        Intent intent = new Intent(this, WorkAttendanceUnNormalActivity.class);
        intent.putExtra("address", signLocation.longitude + "," + signLocation.latitude + "," + signLocation.shortAddress);
        intent.putExtra("time", result.signTime);
        intent.putExtra("type", 5);
        if (result.rangeType == PB_WaSignRangeType.WA_RANGE_TYPE_OUT || result.wifiMatch != 0) {
            intent.putExtra("type2", 2);
        }
        intent.putExtra("wrk_index", signInVo.rule != null ? signInVo.rule.index : 0);
        intent.putExtra("worktype", workType);
        intent.putExtra("orderid", result.orderId);
        intent.putExtra("serverid", attendData.info.serverId);
        intent.putExtra("wrk_extra", workMode == WorkMode.WORK_OVERTIME ? true : false);
        intent.putExtra("original_address", getOriginalAddress());
        intent.putExtra("loc_type", AttendanceCacheManager.getInstance().locationType);
        intent.putExtra("wifi_info", wifiInfo);
        intent.putExtra("wifi_match", result.wifiMatch);
        intent.putExtra("point_type", result.pointType);
        if (isHolidayOvertime) {
            intent.putParcelableArrayListExtra("more_address_list", (ArrayList) result.moreAddressList);
        } else {
            intent.putParcelableArrayListExtra("more_address_list", getMoreAddressList());
        }
        startActivity(intent);
    }

    /**
     * Type 1 for an in-range sign outside the allowed time. An end-of-work sign asks for
     * early-leave confirmation before opening the screen; a begin-work sign opens it directly.
     */
    private void startNotInTimeException(int workType, SignInResult result, AttendanceData.SignInVo signInVo) {
        AppLogger.info(TAG, "startNotInTimeException type" + workType);
        if (attendData == null || signInVo == null) {
            AppLogger.info(TAG, "object is null");
            return;
        }
        Intent intent = new Intent(this, WorkAttendanceUnNormalActivity.class);
        intent.putExtra("address", signLocation.longitude + "," + signLocation.latitude + "," + signLocation.shortAddress);
        intent.putExtra("time", result.signTime);
        intent.putExtra("type", 1);
        intent.putExtra("wrk_index", signInVo.rule != null ? signInVo.rule.index : 0);
        intent.putExtra("worktype", workType);
        intent.putExtra("orderid", result.orderId);
        intent.putExtra("serverid", attendData.info.serverId);
        intent.putExtra("wrk_extra", workMode == WorkMode.WORK_OVERTIME ? true : false);
        intent.putExtra("original_address", getOriginalAddress());
        intent.putExtra("loc_type", AttendanceCacheManager.getInstance().locationType);
        intent.putExtra("wifi_info", wifiInfo);
        intent.putExtra("wifi_match", result.wifiMatch);
        intent.putExtra("point_type", result.pointType);
        intent.putParcelableArrayListExtra("more_address_list", getMoreAddressList());
        if (workType == 1) {
            showLeaveDialog(intent);
        } else {
            startActivity(intent);
        }
    }

    /**
     * The outside-range remark screen for normal mode. Unlike the other screens, the address is
     * added only when signLocation is non-null. The configured WiFi list is sent as
     * wifi_match_list and is empty when none is set.
     */
    private void startOutSideException(int workType, SignInResult result, AttendanceData.SignInVo signInVo) {
        AppLogger.info(TAG, "startOutSideException type" + workType);
        if (attendData == null || signInVo == null) {
            AppLogger.info(TAG, "object is null");
            return;
        }
        Intent intent = new Intent(this, WorkattendanceOutsideWriteResult.class);
        if (signLocation != null) {
            intent.putExtra("address", signLocation.longitude + "," + signLocation.latitude + "," + signLocation.shortAddress);
        }
        intent.putExtra("time", result.signTime);
        intent.putExtra("type", 2);
        intent.putExtra("wrk_index", signInVo.rule != null ? signInVo.rule.index : 0);
        intent.putExtra("worktype", workType);
        intent.putExtra("orderid", result.orderId);
        intent.putExtra("serverid", attendData.info.serverId);
        intent.putExtra("wrk_extra", workMode == WorkMode.WORK_OVERTIME ? true : false);
        intent.putExtra("original_address", getOriginalAddress());
        intent.putExtra("loc_type", AttendanceCacheManager.getInstance().locationType);
        intent.putExtra("wifi_info", wifiInfo);
        intent.putExtra("wifi_match", result.wifiMatch);
        intent.putExtra("point_type", result.pointType);
        intent.putParcelableArrayListExtra("more_address_list", getMoreAddressList());
        ArrayList matchList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(attendData.info.wifiList)) {
            matchList.addAll(attendData.info.wifiList);
        }
        intent.putParcelableArrayListExtra("wifi_match_list", matchList);
        startActivity(intent);
    }

    /**
     * The checks run in order, and the first match wins: auto-sign exception on begin work, then
     * invalid binding, then outside range or WiFi mismatch, then in range but not on time. An
     * in-range, on-time result opens nothing.
     */
    private void startExceptionSign(int workType, SignInResult result, AttendanceData.SignInVo signInVo) {
        AppLogger.info(TAG, "startExceptionSign type" + workType + " wifi匹配结果：" + result.wifiMatch);
        // WiFi is read here when signIn did not already fill it. This happens before the null
        // check, so it happens even when the method returns early.
        if (AttendanceCacheManager.getInstance().locationType == 1 && wifiInfo == null) {
            wifiInfo = WifiUtils.getCurrentWifi(this);
            AppLogger.info(TAG, "当前的wifi信息: " + wifiInfo.toString());
        }

        if (attendData == null || signInVo == null) {
            AppLogger.info(TAG, "object is null");
            return;
        }
        if (signInVo.record.status == TwiceAttendItem.AttendResultStatue.WA_AUTO_SIGN_EXCEPTION_NO_REASON && workType == 0) {
            startAutoSignException(workType, result, signInVo);
        } else if (result.boundType != null && result.boundType == PB_WaSignBoundType.WA_BOUND_INVALID.ordinal()) {
            startNotBoundException(workType, result, signInVo);
        } else if (result.rangeType == PB_WaSignRangeType.WA_RANGE_TYPE_OUT || result.wifiMatch != 0) {
            // 非加班 弹出备注页面
            if (workMode != WorkMode.WORK_OVERTIME) {
                startOutSideException(workType, result, signInVo);
            } else {
                startOverTimeException(workType, result, signInVo);
            }
        } else if (result.rangeType == PB_WaSignRangeType.WA_RANGE_TYPE_IN) {
            if (result.timeType != PB_WaSignTimeType.WA_TIME_ON) {
                startNotInTimeException(workType, result, signInVo);
            }
        }
    }

    /**
     * 显示早退的确认提示框
     */
    private void showLeaveDialog(final Intent intent) {
        // Only one early-leave dialog can be open at a time. Confirming dismisses it and opens the
        // prepared exception screen; cancelling only dismisses.
        if (intent == null || (leaveDialog != null && leaveDialog.isShowing())) {
            return;
        }
        leaveDialog = new MoaAlertDialog(this);
        leaveDialog.setMessage(getString(R.string.leavel_msg));
        leaveDialog.setTitle("");
        leaveDialog.setNegativeText(getString(R.string.cancel));
        leaveDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveDialog.dismissDialog();
            }
        });
        leaveDialog.setPositiveText(getString(R.string.ok));
        leaveDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveDialog.dismissDialog();
                startActivity(intent);
            }
        });
        leaveDialog.showDialog();
    }

    /**
     * The dialog gets an intent for the system location settings, while confirming starts location
     * directly.
     */
    private void showGpsHint() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GpsHintDialog.OnConfirmListener confirmListener = new GpsHintDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                presenter.startLocation();
            }
        };
        GpsHintDialog.show(
                this, getString(R.string.gps_hint), "",
                intent,
                confirmListener
        );
    }

    /**
     * Polls once a second from the moment it is scheduled. In normal mode the first ten ticks
     * (timeout 20 down to 11) wait only for the cache. At 10 it falls back to lastLocation, and if
     * that is still null it counts down to 0 and shows the failure toast, about 21 seconds in all.
     * Overtime mode takes lastLocation on every tick without looking at the cache.
     */
    private void startLocationTimer(final int type, final AttendanceData.SignInVo vo) {
        locationTimeout = 20;
        // Cancelling the earlier task keeps a second tap from running two polls that could both
        // call signIn.
        if (locationTimerTask != null) {
            locationTimerTask.cancel();
        }
        locationTimerTask = new TimerTask() {
            @Override
            public void run() {
                AppLogger.info(TAG, "locationTimeOut :" + locationTimeout);
                if (attendData == null) {
                    cancel();
                    return;
                }
                //加班直接使用上次的位置
                if (workMode == WorkMode.WORK_OVERTIME) {
                    signLocation = lastLocation;
                } else {
                    //缓存中的位置是否可用
                    if (locationCache.getRecentLocation() == null) {
                        if (locationTimeout > 10) {
                            locationTimeout--;
                            return;
                        }
                        signLocation = lastLocation;
                        AppLogger.info(TAG, "cache valid location is null");
                    } else {
                        AppLogger.info(TAG, "cache valid location is useful");
                        signLocation = locationCache.getRecentLocation();
                    }
                }
                if (signLocation != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityDestroyed()) {
                                return;
                            }
                            // Runs on the UI thread because signIn and its failure paths touch
                            // views.
                            signIn(type, vo);
                        }
                    });
                    // The task cancels itself once a sign is posted, so a single tap signs at most
                    // once.
                    cancel();
                } else {
                    // Reached only after the fallback to lastLocation found nothing. At zero the
                    // failure toast mentions GPS if it is off, then the task stops.
                    if (locationTimeout == 0) {
                        // 提示定位失败
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isActivityDestroyed()) {
                                    return;
                                }
                                onRefresh();
                                String errMsg = getString(R.string.location_error);
                                if (!ActivityUtils.isGpsEnabled(WorkAttendanceActivity.this)) {
                                    errMsg += "," + getString(R.string.comfirm_open_gps);
                                }
                                showCenterToast(errMsg);
                            }
                        });
                        cancel();
                        return;
                    }
                    locationTimeout--;
                }
            }
        };
        timer.schedule(locationTimerTask, 0, 1000);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4) {
                Intent i = new Intent(this, WorkAttendanceSettingActivity.class);
                i.putExtra("action_mode", WorkAttendanceSettingActivity.AttendanceMode.MANAGER_MODE);
                startActivity(i);
            } else if (requestCode == 2) {
                if (data == null) {
                    return;
                }
                location = data.getStringExtra("location");
                if (!TextUtils.isEmpty(location)) {
                    chooseType = 3;
                    // This local GroupAttendanceModel is named chooseType and shadows the field
                    // after the field has been set to 3. The model is what goes to the chooser as
                    // its entity.
                    GroupAttendanceModel chooseType = new GroupAttendanceModel();
                    final ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
                    MoaApplication.getInstance2().setAllMembersChosen(false);
                    builder.setShowSelf(false).setChooseType(ChooserType.TYPE_CHOOSE_WORKATTENDANCE).setExtraData(getString(R.string.all_choosed)).setActivity(this).setMode(9).setWaEntity(chooseType).setTitle(getString(R.string.choose_workattendance_dept));
                    Intent intent = new Intent(this, CommonChooseActivity.class);
                    intent.putExtra("choose_param", builder.build());
                    intent.putExtra("animType", false);
                    startActivity(intent);
                } else {
                    showToastById(R.string.location_error);
                }
            } else if (requestCode == 200) {
                updateAutoSignView();
            }
        }
    }

    /**
     * Handles overtime results that signIn sent here. A success with invalid binding opens the
     * not-bound screen. Otherwise each sign result either updates the slot or the stored data,
     * opens the exception flow, or toasts; results not handled there fall through to the range and
     * time toasts.
     */
    private void handleOvertimeResult(int workType, SignInResult result, AttendanceData.SignInVo signInVo) {
        if (result == null) {
            return;
        }
        if (result.signResult == PB_WaSignResult.WA_SIGN_SUCCESS && (result.boundType != null && result.boundType == PB_WaSignBoundType.WA_BOUND_INVALID.ordinal())) {
            startNotBoundException(workType, result, signInVo);
        } else {
            AppLogger.info(TAG, "overtime type:" + workType);
            if ((workType == 0) || (workType == 1)) {
                signInVo.record.signTime = result.signTime; // 更新打卡时间
                if (result.signResult == PB_WaSignResult.WA_NOT_START) {
                    showToastById(R.string.workattendance_not_start_err);
                    return;
                } else if (result.signResult == PB_WaSignResult.WA_CAN_SIGN) {
                    signInVo.record.status = TwiceAttendItem.AttendResultStatue.WA_CAN_SIGN;
                    return;
                } else if (result.signResult == PB_WaSignResult.WA_SIGN_SUCCESS) {
                    signInVo.record.status = TwiceAttendItem.AttendResultStatue.WA_SIGN_SUCCESS;
                    // 更新orderid
                    attendData.info.serverId = result.serverId;
                    return;
                } else if (result.signResult == PB_WaSignResult.WA_SIGN_EXCEPTION) {
                    // 更新地址
                    if (!TextUtils.isEmpty(result.address)) {
                        attendData.info.address = result.address;
                    }
                    // Stored coordinates are replaced only when both returned values are greater
                    // than zero.
                    if (result.longitude > 0 && result.latitude > 0) {
                        attendData.info.longitude = result.longitude;
                        attendData.info.latitude = result.latitude;
                    }
                    // 更新orderid
                    if (result.serverId > 0) {
                        attendData.info.serverId = result.serverId;
                    }
                    startExceptionSign(workType, result, signInVo);
                    return;
                } else if (result.signResult == PB_WaSignResult.WA_INVALID) {
                    showToastById(R.string.workattendance_not_invalide_err);
                    return;
                }
            }

            AppLogger.info(TAG, "overtime rangType:" + result.rangeType + "out time:" + result.timeType);
            // Both outside-range cases show the same on or off message whatever the time type.
            // In-range results warn only when the time is not on.
            if (result.rangeType == PB_WaSignRangeType.WA_RANGE_TYPE_OUT && result.timeType == PB_WaSignTimeType.WA_TIME_ON) {
                // 不在打卡范围地点内
                showCenterToastById(workType == 0 ? R.string.overtime_sign_on_err : R.string.overtime_sign_off_err);
            } else if (result.rangeType == PB_WaSignRangeType.WA_RANGE_TYPE_OUT && result.timeType != PB_WaSignTimeType.WA_TIME_ON) {
                showCenterToastById(workType == 0 ? R.string.overtime_sign_on_err : R.string.overtime_sign_off_err);
            } else if (result.rangeType == PB_WaSignRangeType.WA_RANGE_TYPE_IN) {
                // 不在打卡范围时间内
                if (result.timeType != PB_WaSignTimeType.WA_TIME_ON) {
                    showCenterToastById(R.string.workattendance_time_err);
                }
            }
        }
    }


    /**
     * The weekday uses pattern "EEEE" and the date uses the year_month_day string resource, both
     * taken from ApplicationUtils.getCurrentTime().
     */
    private void updateDateText() {
        // 设置日期
        String weekday = TimeUtils.formatTime(ApplicationUtils.getCurrentTime(), "EEEE");
        AppLogger.info(TAG, " serverTime :" + TimeUtils.formatTime(ApplicationUtils.getCurrentTime(), TimeUtils.DEFAULT_PATTERN));
        weekText.setText(weekday);
        String showDate = TimeUtils.formatTime(ApplicationUtils.getCurrentTime(), getString(R.string.year_month_day));
        dateText.setText(showDate);
    }

    /**
     * 进入加班的提示Dialog
     */
    private void showOvertimeDialog() {
        // Confirming always sets overtimeEntered, but only switches modes when hasRelated is set.
        // Without attendance, the overtime template creates holiday overtime; with attendance, the
        // data is converted for workday overtime. The choice is saved as "is_over_time" before the
        // redraw.
        String message = getString(R.string.enter_overtime);
        final MoaAlertDialog overtimeDialog = new MoaAlertDialog(this);
        overtimeDialog.setMessage(message);
        overtimeDialog.setTitle("");
        overtimeDialog.setNegativeText(getString(R.string.no));
        overtimeDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overtimeDialog.dismissDialog();
            }
        });
        overtimeDialog.setPositiveText(getString(R.string.yes));
        overtimeDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overtimeDialog.dismissDialog();
                AttendanceCacheManager.getInstance().overtimeEntered = true;
                if (AttendanceCacheManager.getInstance().hasRelated) {
                    workMode = WorkMode.WORK_OVERTIME;
                    MoaApplication.getInstance2().getKvStore().putBoolean("is_over_time", true);
                    if (attendData == null) {
                        isHolidayOvertime = true;
                        AppLogger.info(TAG, "休息日加班");
                        attendData = AttendanceData.create(AttendanceDataLoader.getOvertimeTemplate());
                    } else {
                        AppLogger.info(TAG, "工作日加班");
                        isExtra = true;
                        attendData = AttendanceDataLoader.toOvertimeData(attendData);
                    }
                    refreshView();
                }

            }
        });
        overtimeDialog.showDialog();
    }

    /**
     * 拉取所有考勤
     */
    private void checkUpdate() {
        // 判断是否拉取过数据
        AppLogger.info(TAG, "checkUpdate:isPullData=" + isPulled);
        // Runs a full sync at most once per activity, when today is not yet synced or the
        // presenter asks for a sync after connecting. Its result comes back through the receiver's
        // reload.
        if (isPulled) {
            return;
        }
        if (!syncedToday || presenter.isConnectSync()) {
            AppLogger.info(TAG, "!mSyncToday || (isConnectSync()) is true， 重新拉取考勤数据");
            isPulled = true;
            AttendanceDataLoader.sync(new AttendanceSyncHandler(), RequestType.SYNC_SIGN);
        }
    }

    /**
     * Promotes begin-work slots whose begin time has passed from WA_NOT_START to WA_CAN_SIGN,
     * using device time plus the server offset. Example: beginTime 08:30, offset-adjusted now
     * 08:31, status NOT_START, so the slot becomes CAN_SIGN. It does nothing outside normal mode.
     */
    private void checkStatus() {
        long cur = System.currentTimeMillis();
        long curServerTime = cur + ApplicationUtils.getServerTimeOffset();
        if (attendData == null || attendData.signInVos == null || workMode != WorkMode.WORK_UN_OVERTIME) {
            return;
        }
        for (int i = 0; i < attendData.signInVos.size(); i++) {
            AttendanceData.SignInVo vo = attendData.signInVos.get(i);
            if (vo == null || !vo.valid || vo.rule.twiceType != AttendType.B_WORK) {
                continue;
            }
            if (vo.rule.beginTime < curServerTime && vo.record.status == TwiceAttendItem.AttendResultStatue.WA_NOT_START) {
                AppLogger.info(TAG, "checkStatue:修改考勤状态");
                vo.record.status = TwiceAttendItem.AttendResultStatue.WA_CAN_SIGN;
            }
        }
    }

    /**
     * Does nothing until today is synced. The mode starts from the saved "is_over_time" flag.
     * Without attendance, overtime mode builds the template, and holiday overtime is assumed
     * either way. With attendance, WORK_OVER_TIME data forces holiday overtime, while a non-empty
     * overtime list or the saved flag converts the data to workday overtime.
     */
    private void initWorkMode() {
        if (!syncedToday) {
            AppLogger.info(TAG, "当天没有同步过考勤");
            return;
        }
        workMode = MoaApplication.getInstance2().getKvStore().getBoolean("is_over_time") ? WorkMode.WORK_OVERTIME : WorkMode.WORK_UN_OVERTIME;
        //如果是未同步到考勤
        if (attendData == null) {
            if (workMode == WorkMode.WORK_OVERTIME) {
                attendData = AttendanceData.create(AttendanceDataLoader.getOvertimeTemplate());
            }
            AppLogger.info(TAG, " mOverTimeMode:" + workMode);
            isExtra = false;
            isHolidayOvertime = true;
        } else {
            isExtra = false;
            if (attendData.info.overTime == TwiceAttendItem.AttendOverTime.WORK_OVER_TIME) {
                AppLogger.info(TAG, "休息日加班");
                isHolidayOvertime = true;
                workMode = WorkMode.WORK_OVERTIME;
            } else if (CollectionUtils.isNotEmpty(attendData.overtimeList) || workMode == WorkMode.WORK_OVERTIME) {
                AppLogger.info(TAG, "工作日加班");
                workMode = WorkMode.WORK_OVERTIME;
                attendData = AttendanceDataLoader.toOvertimeData(attendData);
                isExtra = true;
            }
        }

    }


    /**
     * Admins see the manager item in the admin colour. Non-admins get item 0 relabelled
     * attendance_all. Item 0 is visible only when hasCreated is set.
     */
    private void updateTitleBar() {
        if (isAdmin) {
            titleBar.showRightItem(1);
            titleBar.setRightTextColor(1, getResources().getColor(R.color.admin_special_color));
        } else {
            titleBar.setRightItemText(0, getString(R.string.attendance_all));
            titleBar.hideRightItem(1);
        }
        titleBar.setCenterText(AppCenterService.getAppName((short) 17));
        if (AttendanceCacheManager.getInstance().hasCreated) {
            titleBar.showRightItem(0);
        } else {
            titleBar.hideRightItem(0);
        }

    }

    /**
     * Builds "longitude,latitude,address", for example "120.1,30.2,<address>". It returns an empty
     * string when there is no data.
     */
    private String getOriginalAddress() {
        if (attendData != null) {
            return attendData.info.longitude + "," + attendData.info.latitude + "," + attendData.info.address;
        }
        return "";
    }

    /**
     * Runs the checks on the calling thread before posting refreshView to the UI thread.
     * checkStatus runs before initWorkMode, so it sees workMode as it was before this result,
     * while checkUpdate depends on the syncedToday just stored.
     */
    @Override
    public void onResult(AttendanceData attendData, boolean isAdmin, boolean syncedToday) {
        AppLogger.info(TAG, "今天是否同步过考勤 :" + syncedToday + "是否有管理员权限 :" + isAdmin);
        this.isAdmin = isAdmin;
        this.syncedToday = syncedToday;
        this.attendData = attendData;
        checkUpdate();
        checkStatus();
        initWorkMode();
        ActivityUtils.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                if (isActivityDestroyed()) {
                    return;
                }
                refreshView();
            }
        });
    }

    /**
     * Replaces the data area with the update hint and hides the manager item.
     */
    @Override
    public void showUpdateHint() {
        ActivityUtils.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                //刷新考勤
                dataView.setVisibility(View.GONE);
                updateHintView.setVisibility(View.VISIBLE);
                titleBar.hideRightItem(1);
            }
        });

    }

    /**
     * Empty messages are dropped. Example: a toast at t=0 blocks messages at t=3000 ms, and the
     * next one after t=5000 ms is shown.
     */
    @Override
    public void onError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (lastToastTime == 0 || (System.currentTimeMillis() - lastToastTime) > 5000) {
            lastToastTime = System.currentTimeMillis();
            showToast(msg);
        }
    }

    /**
     * Range test against errValue, with distances from LocationUtils.distance. With extra
     * addresses, a fix within range of any of them is cached and the method returns without
     * updating lastLocation; a fix out of range only becomes lastLocation. With one address, an
     * in-range fix is cached, and lastLocation is always updated. Example: errValue 200 and
     * distance 150 means the fix is cached.
     */
    @Override
    public void onLocated(LocationPointInfo info) {
        if (attendData != null) {
            final LatLng target = new LatLng(info.latitude, info.longitude);
            if (CollectionUtils.isNotEmpty(getMoreAddressList())) {
                //更多地址考勤添加
                for (WaPosition address : getMoreAddressList()) {
                    LatLng loc = new LatLng(address.latitude, address.longitude);
                    double distance = LocationUtils.distance(target, loc);
                    AppLogger.info(TAG, " more distance :" + distance + " errValue:" + attendData.info.errValue + " Accuracy:" + info.radius + " latitude:" + info.latitude + " longitude:" + info.longitude);
                    if (distance <= attendData.info.errValue) {
                        locationCache.addPoint(info);
                        return;
                    }
                }
                lastLocation = info;
                return;
            }
            LatLng OnDutyAddress = new LatLng(attendData.info.latitude, attendData.info.longitude);
            //一个地址
            double distance = LocationUtils.distance(target, OnDutyAddress);
            AppLogger.info(TAG, " one distance :" + distance + " errValue:" + attendData.info.errValue + " Accuracy:" + info.radius + " latitude:" + info.latitude + " longitude:" + info.longitude);
            if (distance <= attendData.info.errValue) {
                locationCache.addPoint(info);
            }
        }
        lastLocation = info;
    }

    /**
     * Reports cancellation once the activity is destroyed.
     */
    @Override
    public boolean isCancelled() {
        return isActivityDestroyed();
    }

    /**
     * Needs a non-null attendData. It returns the stored list itself, cast to ArrayList, or a new
     * empty list when there is none.
     */
    private ArrayList<WaPosition> getMoreAddressList() {
        ArrayList<WaPosition> moreAddressList;
        if (CollectionUtils.isNotEmpty(attendData.info.moreAddressList)) {
            moreAddressList = (ArrayList<WaPosition>) attendData.info.moreAddressList;
        } else {
            moreAddressList = new ArrayList<WaPosition>();
        }
        return moreAddressList;
    }


    /**
     * A finished sync refreshes the helper's time offset and reloads data. A failed sync is
     * retried with AttendanceSyncHandler(true) until ten retries have run.
     */
    private class AttendanceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.info(TAG, "onReceive");
            String broadAction = intent.getAction();
            if (broadAction != null) {
                if (broadAction.equals(BroadcastActions.ACTION_SYNC_DONE)) { // 收到同步通知
                    signInHelper.setOffset(ApplicationUtils.getServerTimeOffset());
                    presenter.loadData();
                } else if (broadAction.equals(BroadcastActions.ACTION_SYNC_FAILED) && retryCount < 10) {
                    AttendanceDataLoader.sync(new AttendanceSyncHandler(true), RequestType.SYNC_SIGN);
                    retryCount++;
                }
            }
        }
    }

    /**
     * WORK_UN_OVERTIME is normal attendance and WORK_OVERTIME is overtime signing. The current
     * value is held in workMode.
     */
    public enum WorkMode {
        WORK_UN_OVERTIME, WORK_OVERTIME
    }
}
