/*
 * Runs as a started background service that checks, every three minutes, whether today's
 * attendance record allows an automatic sign-in, and if so gets a location fix and broadcasts a
 * sign-in action. onStartCommand calls startLocating, which builds the tasks and the location
 * provider, and then schedulePeriodicCheck, which runs checkTask on mainExecutor. checkTask
 * reloads the record using the server time offset, then picks one path: a normal timed fix, an
 * urgent fix near the late time, an alarm and stop, or a sync of attendance data. Both location
 * listeners check the fix against the record's range, falling back to a cached fix, and broadcast
 * the result. State such as attendance, serverTimeOffset and locationObtained is shared by
 * executor threads, timer threads and receiver callbacks.
 */
package com.garsadex.pocket.appservice;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.garsadex.pocket.AppContextHolder;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.workattendance.net.AutoLocResult;
import com.garsadex.pocket.common.AppConfig;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.database.DatabaseHelper;
import com.garsadex.pocket.location.DistanceUtils;
import com.garsadex.pocket.location.LocationProvider;
import com.garsadex.pocket.location.LocationResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.AndroidUtils;
import com.garsadex.pocket.utils.CalendarUtils;
import com.garsadex.pocket.utils.LocationErrorNotifier;
import com.garsadex.pocket.utils.Throttler;
import com.garsadex.pocket.workattendance.manager.AttendanceLocationCache;
import com.garsadex.pocket.workattendance.manager.AttendanceSyncState;
import com.garsadex.pocket.workattendance.manager.AutoLocator;
import com.garsadex.pocket.workattendance.model.AttendanceRecord;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AutoSignInService extends Service {

    /**
     * Activity class names compared with the top activity in stopLocating; while one of them is in
     * front, the location provider is not released.
     */
    public static final String WORK_ATTENDANCE_ACTIVITY = AppConfig.PACKAGE_NAME + ".workattendance.activity.WorkAttendanceActivity";
    public static final String LEGWORK_LOCATION_ACTIVITY = AppConfig.PACKAGE_NAME + ".legwork.activity.LegwrkLocationActivity";
    public static final String NEW_LEGWORK_ACTIVITY = AppConfig.PACKAGE_NAME + ".legwork.activity.NewLegworkActivity";

    /**
     * Today's attendance record, reloaded on every check; set to null when the lookup throws.
     */
    private AttendanceRecord attendance;
    /**
     * Latest result of AutoLocator.checkLocateCondition; it is sent as an extra in every sign-in
     * broadcast.
     */
    private AutoLocResult autoLocResult;

    private LocationProvider locationProvider;
    private AutoSignInActionReceiver actionReceiver;
    private TimeTickReceiver timeTickReceiver;
    private NetworkChangeReceiver netChangeReceiver;

    /**
     * Runs checkTask only; when rescheduled it is shut down and replaced with a new executor,
     * since a shut-down executor accepts no tasks.
     */
    private ScheduledExecutorService mainExecutor;
    /**
     * Runs the delayed single-locate and retry tasks; replacing it with shutdownNow also drops any
     * tasks still pending from an earlier check.
     */
    private ScheduledExecutorService locateExecutor;

    /**
     * Milliseconds added to System.currentTimeMillis() to get server time, e.g. local 08:00:00
     * with offset +5000 reads as 08:00:05 server time.
     */
    private long serverTimeOffset;

    /**
     * One-shot task for the urgent fix shortly before the late time; a TimerTask can be scheduled
     * only once, so resetUrgentTask rebuilds it.
     */
    private TimerTask urgentLocationTask;
    private WaitTimer waitTimer;

    /**
     * Counts retryLocate attempts since the last startLocationWithTimeout, capped at 3.
     */
    private int retryCount; // 重试次数
    /**
     * Set by the normal listener on a successful fix; retryTask and retry timers check it to stop
     * retrying.
     */
    private boolean locationObtained; // 获得位置坐标
    private Runnable singleLocateTask;
    private Runnable retryTask;

    private AttendanceLocationCache locationCache; // 定位缓存
    /**
     * Time of the last location-error notice, persisted in prefs so the notice is shown at most
     * once per calendar day, even across restarts.
     */
    private long lastLocationErrorTime;

    /**
     * Reset to 0 whenever the network receiver is registered; the first connectivity broadcast
     * after that is ignored.
     */
    private int connectivityChangeCount;

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.info("auto_sign_in", "服务创建成功");
        // On API levels below 18, runs in the foreground with a bare notification, id 4455.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(4455, new Notification());
        }

        mainExecutor = Executors.newSingleThreadScheduledExecutor();
        locateExecutor = Executors.newScheduledThreadPool(2);
        waitTimer = new WaitTimer(this);

        // Restores the last error time so the once-per-day rule holds after the service is
        // recreated.
        lastLocationErrorTime = MoaApplication.getInstance2().getPrefs().getLong("last_location_error_time");
        locationCache = AttendanceLocationCache.getInstance();

        // Only the action and time-tick receivers are registered here; the network receiver is
        // registered by checkTask, depending on sign mode.
        registerReceivers();

        AutoSignInAlarmReceiver.scheduleTomorrowAlarm(this, false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.info("auto_sign_in", "服务启动成功");
        // Each start rebuilds locating state and replaces the periodic check; START_STICKY asks
        // the system to recreate the service after it is killed.
        startLocating();
        schedulePeriodicCheck();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        AppLogger.info("auto_sign_in", "服务进行销毁");
        // Executors and the urgent task are stopped before the receivers go away, so no task runs
        // after the service is gone.
        stopLocating();
        unregisterReceivers();
        super.onDestroy();
    }

    /**
     * Synchronized with stopLocating so restarts from the time-tick and network receivers don't
     * interleave with teardown. initTasks must run first, because schedulePeriodicCheck uses the
     * checkTask it creates. Any earlier provider is stopped before the shared instance is fetched
     * and initialised again.
     */
    private synchronized void startLocating() {
        initTasks();
        initLocationRunnables();
        if (locationProvider != null) {
            locationProvider.stop();
        }
        locationProvider = LocationProvider.getInstance(this);
        locationProvider.init(this);
        AutoSignInActionReceiver.signingInProgress = false;
    }

    /**
     * Replaces a live executor so only one periodic checkTask exists, then runs it at once and
     * every 180000 ms (3 minutes). On OutOfMemoryError it runs gc and retries once; a second OOM
     * stops the service.
     */
    private void schedulePeriodicCheck() {
        if (!mainExecutor.isShutdown()) {
            mainExecutor.shutdownNow();
            mainExecutor = Executors.newSingleThreadScheduledExecutor();
        }

        try {
            mainExecutor.scheduleAtFixedRate(checkTask, 0L, 180000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            System.gc();
            try {
                mainExecutor.scheduleAtFixedRate(checkTask, 0L, 180000L, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                AppLogger.info("auto_sign_in", "执行scheduleAtFixedRate 的 OOM错误");
                stopSelf();
            }
        }
    }

    private void initTasks() {
        if (urgentLocationTask == null) {
            // Pending single-locate and retry tasks are cancelled by replacing the executor, so
            // they don't compete with the urgent fix.
            urgentLocationTask = new TimerTask() {

                @Override
                public void run() {
                    if (!locateExecutor.isShutdown()) {
                        locateExecutor.shutdownNow();
                        locateExecutor = Executors.newScheduledThreadPool(2);
                    }
                    startUrgentLocating();
                }
            };
        }

        if (checkTask == null) {
            checkTask = new Runnable() {

                @Override
                public void run() {
                    // The heartbeat is read by TimeTickReceiver through isStalled; if it stops
                    // updating, the service restarts locating and the check.
                    ServiceStatusManager.updateHeartbeat(ServiceType.AUTO_SIGN_IN, System.currentTimeMillis());
                    // The anti-fake alarm is registered again only when cancelAntiFakeAlarm
                    // reports true.
                    if (AutoSignInAlarmReceiver.cancelAntiFakeAlarm(AutoSignInService.this)) {
                        AutoSignInAlarmReceiver.registerAntiFakeAlarm(AutoSignInService.this);
                    }
                    // 与服务端的时间差
                    serverTimeOffset = AppContextHolder.getServerTimeOffset();
                    AppLogger.info("auto_sign_in", "与服务端时间戳差是: " + serverTimeOffset);

                    refreshAttendance();
                    if (attendance != null) {
                        AppLogger.info("auto_sign_in", "考勤状态: " + attendance.getStatus() + "; 考勤是否开启: "
                                + attendance.isEnabled());
                        // Sign mode 1 (logged as Wi-Fi sign-in) re-registers the network receiver
                        // on every check, which also resets connectivityChangeCount; other modes
                        // drop it.
                        if (attendance.getSignMode() == 1) {
                            unregisterNetChangeReceiver();
                            registerNetChangeReceiver();
                        } else {
                            unregisterNetChangeReceiver();
                        }
                    }

                    // Proceeds only when the record exists, is enabled, its status is not final
                    // (canAutoSignIn) and server time is still before the end time.
                    if (attendance != null && attendance.isEnabled() && canAutoSignIn()
                            && (!isTimeReached(serverTimeOffset, attendance.getEndTime()))) {
                        AppLogger.info("auto_sign_in", "考勤信息: " + "开始时间： "
                                + new Date(attendance.getStartTime()).toLocaleString() + "； 迟到时间： "
                                + new Date(attendance.getLateTime()).toLocaleString() + "； " + "服务ID: "
                                + attendance.getServerId() + "; 考勤点经度: " + attendance.getLongitude() + "; 考勤点纬度: "
                                + attendance.getLatitude() + "; 考勤点地址: " + attendance.getAddress() + "; 考勤类型: "
                                + attendance.getAttendType());

                        // 处于考勤时间范围内
                        if (isAttendanceStarted(attendance.getStartTime())) {
                            AppLogger.info("auto_sign_in", "在时间范围内");
                            updateWaitState();
                            // The location condition is checked again on every check, so a change
                            // such as the network can block or allow locating between runs.
                            autoLocResult = AutoLocator.checkLocateCondition(attendance);
                            if (autoLocResult.allowed) {
                                if (attendance.getSignMode() == 1) {
                                    AppLogger.info("auto_sign_in", "WIFI签到，连接了指定WIFI");
                                }
                                // Inside the last 3 minutes before the late time the normal fix is
                                // skipped and left to the urgent task. Example with late time
                                // 09:00: at 08:40 the 3000 ms timeout is used, at 08:00 the 6000
                                // ms timeout, at 08:58 neither. After 09:00 neither window
                                // applies, so 6000 ms is used.
                                if (!isInUrgentWindow(attendance.getLateTime())) {
                                    if (isNearLateTime(attendance.getLateTime())) {
                                        startLocationWithTimeout(3000L);
                                    } else {
                                        startLocationWithTimeout(6000L);
                                    }
                                }
                                // Rescheduled on every check; scheduleUrgentLocation does nothing
                                // once the late time has passed.
                                scheduleUrgentLocation();
                            } else {
                                AppLogger.info("auto_sign_in", "WIFI签到，没有连接指定的WIFI");
                            }
                        } else {
                            AppLogger.info("auto_sign_in", "不在时间范围内");
                            // Before the start time, when the alarm can fire early enough, the
                            // service hands over to today's alarm and stops itself; otherwise it
                            // waits for the next 3-minute check.
                            if (AutoSignInAlarmReceiver.isAlarmAheadEnough(attendance.getStartTime())) {
                                AutoSignInAlarmReceiver.scheduleTodayAlarm(AutoSignInService.this);
                                AutoSignInAlarmReceiver.cancelAntiFakeAlarm(AutoSignInService.this);
                                stopSelf();
                            } else {
                                AppLogger.info("auto_sign_in", "等待下一次轮训");
                            }
                        }
                    } else {
                        AppLogger.info("auto_sign_in", "考勤状态或时间不允许自动签到");
                        // When sign-in is not possible, attendance data is synced once per day,
                        // reopening the database if it is closed. Once synced, tomorrow's alarm is
                        // set and the service stops.
                        try {
                            boolean hasSynced = AttendanceSyncState.hasSyncedToday();
                            if (!hasSynced) {
                                AppLogger.info("auto_sign_in", "今天还没同步过考勤！");
                                if (DatabaseHelper.getDatabase() != null) {
                                    ServiceStatusManager.syncAttendance();
                                } else {
                                    AppLogger.info("auto_sign_in", "数据库被关闭!!!进行初始化");
                                    DatabaseHelper.init();
                                    if (DatabaseHelper.getDatabase() != null) {
                                        ServiceStatusManager.syncAttendance();
                                    } else {
                                        AppLogger.info("auto_sign_in", "初始化数据库失败!");
                                    }
                                }
                            } else {
                                AutoSignInAlarmReceiver.scheduleTomorrowAlarm(AutoSignInService.this, true);
                                AutoSignInAlarmReceiver.cancelAntiFakeAlarm(AutoSignInService.this);
                                stopSelf();
                            }
                        } catch (Exception e) {
                            AppLogger.info("auto_sign_in", "异常:" + e.toString());
                        }
                    }
                    // Runs after every check, whichever branch was taken.
                    LocationProvider.getInstance(AutoSignInService.this).refreshState();
                }
            };
        }
    }

    /**
     * The urgent task fires 3 minutes before the late time, converted to the local clock. Example:
     * late time 09:00 server, offset +5000, gives local 08:56:55. Inside the last 3 minutes that
     * date is already past, so Timer runs it immediately. Scheduling a task that is already
     * scheduled throws IllegalStateException; the catch rebuilds the task and tries once more.
     */
    private void scheduleUrgentLocation() {
        if (isBeforeDeadline(attendance.getLateTime())) {
            Timer timer = new Timer();
            Date date = toScheduleDate(attendance.getLateTime());
            try {
                timer.schedule(urgentLocationTask, date);
                AppLogger.info("auto_sign_in", "设置紧急定位任务，时间: " + date.toLocaleString());
            } catch (Exception e) {
                try {
                    resetUrgentTask();
                    timer.schedule(urgentLocationTask, date);
                    AppLogger.info("auto_sign_in", "设置紧急定位任务，时间: " + date.toLocaleString());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancel and null the task so that initTasks, which only builds null tasks, creates a new one.
     */
    private void resetUrgentTask() {
        urgentLocationTask.cancel();
        urgentLocationTask = null;
        initTasks();
    }

    private void refreshAttendance() {
        try {
            // The day is taken from server-adjusted time, so near midnight a large offset can
            // select the other day's record.
            attendance = AutoLocator.getAttendance(CalendarUtils.getDayStart(CalendarUtils.toCalendar(CalendarUtils.getCalendar()
                    .getTimeInMillis() + serverTimeOffset)));
        } catch (Exception e) {
            e.printStackTrace();
            attendance = null;
        }
    }

    /**
     * Precondition: attendance is not null. A null status allows sign-in; sign success, the two
     * exception statuses and invalid each block it.
     */
    private boolean canAutoSignIn() {
        return (attendance.getStatus() == null)
                || (attendance.getStatus() != TwiceAttendItem.AttendResultStatue.WA_SIGN_SUCCESS
                && attendance.getStatus() != TwiceAttendItem.AttendResultStatue.WA_AUTO_SIGN_EXCEPTION_NO_REASON
                && attendance.getStatus() != TwiceAttendItem.AttendResultStatue.WA_SIGN_EXCEPTION
                && attendance.getStatus() != TwiceAttendItem.AttendResultStatue.WA_INVALID);
    }

    /**
     * Within 30 minutes before the late time the wait timer is started for 1800000 ms; outside
     * that window a running timer is cancelled.
     */
    private void updateWaitState() {
        if (isWithinWaitWindow(attendance.getLateTime())) {
            waitTimer.start(1800000L);
        } else if (waitTimer.isRunning()) {
            waitTimer.cancel();
        }
    }

    /**
     * Built only once and reused by each startLocationWithTimeout. The single-locate task asks for
     * a one-off fix; the retry task starts retryLocate only if no fix has arrived.
     */
    private void initLocationRunnables() {
        if (singleLocateTask == null) {
            singleLocateTask = new Runnable() {
                @Override
                public void run() {
                    AppLogger.info("auto_sign_in", "~~进行单次定位");
                    locationProvider.bindContext(AutoSignInService.this);
                    locationProvider.requestSingleLocation();
                }
            };
        }
        if (retryTask == null) {
            retryTask = new Runnable() {
                @Override
                public void run() {
                    if (!locationObtained) {
                        retryLocate();
                    } else {
                        AppLogger.info("auto_sign_in", "~~~已经获取了位置, 不进行重试");
                    }
                }
            };
        }
    }

    /**
     * Each attempt requests a single fix and, on a daemon Timer, schedules the next attempt 60 s
     * later unless a fix arrived. From retryTask at 60 s, attempts run at about 60, 120 and 180 s;
     * a fourth is refused because retryCount is 3. Only startLocationWithTimeout resets the count.
     */
    private void retryLocate() {
        if (retryCount < 3) {
            retryCount++;
            AppLogger.info("auto_sign_in", "重试获取定位, 重试次数是: " + retryCount);
            locationObtained = false;
            locationProvider.bindContext(this);
            locationProvider.requestSingleLocation();
            // 一分钟之后重试
            Timer retryTimer = new Timer(true);
            retryTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (!locationObtained) {
                        retryLocate();
                    }
                }
            }, 60000L);
        }
    }

    /**
     * Resets the retry state and sets the normal listener before locating, so the results go to
     * normalLocationListener. The provider is started on a new thread. The executor is replaced,
     * which drops tasks from the previous check, then the single-locate task is set for 40 s and
     * the retry task for 60 s.
     */
    private void startLocationWithTimeout(final long timeout) {
        AppLogger.info("auto_sign_in", "开始进行定位");
        retryCount = 0;
        locationObtained = false;
        locationProvider.setListener(normalLocationListener);

        new Thread(new Runnable() {
            @Override
            public void run() {
                locationProvider.bindContext(AutoSignInService.this);
                locationProvider.startLocation(timeout);
            }
        }).start();

        if (!locateExecutor.isShutdown()) {
            locateExecutor.shutdownNow();
            locateExecutor = Executors.newScheduledThreadPool(2);
        }
        locateExecutor.schedule(singleLocateTask, 40000L,
                TimeUnit.MILLISECONDS);
        locateExecutor.schedule(retryTask, 60000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the Timer thread at the urgent time and checks the location condition again. It
     * swaps in the urgent listener with a 5000 ms timeout, replacing the normal listener.
     */
    private void startUrgentLocating() {
        autoLocResult = AutoLocator.checkLocateCondition(attendance);
        if (autoLocResult.allowed) {
            if (attendance.getSignMode() == 1) {
                AppLogger.info("auto_sign_in", "WIFI签到，连接了指定WIFI");
            }
            AppLogger.info("auto_sign_in", "!!!进行紧急定位时间，开始进行紧急定位!!!");

            locationProvider.bindContext(this);
            locationProvider.setListener(urgentLocationListener);
            locationProvider.startLocation(5000L);
        }
    }

    /**
     * True only when the distance from the fix to the record's point is strictly less than the
     * record's range, e.g. range 200 with distance 150 is inside and distance 200 is not. False
     * when there is no record.
     */
    private boolean isWithinRange(LocationResult result) {
        boolean isInside = false;
        if (attendance != null) {
            double distance = DistanceUtils.calculateDistance(new LatLng(result.latitude, result.longitude),
                    new LatLng(attendance.getLatitude(),
                            attendance.getLongitude()));
            double attendanceRange = attendance.getRange();
            AppLogger.info("auto_sign_in", "考勤设置的范围是: " + attendanceRange + "; 离设置地点距离为:"
                    + distance);
            if (distance < attendanceRange) {
                isInside = true;
            }
        }
        return isInside;
    }

    /**
     * All time checks below use server time (local time plus serverTimeOffset); the start time
     * counts as started.
     */
    private boolean isAttendanceStarted(long attendStartTime) {
        return (System.currentTimeMillis() + serverTimeOffset) >= attendStartTime;
    }

    /**
     * Half-open window [deadLine - 3 min, deadLine), e.g. late time 09:00 covers 08:57:00 up to
     * but not including 09:00.
     */
    private boolean isInUrgentWindow(long deadLine) {
        long now = System.currentTimeMillis();
        return (now
                + serverTimeOffset >= deadLine
                - 180000L)
                && ((now + serverTimeOffset) < deadLine);
    }

    /**
     * Half-open window [deadLine - 30 min, deadLine); isWithinWaitWindow uses the same test.
     */
    private boolean isNearLateTime(long deadLine) {
        long now = System.currentTimeMillis();
        return (now
                + serverTimeOffset >= deadLine
                - 1800000L)
                && ((now + serverTimeOffset) < deadLine);
    }

    private boolean isWithinWaitWindow(long deadLine) {
        long now = System.currentTimeMillis();
        return (now
                + serverTimeOffset >= deadLine
                - 1800000L)
                && ((now + serverTimeOffset) < deadLine);
    }

    private boolean isBeforeDeadline(long deadLine) {
        return (System.currentTimeMillis() + serverTimeOffset) < deadLine;
    }

    /**
     * Converts server time back to the local clock for Timer: 3 minutes before the deadline, minus
     * the offset.
     */
    private Date toScheduleDate(long deadLine) {
        return new Date(deadLine
                - 180000L
                - serverTimeOffset);
    }

    /**
     * Static, so the offset is passed in rather than read from the field.
     */
    public static boolean isTimeReached(long timeOffset, long targetTime) {
        return System.currentTimeMillis() + timeOffset >= targetTime;
    }

    /**
     * Synchronized with startLocating. Both executors are shut down and the urgent task is
     * cancelled. The listener is detached before the provider may be released, so late results are
     * dropped.
     */
    private synchronized void stopLocating() {
        if (mainExecutor != null && !mainExecutor.isShutdown()) {
            mainExecutor.shutdownNow();
        }
        if (locateExecutor != null && !locateExecutor.isShutdown()) {
            locateExecutor.shutdownNow();
        }

        if (urgentLocationTask != null) {
            urgentLocationTask.cancel();
            urgentLocationTask = null;
        }

        if (locationProvider != null) {
            locationProvider.setListener((LocationProvider.LocationListener) null);
            try {
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                if (manager != null) {
                    // The provider is kept while an attendance or legwork screen is in front. If
                    // the lookup throws, for example on an empty task list, it is released anyway.
                    List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
                    String topActivity = tasks.get(0).topActivity.getClassName();
                    AppLogger.info("auto_sign_in", "top activity: " + topActivity);
                    if (!TextUtils.isEmpty(topActivity)) {
                        if (!topActivity.equals(WORK_ATTENDANCE_ACTIVITY)
                                && !topActivity.equals(LEGWORK_LOCATION_ACTIVITY)
                                && !topActivity.equals(NEW_LEGWORK_ACTIVITY)) {
                            locationProvider.release();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                locationProvider.release();
            }
        }

        if (waitTimer != null && waitTimer.isRunning()) {
            waitTimer.cancel();
        }
    }

    /**
     * Handles fixes from the normal timed locate and the single-locate and retry requests.
     */
    private LocationProvider.LocationListener normalLocationListener = new LocationProvider.LocationListener() {

        @Override
        public void onLocationResult(LocationResult result) {
            // A failed or null fix is replaced by the cached fix, if there is one.
            if (result == null || !result.success) {
                if (locationCache.getCachedLocation() != null) {
                    result = locationCache.getCachedLocation();
                }
            }
            if (result != null && result.success) {
                boolean flag = true;
                // Set even when the fix turns out to be out of range, so retries stop after any
                // successful fix.
                locationObtained = true;
                AppLogger.info(
                        "auto_sign_in",
                        "获得定位位置，经度: " + result.longitude + ", 纬度: " + result.latitude + ", 地址: "
                                + result.address + ", " + "精度: " + result.accuracy + ", 位置时间: "
                                + new Date(result.time).toLocaleString());
                // An in-range fix refreshes the cache; an out-of-range one falls back to the
                // cached fix, which must itself be in range to sign in.
                if (isWithinRange(result)) {
                    locationCache.cacheLocation(result);
                } else {
                    // 回退到缓存的定位点
                    result = locationCache.getCachedLocation();
                    if (result != null) {
                        flag = isWithinRange(result);
                    } else {
                        AppLogger.info("auto_sign_in", "不在范围内...");
                        flag = false;
                    }
                }
                if (flag) {
                    AppLogger.info("auto_sign_in", "在范围内！");

                    // Carries the record's server id and index id, the coordinates and address of
                    // the chosen fix, and autoLocResult; AutoSignInActionReceiver listens for this
                    // action.
                    Intent intent = new Intent(BroadcastActions.ACTION_AUTO_SIGN_IN);
                    intent.putExtra("workattence_id", attendance.getServerId());
                    intent.putExtra("sign_in_lat", result.latitude);
                    intent.putExtra("sign_in_lon", result.longitude);
                    intent.putExtra("address", result.address);
                    intent.putExtra("index_id", attendance.getIndexId());
                    intent.putExtra("auto_loc_result", autoLocResult);
                    AndroidUtils.sendBroadcast(AutoSignInService.this, intent);
                }
            } else {
                try {
                    // Notifies only when today's day start differs from the day start of the last
                    // error, then stores the new time.
                    if (CalendarUtils.getDayStart(CalendarUtils.toCalendar(System.currentTimeMillis())) != CalendarUtils
                            .getDayStart(CalendarUtils.toCalendar(lastLocationErrorTime))) {
                        LocationErrorNotifier.notifyLocationError(MoaApplication.getInstance2());
                        lastLocationErrorTime = System.currentTimeMillis();
                        MoaApplication.getInstance2().getPrefs().putLong("last_location_error_time",
                                lastLocationErrorTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    AppLogger.info("auto_sign_in", "获取的定位位置为空");
                } else {
                    AppLogger.info("auto_sign_in", "定位错误，原因: " + result.errorReason);
                }
            }
        }
    };

    /**
     * Same range and cache handling as the normal listener, but it does not set locationObtained.
     */
    private LocationProvider.LocationListener urgentLocationListener = new LocationProvider.LocationListener() {

        @Override
        public void onLocationResult(LocationResult result) {
            if (result == null || !result.success) {
                if (locationCache.getCachedLocation() != null) {
                    result = locationCache.getCachedLocation();
                }
            }
            if (result != null && result.success) {
                boolean allow = true;
                AppLogger.info(
                        "auto_sign_in",
                        "[紧急定位逻辑]获得定位位置，经度: " + result.longitude + ", 纬度: " + result.latitude
                                + ", 地址: " + result.address + ", 精度: " + result.accuracy + ", 位置时间: "
                                + new Date(result.time).toLocaleString());
                if (isWithinRange(result)) {
                    locationCache.cacheLocation(result);
                } else {
                    // 回退到缓存的定位点
                    result = locationCache.getCachedLocation();
                    if (result == null || !isWithinRange(result)) {
                        AppLogger.info("auto_sign_in", "[紧急定位逻辑]不在范围内...");
                        allow = false;
                    }
                }
                if (allow) {
                    AppLogger.info("auto_sign_in", "[紧急定位逻辑]在范围内！");

                    Intent intent = new Intent(BroadcastActions.ACTION_AUTO_SIGN_IN);
                    intent.putExtra("workattence_id", attendance.getServerId());
                    intent.putExtra("sign_in_lat", result.latitude);
                    intent.putExtra("sign_in_lon", result.longitude);
                    intent.putExtra("address", result.address);
                    intent.putExtra("index_id", attendance.getIndexId());
                    intent.putExtra("auto_loc_result", autoLocResult);
                    AndroidUtils.sendBroadcast(AutoSignInService.this, intent);
                }
            } else {
                try {
                    if (CalendarUtils.getDayStart(CalendarUtils.toCalendar(System.currentTimeMillis())) != CalendarUtils
                            .getDayStart(CalendarUtils.toCalendar(lastLocationErrorTime))) {
                        LocationErrorNotifier.notifyLocationError(MoaApplication.getInstance2());
                        lastLocationErrorTime = System.currentTimeMillis();
                        MoaApplication.getInstance2().getPrefs().putLong("last_location_error_time",
                                lastLocationErrorTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    AppLogger.info("auto_sign_in", "[紧急定位逻辑]定位位置为空");
                } else {
                    AppLogger.info("auto_sign_in", "[urgent]定位错误，错误原因：" + result.errorReason);
                }
            }
            // After each result, the provider is stopped once server time leaves the last 3
            // minutes before the late time; inside the window it keeps running.
            if (!isInUrgentWindow(attendance.getLateTime())) {
                AppLogger.info("auto_sign_in", "[紧急定位逻辑]没有在紧急定位时间内!!停止紧急定位");
                locationProvider.stop();
            }
        }
    };

    private void registerReceivers() {
        registerActionReceiver();
        registerTimeTickReceiver();
    }

    private void unregisterReceivers() {
        unregisterActionReceiver();
        unregisterTimeTickReceiver();
        unregisterNetChangeReceiver();
    }

    /**
     * A new receiver is made on each call and the skip counter is reset, so the first broadcast
     * after registration is ignored.
     */
    private void registerNetChangeReceiver() {
        connectivityChangeCount = 0;
        netChangeReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registration failures are ignored, leaving the service without that receiver.
        try {
            registerReceiver(netChangeReceiver, intentFilter);
        } catch (Exception e) {

        }
    }

    /**
     * Receives the sign-in broadcasts that both location listeners send.
     */
    private void registerActionReceiver() {
        actionReceiver = new AutoSignInActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.ACTION_AUTO_SIGN_IN);
        try {
            registerReceiver(actionReceiver, intentFilter);
        } catch (Exception e) {

        }
    }

    private void unregisterActionReceiver() {
        if (actionReceiver != null) {
            try {
                unregisterReceiver(actionReceiver);
            } catch (Exception e) {

            }
        }
    }

    private void registerTimeTickReceiver() {
        timeTickReceiver = new TimeTickReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        try {
            registerReceiver(timeTickReceiver, filter);
        } catch (Exception e) {

        }
    }

    private void unregisterTimeTickReceiver() {
        if (timeTickReceiver != null) {
            try {
                unregisterReceiver(timeTickReceiver);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The field keeps the old reference after unregistering, so a repeat call just throws inside
     * the try and is ignored.
     */
    private void unregisterNetChangeReceiver() {
        if (netChangeReceiver != null) {
            try {
                unregisterReceiver(netChangeReceiver);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The system sends ACTION_TIME_TICK every minute. If the checkTask heartbeat is stale,
     * locating and the periodic check are restarted.
     */
    private class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                AppLogger.info("auto_sign_in", "接收了TimeTick广播");
                try {
                    if (ServiceStatusManager.getInstance().isStalled(ServiceType.AUTO_SIGN_IN)) {
                        AppLogger.info("auto_sign_in", "自动签到工作线程假死, 重新唤醒");
                        startLocating();
                        schedulePeriodicCheck();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registered only for sign mode 1. After the first broadcast is skipped, changes go through a
     * 2000 ms Throttler.
     */
    private class NetworkChangeReceiver extends NetChangeReciver {
        private Throttler throttle = new Throttler(2000L);

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (connectivityChangeCount++ > 0) {
                    throttle.execute(new Callable() {

                        @Override
                        public Object call() throws Exception {
                            // Switching to Wi-Fi restarts locating and the periodic check; any
                            // other network class stops the provider.
                            NetChangeReciver.NetworkClass type = NetChangeReciver.getNetworkClass(AutoSignInService.this);
                            if (type == NetChangeReciver.NetworkClass.NETWORK_WIFI) {
                                AppLogger.info("auto_sign_in", "接受到了网络切换广播，且当前网络状态是WIFI");
                                startLocating();
                                schedulePeriodicCheck();
                            } else {
                                if (locationProvider != null) {
                                    locationProvider.stop();
                                }
                            }
                            return null;
                        }
                    }, new Callable() {

                        @Override
                        public Object call() throws Exception {
                            AppLogger.info("auto_sign_in", "网络广播太频繁，忽略网络广播");
                            return null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Built lazily by initTasks; startLocating must run before schedulePeriodicCheck so this is
     * not null when scheduled.
     */
    private Runnable checkTask;

}
