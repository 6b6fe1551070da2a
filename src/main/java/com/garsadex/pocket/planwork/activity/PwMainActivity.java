/*
 * Runs the daily work-attendance screen: it shows the plan day's date, a time-of-day header
 * colour, the shift list and admin or statistics entries, and it records punches. Day data is
 * loaded off the UI thread on every start, and a cached copy is shown first while a fresh fetch
 * runs. Punching needs a location: `onLocationChanged` fills `locationCache` and `lastLocation`,
 * and the timer in `waitForLocationAndPunch` waits for one before `punchClock` submits. Clock
 * results then either refresh the day or open an exception page. `onCreate` registers for events
 * and arms the first-load retry, and `onDestroy` cancels the timer and unregisters.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.LocationUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.mine.activity.UnModifyHintActivity;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.event.PwDateChangeEvent;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.planwork.service.PlanWorkTime;
import com.garsadex.pocket.planwork.service.PlanworkPermitHandler;
import com.garsadex.pocket.planwork.activity.entity.PuchClockExceptionEntity;
import com.garsadex.pocket.planwork.activity.exception.PunchClockExceptionActivity;
import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.planwork.utils.PwActionUtils;
import com.garsadex.pocket.planwork.utils.PwClockBuilder;
import com.garsadex.pocket.planwork.utils.day.PwDayChecker;
import com.garsadex.pocket.planwork.vo.PwClockInfoVo;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;
import com.garsadex.pocket.planwork.vo.PwUseDayDataVo;
import com.garsadex.pocket.planwork.widget.PwMainLayoutView;
import com.garsadex.pocket.planwork.widget.PwPunchClockItemView;
import com.garsadex.pocket.protobuf.PB_PwClock;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PwMainActivity extends LcationBaseActivity {
    private static final String TAG = PwMainActivity.class.getSimpleName();

    protected LinearLayout mainLayout;
    protected TextView timeText, weekText;
    protected TextView yesterdayText;
    protected RelativeLayout headerLayout;
    protected PwMainLayoutView mainLayoutView;
    protected RelativeLayout loadLayout;
    protected BackgroundTask2 loadTask;
    protected RelativeLayout bottomLayout;
    /**
     * Last day data passed to `showDayData`; it is null until the first load and may be reset to
     * null by a null cache read. Header, punching, the bottom bar and location filtering all read
     * it.
     */
    protected PwUseDayDataVo dayData;
    /**
     * Written on the background thread inside `loadDayData` and read later on the UI thread when
     * buttons are updated.
     */
    protected boolean isAdmin;
    /**
     * Read from the "back_to_from" extra in `onCreate`; it decides whether `finish` first
     * relaunches the main screen.
     */
    private boolean backToFrom = false;
    /**
     * True from `onCreate` until data first arrives (from cache or fetch). While true, an empty
     * screen shows the loading layout and failed loads are retried.
     */
    private boolean isInitLoad;
    private Handler handler = new Handler();
    /**
     * Counts automatic retries of the first load; with the cap of 10 and a 500 ms delay, retries
     * stop after about five seconds of failures.
     */
    private int retryCount = 0;

    /**
     * One timer serves all location waits; it is cancelled in `onDestroy`, after which it cannot
     * schedule new tasks.
     */
    private Timer timer = new Timer();
    private TimerTask locationTimeoutTask;
    /**
     * Remaining one-second ticks of the current location wait, reset to 20 each time a wait
     * starts.
     */
    private int locationWaitCount;

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pw_main;
    }

    @Override
    protected void initExtras() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading on every start means returning from statistics, exception or plan pages shows
        // fresh data.
        loadData();
    }

    protected void loadData() {
        // Any earlier load still in flight is cancelled, so only the newest request is left
        // running.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

        // The loading layout is shown only on the very first load, while nothing has been
        // displayed yet; later reloads keep the current content visible.
        if (isInitLoad && dayData == null) {
            updateDateHeader();
            loadLayout.setVisibility(View.VISIBLE);
        }

        loadTask = new BackgroundTask2() {
            @Override
            protected Object doInBackground(Object[] os) {
                return loadDayData(os);
            }

            @Override
            protected void onPostExecute(Object o) {
                onLoaded((Callback.CallbackInfo<PwUseDayDataVo>) o);
            }

            protected Callback.CallbackInfo<PwUseDayDataVo> loadDayData(Object... params) {
                // Privilege is re-checked on each load, so the admin state follows changes made
                // while the screen was away.
                isAdmin = PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_PLANWORK);
                final PwUseDayDataVo cache = PlanWorkAutoSwitch.getCachedDayData();
                // A cached day is shown at once on the UI thread while the network fetch
                // continues. Clearing `isInitLoad` here also means a later fetch failure will not
                // trigger retries.
                if(cache !=null){
                    isInitLoad = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDayData(cache);
                        }
                    });
                }
                return PlanWorkAutoSwitch.fetchDayData();
            }

            protected void onLoaded(Callback.CallbackInfo<PwUseDayDataVo> info) {

                if (PwMainActivity.this.isFinishing() || PwMainActivity.this.isActivityDestroyed()) {
                    return;
                }

                onRefresh();

                // A successful fetch replaces whatever the cache showed. A result with no data and
                // no error leaves the screen unchanged.
                if (info.data != null) {
                    isInitLoad = false;
                    showDayData(info.data);
                } else if (dayData == null && info.error) {
                    // Retries only while nothing has ever been shown. For example, ten consecutive
                    // failures raise `retryCount` from 0 to 10, and the eleventh failure schedules
                    // nothing more.
                    if (isInitLoad && retryCount < 10) {
                        retryCount++;
                        AppLogger.info(TAG, "isInitLoad:" + isInitLoad + ", count:" + retryCount);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                            }
                        }, 500);
                    }
                    // With no data at all, both header items (attendance entry and records) are
                    // hidden so they cannot act on an empty day.
                    loadingHelper.hideItem(0);
                    loadingHelper.hideItem(1);
                }

                // The error is resolved to readable text only for the log; no toast is shown on a
                // load failure.
                if (info.error) {
                    ErrorMessages errorMessages = new ErrorMessages();
                    String errMsg = errorMessages.resolveErrorString(PwMainActivity.this,
                            info.errorCode);
                    AppLogger
                            .info(TAG, "失败:" + info.error + ", 错误码:" + info.errorCode + ", errMsg:" + errMsg);
                }
            }
        };
        loadTask.execute(new Object[0]);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the already running screen are handed to
        // `PwActionUtils.onPersonsChosen` to process.
        PwActionUtils.onPersonsChosen(this, intent);
    }

    @Override
    public void finish() {
        // Without "back_to_from", leaving this screen first opens the main screen at tab index 2
        // with fixed flags, and then closes this activity.
        if (backToFrom) {
            super.finish();
        } else {
            new MainIntentManager().startAtIndexWithFlags(this, 2,
                    "from_planwork_main", 603979776);
            super.finish();
        }
    }

    @Override
    public void reload() {
        // Resets the loading and progress indicators before starting a normal load.
        showLoadingResource("");
        showProgressResource(false);
        loadData();
    }

    private void showDayData(PwUseDayDataVo dayData) {
        // The field is assigned even for null, but the views are only updated for non-null data.
        this.dayData = dayData;
        if (dayData != null) {
            loadLayout.setVisibility(View.GONE);
            mainLayoutView.setVisibility(View.VISIBLE);
            mainLayoutView.setAdmin(isAdmin);
            mainLayoutView.bindDayData(dayData);
            // `PwDayChecker` decides whether this day offers the bottom bar that opens the day
            // plan.
            if (PwDayChecker.shouldShowBottom(dayData)) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
            updateAdminButtons();
            updateHeaderColor();
            updateDateHeader();
            // Status 1 hides the attendance entry (item 0); any other status shows it.
            if (dayData.status == 1) {
                loadingHelper.hideItem(0);
            } else {
                loadingHelper.showItem(0);
            }
        }
    }

    /**
     * 指定时间改变或者刷新事件
     */
    @Subscribe
    public void onEventMainThread(PwDateChangeEvent event) {
        // A refresh event fetches from the server and only redraws on success. Any other event
        // just redraws from the cache, which can also be null.
        AppLogger.info(TAG, "======PwTodayDateChangeEevnt==>onEventMainThread======event="+event);
        if (event.refresh) {
            new BackgroundTask2() {
                @Override
                protected Object doInBackground(Object[] os) {
                    return loadDayData(os);
                }

                @Override
                protected void onPostExecute(Object o) {
                    onLoaded((Callback.CallbackInfo<PwUseDayDataVo>) o);
                }

                protected Callback.CallbackInfo<PwUseDayDataVo> loadDayData(Object... p) {
                    Callback.CallbackInfo<PwUseDayDataVo> info = PlanWorkAutoSwitch.fetchDayData();

                    // A null fetch result stays null and is ignored by `onLoaded` below.
                    if (info != null) {
                        if (info.error) {
                            ErrorMessages errorMessages = new ErrorMessages();
                            String errMsg = errorMessages.resolveErrorString(PwMainActivity.this,
                                    info.errorCode);
                            AppLogger
                                    .info(TAG, "失败:" + info.error + ", 错误码:" + info.errorCode + ", errMsg:" + errMsg);
                        }
                    } else {
                        info = null;
                    }
                    return info;
                }

                protected void onLoaded(Callback.CallbackInfo<PwUseDayDataVo> p) {

                    if (PwMainActivity.this.isFinishing() || PwMainActivity.this.isActivityDestroyed()) {
                        return;
                    }

                    // Failed refreshes keep the current display instead of clearing it.
                    if (p != null && !p.error) {
                        showDayData(p.data);
                    }
                }
            }.execute(new Object[0]);
        } else {
            new BackgroundTask2() {
                @Override
                protected Object doInBackground(Object[] os) {
                    return loadDayData(os);
                }

                @Override
                protected void onPostExecute(Object o) {
                    onLoaded((PwUseDayDataVo) o);
                }

                protected PwUseDayDataVo loadDayData(Object... p) {
                    return PlanWorkAutoSwitch.getCachedDayData();
                }

                protected void onLoaded(PwUseDayDataVo p) {
                    if (PwMainActivity.this.isFinishing() || PwMainActivity.this.isActivityDestroyed()) {
                        return;
                    }
                    showDayData(p);
                }

            }.execute(new Object[0]);
        }
    }

    @Override
    public void initView() {
        super.initView();

        mainLayout = (LinearLayout)findViewById(R.id.ll_main_layout);
        loadLayout = (RelativeLayout)findViewById(R.id.rl_load_layout);
        headerLayout = (RelativeLayout)findViewById(R.id.rl_header_layout);
        mainLayoutView = (PwMainLayoutView)findViewById(R.id.pwMainLayoutView);

        findViewById(R.id.btn_create_pw).setOnClickListener(this);

        bottomLayout = (RelativeLayout)findViewById(R.id.rl_bottom_layout);
        // Hidden until `showDayData` asks `PwDayChecker` whether this day needs it.
        bottomLayout.setVisibility(View.GONE);
        bottomLayout.setOnClickListener(this);

        // Every punch request from a shift row goes through `punchClock`, which handles the
        // network and location checks.
        mainLayoutView.setOnPunchClockListener(new PwMainLayoutView.PunchClockListener() {
            @Override
            public void onPunchClock(final PwShiftItemVo shiftItem, final PwPosition position,
                    final PwPunchClockItemView view) {
                punchClock(shiftItem, position, view);
            }
        });
        timeText = (TextView)findViewById(R.id.tv_header_time);
        weekText = (TextView)findViewById(R.id.tv_header_week);
        yesterdayText = (TextView)findViewById(R.id.tv_yesterday);
        // Before data arrives, the header shows the server's current date and colour.
        updateHeaderColor();
        updateDateHeader();
        // Item 0 stays hidden until a loaded day's status decides its visibility.
        loadingHelper.hideItem(0);

        // Item 0 goes through the permission checks in `onAttendanceClick`. Item 1, which only
        // admins see, opens statistics directly.
        loadingHelper.getItem(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttendanceClick();
            }
        });

        loadingHelper.getItem(1).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                openRecords();
            }
        });

        updateAdminButtons();
    }

    /**
     * Picks the header colour from server time split into GMT+8 periods: before 06:00 purple, then
     * green until 10:30, blue until 17:30, and purple after that.
     */
    protected void updateHeaderColor() {
        Calendar date = Calendar.getInstance();
        date.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        long currentTime = PlanWorkTime.getServerTime();
        date.setTimeInMillis(currentTime);
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int dayOfMonth = date.get(Calendar.DAY_OF_MONTH);

        // `clear` resets every field but keeps the GMT+8 zone, so the boundaries below are that
        // day's local times with zero seconds and milliseconds.
        date.clear();
        date.set(year, month, dayOfMonth, 6, 0, 0);
        long dawn = date.getTimeInMillis();

        date.set(Calendar.HOUR_OF_DAY, 10);
        date.set(Calendar.MINUTE, 30);
        long morningEnd = date.getTimeInMillis();

        // Only the hour changes, so the minute stays 30 and this boundary is 17:30. For example,
        // 17:10 is still blue and 17:40 is purple.
        date.set(Calendar.HOUR_OF_DAY, 17);
        long afternoonEnd = date.getTimeInMillis();

        // Despite its name, this holds a resolved colour value from `getColor`, not a resource id.
        int backgroundResId;
        if (currentTime < dawn) {
            backgroundResId = getResources().getColor(R.color.wrk_attend_purple);
        } else {
            if (currentTime < morningEnd) {
                backgroundResId = getResources().getColor(R.color.wrk_attend_green);
            } else if (currentTime < afternoonEnd) {
                backgroundResId = getResources().getColor(R.color.wrk_attend_blue);
            } else {
                backgroundResId = getResources().getColor(R.color.wrk_attend_purple);
            }
        }

        headerLayout.setBackgroundColor(backgroundResId);
    }

    @Override
    public String getPageTitle() {
        return AppCenterService.getAppName((short)80);
    }

    @Override
    public Object[] getTopBarConfig() {
        // Top bar entries are given as view class and resource, with a left marker after the back
        // button; the two text items are the analysis and manage titles.
        return new Object[] {
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                TextView.class, R.string.planwork_main_title_analysis,
                TextView.class, R.string.planwork_main_title_manage
        };
    }

    /**
     * Item 1 is shown only to admins; its special text colour is applied either way.
     */
    private void updateAdminButtons() {
        if (loadingHelper != null) {
            if (isAdmin) {
                loadingHelper.showItem(1);
            } else {
                loadingHelper.hideItem(1);
            }
            loadingHelper.setItemTextColor(1, getResources().getColor(R.color.admin_special_color));
        }
    }

    protected void punchClock(final PwShiftItemVo shiftItem, final PwPosition position,
            final PwPunchClockItemView view) {
        // Without network nothing is submitted and no loading message is shown.
        if (!NetChangeReciver.isNetworkAvailable()) {
            showToastById(R.string.workflow_network_failed_msg);
            return ;
        }
        showLoadingMessage(R.string.punch_clock_now);
        // Only `currentLocation` supplies the clock point, not the `position` argument; without a
        // location, the call is queued behind a location wait.
        if (currentLocation != null) {
            PwPosition clockPosition = new PwPosition();
            clockPosition.address = currentLocation.shortAddress;
            clockPosition.latitude = currentLocation.latitude;
            clockPosition.longitude = currentLocation.longitude;
            // The clock model is built from the current day, the chosen shift and the device
            // location.
            final PB_PwClock model = PwClockBuilder.build(dayData, shiftItem, clockPosition);
            PlanWorkAutoSwitch.submitClock(model,new Callback() {
                @Override
                public void deliver(final CallbackInfo info) {
                    AppLogger.info(TAG, "info.mT=" + info.data);
                    // The callback can arrive after the screen closed; in that case the result is
                    // dropped.
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }

                    if (info.errorCode == ErrorCodes.PW_CLOCK_DISABLED
                            || info.errorCode == ErrorCodes.PW_CLOCK_TOO_LATE
                            || info.errorCode == ErrorCodes.PW_CLOCK_WIFI_MISMATCH
                            || info.errorCode == ErrorCodes.PW_CLOCK_OUT_OF_RANGE
                            || info.errorCode == ErrorCodes.PW_CLOCK_REPEATED
                            || info.errorCode == ErrorCodes.PW_CLOCK_SHIFT_CHANGED
                            || info.errorCode == ErrorCodes.PW_CLOCK_NOT_IN_SHIFT
                            || info.errorCode == ErrorCodes.PW_CLOCK_TOO_EARLY) {

                    } else if (info.errorCode == ErrorCodes.PW_CLOCK_NO_SCHEDULE) {

                    }

                    // UI work from the callback is posted to the UI thread, since `deliver` may
                    // run elsewhere.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRefresh();
                            if (info.error) {
                                AppLogger.info(TAG, "sign workattendance is err" + info.errorCode);
                                // Error code 9 gets a fixed commit-failed message; every other
                                // code is resolved through `ErrorMessages`.
                                if (9 == info.errorCode) {
                                    showToastById(R.string.error_commit_failed);
                                } else {
                                    showToast(new ErrorMessages().resolveErrorString(PwMainActivity.this,info.errorCode));
                                }

                            } else if (info.data == null) {
                                showToastById(R.string.merr_planwork_clock_err);
                            } else {
                                PwClockInfoVo vo = (PwClockInfoVo)info.data;
                                // The returned clock result is stored on the shift item so
                                // `openExceptionPage` can route on its `resultCode`.
                                shiftItem.clockInfo = vo;
                                openExceptionPage(model,shiftItem, view);
                            }
                        }
                    });
                }
            });
        } else {
            waitForLocationAndPunch(shiftItem, position, view);
        }
    }

    /**
     * With a plan date, this shows that date and labels how many days it lies before today's
     * server date, both read in GMT+8. Without one, it shows today and hides the label.
     */
    private void updateDateHeader() {
        long currentTime = PlanWorkTime.getServerTime();
        if (dayData != null && dayData.date > 0) {
            timeText.setText(TimeUtils.formatTime(dayData.date, getString(R.string.year_month_day)));
            String weekString = TimeUtils.formatTime(dayData.date, "EEEE");
            AppLogger.info(TAG, " mPwUseDayDataVo.shiftDate :" + TimeUtils.formatTime(dayData.date, TimeUtils.FULL_DATE_FORMAT));
            weekText.setText(weekString);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            calendar.setTimeInMillis(dayData.date);
            // Despite the "yesterday" names, these hold the plan date's fields and the length of
            // its month.
            int yesterdayYear = calendar.get(Calendar.YEAR);
            int yesterdayMonth = calendar.get(Calendar.MONTH) + 1;
            int yesterdayDay = calendar.get(Calendar.DATE);
            int yesterdayLastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            calendar.setTimeInMillis(currentTime);
            int todayYear = calendar.get(Calendar.YEAR);
            int todayMonth = calendar.get(Calendar.MONTH) + 1;
            int todayDay = calendar.get(Calendar.DATE);
            if (yesterdayYear == todayYear) {
                if (yesterdayMonth == todayMonth) {
                    int days = todayDay - yesterdayDay;
                    showYesterdayLabel(days);
                } else {
                    // The plan date falls in an earlier month. For example, plan 31 March and
                    // today 1 April gives 1 + 31 - 31 = 1, which is labelled "yesterday".
                    int days = todayDay + yesterdayLastDay - yesterdayDay;
                    showYesterdayLabel(days);
                }
            } else {
                // Across a year end only December to January is counted, using December's 31 days.
                // For example, 30 December to 1 January gives 1 + 31 - 30 = 2.
                if (yesterdayMonth == 12 && todayMonth == 1) {
                    int days = todayDay + 31 - yesterdayDay;
                    showYesterdayLabel(days);
                } else {
                    yesterdayText.setText("");
                    yesterdayText.setVisibility(View.GONE);
                }
            }
        } else {
            yesterdayText.setVisibility(View.GONE);
            timeText.setText(TimeUtils.formatTime(currentTime, getString(R.string.year_month_day)));
            String string = TimeUtils.formatTime(currentTime, "EEEE");
            AppLogger.info(TAG, " serverTime :" + TimeUtils.formatTime(currentTime, TimeUtils.FULL_DATE_FORMAT));
            weekText.setText(string);
        }
    }

    /**
     * 1 shows "yesterday" and 2 shows "day before yesterday". Any other value, including 0 for
     * today, hides the label.
     */
    private void showYesterdayLabel(int days) {
        if (days == 1) {
            yesterdayText.setText(getString(R.string.yesterday));
            yesterdayText.setVisibility(View.VISIBLE);
        } else if (days == 2) {
            yesterdayText.setVisibility(View.VISIBLE);
            yesterdayText.setText(getString(R.string.before_yesterday));
        } else {
            yesterdayText.setText("");
            yesterdayText.setVisibility(View.GONE);
        }
    }

    private void openExceptionPage(PB_PwClock model, PwShiftItemVo shiftItem, PwPunchClockItemView view){
        // Result codes 1 and 5 are treated as recorded clocks, with 5 also showing an expiry
        // toast. The day is then redrawn from the cache, or the current data is re-shown if the
        // cache is empty.
        if (1 == shiftItem.clockInfo.resultCode || 5 == shiftItem.clockInfo.resultCode) {
            if (5 == shiftItem.clockInfo.resultCode) {
                showToastById(R.string.planwork_clock_expire);
            }
            
            PwUseDayDataVo newData = PlanWorkAutoSwitch.getCachedDayData();
            if (newData == null) {
                showDayData(this.dayData);
            } else {
                showDayData(newData);
            }

            // With no shift groups known, the day is fetched again after 200 ms.
            if (this.dayData == null || this.dayData.shiftGroups == null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                }, 200);
            } else if (this.dayData != null && this.dayData.shiftGroups != null) {
                // A reload is also scheduled when `clockType` is 1 and the punch is on the last
                // shift: either the only group, or `shiftOrder` 2 of two groups. A `clockType` 1
                // punch on shift 1 of two does not reload.
                if ((this.dayData.shiftGroups.size() == 1 || (this.dayData.shiftGroups.size() == 2 && shiftItem.clockInfo.shiftOrder == 2))
                        && shiftItem.clockInfo.clockType == 1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    }, 200);
                }
            }
            return;
        }
        try {
            // The plan's position is copied into the clock info before it is wrapped for the
            // exception screens. A missing `dayPlan` throws here, and the catch below then opens
            // no page.
            shiftItem.clockInfo.position = this.dayData.dayPlan.pwPosition;
            PuchClockExceptionEntity entity = new PuchClockExceptionEntity(shiftItem.clockInfo);
            // Code 2 opens the network exception page, codes 3 and 20 the location one, and code 4
            // the punch exception activity. Any other code opens nothing.
            switch (shiftItem.clockInfo.resultCode) {
                case 2:
                    PwNavigator.openNetworkException(this,entity);
                    break;
                case 3:
                    PwNavigator.openLocationException(this,entity);
                    break;
                case 4:
                    Intent intent = new Intent(this, PunchClockExceptionActivity.class);
                    intent.putExtra("extra_puchclock_exception_data", entity);
                    // `CLEAR_TOP` plus `SINGLE_TOP` reuse an existing exception activity instead
                    // of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    break;
                case 20:
                    PwNavigator.openLocationException(this,entity);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前坐标为空，创建一个定时器，防止用户长时间等待
     */
    protected void waitForLocationAndPunch(final PwShiftItemVo shiftItem,
            final PwPosition position, final PwPunchClockItemView view) {
        // 20秒超时
        locationWaitCount = 20;
        // Cancels any earlier wait so only one task can trigger a punch.
        if (locationTimeoutTask != null) {
            locationTimeoutTask.cancel();
        }

        // Runs on the timer thread every second. For the first ten ticks only a location validated
        // by `onLocationChanged` is accepted; after that `lastLocation` is used as well. Traced:
        // the count falls from 20 to 10 over ticks 0 to 9. Tick 10 tries `lastLocation`, and if
        // nothing turns up the error is shown on tick 20, about 20 seconds in.
        locationTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                AppLogger.info(TAG, "locationTimeOut :" + locationWaitCount);
                // Without day data there is nothing to punch against, so the wait simply stops.
                if (dayData == null) {
                    cancel();
                } else {
                    if (locationCache.getValidLocation() == null) {
                        if (locationWaitCount > 10) {
                            locationWaitCount--;
                            return;
                        } else {
                            // Written from the timer thread; the `punchClock` posted below reads
                            // it on the UI thread and then takes the submit path.
                            PwMainActivity.this.currentLocation = lastLocation;
                            AppLogger.info(TAG, "cache valid location is null");
                        }
                    } else {
                        AppLogger.info(TAG, "cache valid location is useful");
                        PwMainActivity.this.currentLocation = locationCache.getValidLocation();
                    }
                    if (PwMainActivity.this.currentLocation != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (isActivityDestroyed()) {
                                    return;
                                }

                                punchClock(shiftItem, position, view);
                            }
                        });
                        cancel();
                    } else if (locationWaitCount == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (isActivityDestroyed()) {
                                    return;
                                }

                                onRefresh();
                                String errorMsg = getString(R.string.location_error);
                                if (!ActivityUtils.isGpsEnabled(PwMainActivity.this)) {
                                    errorMsg += ","
                                            + getString(R.string.comfirm_open_gps);
                                }
                                showToast(errorMsg);
                            }
                        });
                        cancel();
                    } else {
                        locationWaitCount--;
                    }
                }
            }
        };

        // The first tick runs immediately, so a location already cached is used without waiting.
        timer.schedule(locationTimeoutTask, 0, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        if (intent != null) {
            backToFrom = intent.getBooleanExtra("back_to_from", false);
        }
        // Set here, before `onStart` runs the first `loadData`, so that load can show the loading
        // layout and retry.
        isInitLoad = true;
        retryCount = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops all pending location waits so none can touch the views or punch after destruction.
        timer.cancel();
        if (locationTimeoutTask != null) {
            locationTimeoutTask.cancel();
        }
        // Keeps a retry scheduled before destruction from showing the loading layout or scheduling
        // further retries.
        isInitLoad = false;

        //反注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAttendanceClick() {
        // Admins go straight to statistics. Others are routed by permission: 1 asks the server for
        // the application state, 2 opens statistics, 3 shows the apply hint, and any other value
        // does nothing.
        if (isAdmin) {
            PwNavigator.openStatistics(this);
        } else {
            int permiss = PlanworkPermitHandler.getPermission();
            if (1 == permiss) {
                // The item is disabled until the reply arrives, so repeated taps cannot start
                // several queries.
                loadingHelper.getItem(0).setEnabled(false);
                showLoadingMessage(R.string.load_data);
                PlanworkPermitHandler.queryApplyState(new Callback() {
                    @Override
                    public <T> void deliver(final CallbackInfo<T> info) {
                        if (!isActivityDestroyed()) {
                            ActivityUtils.runOnUiThread(PwMainActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    onRefresh();
                                    loadingHelper.getItem(0).setEnabled(true);
                                    if (info.error) {
                                        showCenterToastById(R.string.load_failed);
                                    } else {
                                        Integer state = (Integer)info.data;
                                        // A null state or state 1 or 3 shows the apply hint; any
                                        // other state opens statistics.
                                        if (state == null
                                                || state == 3
                                                || state == 1) {
                                            openPermissionHint();
                                        } else {
                                            PwNavigator.openStatistics(PwMainActivity.this);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });

            } else if (2 == permiss) {
                PwNavigator.openStatistics(this);
            } else if (3 == permiss) {
                openPermissionHint();
            }

        }
    }

    /**
     * The hint screen gets its title, button text and content as a resource id, plus contact
     * action 12.
     */
    private void openPermissionHint() {
        String text = getString(R.string.apply_workattendance_look_record_permission);
        Intent intent = new Intent(this, UnModifyHintActivity.class);
        intent.putExtra("key_title",
                getString(R.string.planwork_apply_title));
        intent.putExtra("key_btn", text);
        intent.putExtra("key_content_id", R.string.planwork_apply_desc);
        intent.putExtra("contact_action", 12);
        startActivity(intent);
    }

    protected void openRecords() {
        PwNavigator.openStatistics((Context) this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_bottom_layout:
                // Nothing opens until a day plan is loaded; its `pwType` is narrowed to an int for
                // the navigator.
                if (dayData != null && dayData.dayPlan != null) {
                    PwNavigator.openDayPlan(this, dayData.dayPlan.pwId,
                            (int)dayData.dayPlan.pwType);
                }
                break;
            case R.id.btn_create_pw:
                PwActionUtils.createPlanWork(this);
                break;
        }
    }

    @Override
    public void onLocationChanged(LocationPointInfo info) {
        // Only fixes whose distance to the plan position is within `deviation` enter
        // `locationCache`, which the wait loop prefers. For example, with `deviation` 300, a fix
        // 250 away is cached and one 350 away is not. Both values are compared directly, so they
        // must share a unit.
        if (dayData != null && dayData.dayPlan != null) {
            LatLng location = new LatLng(info.latitude, info.longitude);
            PwPosition loc = dayData.dayPlan.pwPosition;
            LatLng copyLocation = new LatLng(loc.latitude, loc.longitude);
            double newDistance = LocationUtils.distance(location, copyLocation);
            AppLogger.info(TAG, " one distance :" + newDistance + " errValue:" + dayData.dayPlan.deviation + " Accuracy:"
                    + info.radius + " latitude:" + info.latitude + " longitude:"
                    + info.longitude);
            if (newDistance <= dayData.dayPlan.deviation)
                locationCache.put(info);
        }
        // Every fix, even one that was filtered out, becomes `lastLocation`, the fallback the wait
        // loop uses after ten seconds.
        this.lastLocation = info;
    }
}
