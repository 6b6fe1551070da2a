/*
 * Drives auto sign-in checks against a SignInState and reports back through a SignInCallback,
 * which must be set before start or checkNow because both tasks call it unguarded. Each check
 * refreshes the attendance data and manages a connectivity receiver for WIFI sign-in. It also
 * holds a wake lock in the 30 minutes before the deadline, then either schedules a Timer alarm 3
 * minutes before that deadline or stops the polling service. When the alarm fires, it starts
 * locating if auto sign-in is still on and the sign type allows it. Time comparisons use
 * state.getCurrentTime, while the Timer date is shifted onto the device clock by the server
 * offset.
 */
package com.garsadex.pocket.appservice.autosignin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;

import com.garsadex.pocket.appservice.ServiceManager;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.appservice.SignInWakeLock;
import com.garsadex.pocket.appservice.autosignin.entity.SignType;
import com.garsadex.pocket.appservice.autosignin.helper.AutoSignInHelper;
import com.garsadex.pocket.appservice.loop.ProxyLoopService;
import com.garsadex.pocket.database.DbHelperManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.Throttle;
import com.garsadex.pocket.utils.TimeUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * 负责自动签到调度
 */
public class AutoSignInScheduler {
    //日志标签
    private String logTag;
    //服务类型
    private ServiceTarget serviceType;
    //网络切换次数
    private int netChangeCount;
    //自动签到状态，包括服务端时间等
    private SignInState state;
    //回调函数
    private SignInCallback callback;
    //网络切换监听广播
    private NetChangeWatcher netWatcher;
    //唤醒锁
    private SignInWakeLock wakeLock;
    //轮询服务类
    private ProxyLoopService locator;
    //紧急定位定时任务
    private TimerTask alarmTask;
    //检测任务
    private Runnable checkTask;
    //服务类
    private Service service;


    /**
     * The wake lock is created from the service at once; the callback is left unset, so
     * setCallback must come before start or checkNow.
     */
    public AutoSignInScheduler(Service service, ProxyLoopService locator, String logTag, ServiceTarget serviceType, @NonNull SignInState state) {
        this.logTag = logTag;
        this.serviceType = serviceType;
        this.state = state;
        this.service = service;
        this.locator = locator;
        this.wakeLock = new SignInWakeLock(service);
    }

    public void setCallback(SignInCallback callback) {
        this.callback = callback;
    }

    //初始化任务
    public void start() {
        // Only builds the tasks; nothing runs until checkNow is called or a scheduled alarm fires.
        initTasks();
    }

    //停止调度
    public void stop() {
        // The task is cancelled and dropped because a cancelled TimerTask cannot be scheduled
        // again, so a later initTasks builds a new one.
        if (alarmTask != null) {
            alarmTask.cancel();
            alarmTask = null;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Calls this class's private method, which unregisters the network watcher; it does not
        // call the callback's urgent locating.
        startUrgentLocating();
    }

    //立刻检测
    public void checkNow() {
        // Builds any missing task first, then runs the check synchronously on the caller's thread.
        initTasks();
        checkTask.run();
    }

    //初始化检测任务
    private void initTasks() {
        if (alarmTask == null) {
            // Runs on the Timer's thread at the alarm date, which may be long after the check that
            // scheduled it, so the switch is checked again here.
            alarmTask = new TimerTask() {
                @Override
                public void run() {
                    if (callback.isAutoSignOff()) {
                        AppLogger.info(logTag, "检测到关闭自动服务，不开启紧急定位任务");
                    } else {
                        triggerLocate();
                    }
                }
            };
        }
        if (checkTask == null) {
            checkTask = new Runnable() {
                @Override
                public void run() {
                    // Records the device clock, not state time, as the last work time for this
                    // service type.
                    AutoSignInHelper.saveLastWorkTime(serviceType, System.currentTimeMillis());
                    // The result of isAlarmSet decides whether cancelAlarm runs; both calls go to
                    // the callback.
                    if (callback.isAlarmSet()) {
                        callback.cancelAlarm();
                    }
                    AppLogger.info(logTag, "当前服务端时间是：" + TimeUtils.formatTime(state.getCurrentTime()) + ", 与服务端时间戳差是: " + state.getServerTimeOffset());
                    callback.refreshAttendance();
                    // These unqualified calls resolve to this class's private methods: WIFI
                    // removes the old network watcher and registers a fresh one, and any other
                    // type only removes it, so this path never leaves two watchers registered.
                    if (state.getSignType() == SignType.WIFI) {
                        startUrgentLocating();
                        startLocating();
                    } else {
                        startUrgentLocating();
                    }
                    if (callback.isAutoSignOff()) {
                        AppLogger.info(logTag, "检测到关闭自动服务 强制关闭轮训");
                        // The result is ignored; the call is made before stopping the polling
                        // service.
                        callback.isAlarmSet();
                        locator.requestStop();
                    } else {
                        // Work needs attendance on, a signable status and a current time before
                        // the end time; with short-circuiting, the later getters run only when
                        // isAttendEnabled is true.
                        if (state.isAttendEnabled() && state.isStatusSignable() && !isBeyondEndTime(state.getLateTime())) {
                            callback.logAttendanceInfo();
                            // At or after the start time the wake lock and alarm are handled;
                            // before it, the else branch decides between stopping and waiting.
                            if (hasReachedStart(state.getStartTime())) {
                                AppLogger.info(logTag, "服务数据在时间范围内");
                                startNormalLocating();
                                // A WIFI type whose location check fails only logs and schedules
                                // no alarm; polling is not stopped, so a later check can retry.
                                if (state.getSignType() == SignType.WIFI && !state.isLocationValid()) {
                                    AppLogger.info(logTag, "自动服务进行WIFI工作，但是没有连接指定的WIFI");
                                } else {
                                    if (state.getSignType() == SignType.WIFI) {
                                        AppLogger.info(logTag, "自动服务进行WIFI类型工作，连接了指定WIFI");
                                    } else if (state.getSignType() == SignType.ADDRESS) {
                                        AppLogger.info(logTag, "自动服务进行地址类型工作");
                                    }
                                    // Example with a 09:00 deadline: at 08:40 the callback's
                                    // urgent locating starts, at 08:10 normal locating starts, and
                                    // at 08:58, inside the last 3 minutes, neither starts and the
                                    // alarm is left to act; any time at or after 09:00 also gets
                                    // normal locating.
                                    if (!isWithinPreWindow(state.getDeadline())) {
                                        if (isWithinThirtyMinutes(state.getDeadline())) {
                                            callback.startUrgentLocating();
                                        } else {
                                            callback.startNormalLocating();
                                        }
                                    }
                                    // Also runs in the last 3 minutes, when the computed alarm
                                    // date is already past, so Timer runs the task right away.
                                    scheduleAlarm();
                                }
                            } else {
                                callback.logAttendanceStatus();
                                AppLogger.info(logTag, "自动服务不在数据的时间范围内");
                                // Example: with the start at 08:30, a check at 08:00 is more than
                                // 15 minutes early, so the next alarm is set and polling stops; at
                                // 08:20 polling simply continues.
                                if (isFarFromTime(state.getStartTime())) {
                                    callback.setAlarm();
                                    callback.isAlarmSet();
                                    locator.requestStop();
                                } else {
                                    AppLogger.info(logTag, "自动服务等待下一次轮训");
                                }
                            }
                        } else {
                            AppLogger.info(logTag, "数据状态或时间不允许工作");
                            try {
                                // When today's data was never synced it is loaded, and the
                                // database is reopened first if DbHelperManager has no instance;
                                // polling keeps running so a later check sees the loaded data.
                                if (!callback.isSyncedToday()) {
                                    AppLogger.info(logTag, "今天还没同步过服务数据！");
                                    if (DbHelperManager.peekInstance() != null) {
                                        callback.loadLocalData();
                                    } else {
                                        AppLogger.info(logTag, "数据库被关闭!!!进行初始化");
                                        DbHelperManager.getInstance();
                                        if (DbHelperManager.peekInstance() != null) {
                                            callback.reloadDatabase();
                                        } else {
                                            AppLogger.info(logTag, "初始化数据库失败!");
                                        }
                                    }
                                } else {
                                    // Already synced but not allowed to work: the alarm is set
                                    // with the next-day flag and polling stops.
                                    callback.setAutoSignEnabled(true);
                                    callback.isAlarmSet();
                                    locator.requestStop();
                                }
                            } catch (Exception e) {
                                // Catches only failures from the sync and database steps; an
                                // exception earlier in the check propagates out of run and skips
                                // onTaskFinished.
                                AppLogger.info(logTag, "自动服务发生异常:" + e.toString());
                            }
                        }
                    }
                    // Reported to ServiceManager at the end of every check that doesn't throw,
                    // whichever branch ran.
                    ServiceManager.getInstance(service).onTaskFinished();
                }
            };
        }
    }

    //触发定位
    private void triggerLocate() {
        // Starts locating for address-type sign-in, or for WIFI sign-in when the location check
        // reports a valid location.
        if (state.getSignType() == SignType.ADDRESS
                || (state.getSignType() == SignType.WIFI && state.isLocationValid())) {
            if (state.getSignType() == SignType.WIFI) {
                AppLogger.info(logTag, "自动服务进行WIFI类型工作，连接了指定WIFI");
            }
            callback.startLocating();
        }
    }

    //设置紧急定位定时任务
    private void scheduleAlarm() {
        // No alarm is scheduled once the deadline has been reached by state time.
        if (isTimeBefore(state.getDeadline())) {
            Timer alarmTimer = new Timer();
            Date alarmDate = computeAlarmDate(state.getDeadline());
            try {
                // Timer.schedule throws if the task was already scheduled or cancelled, as when a
                // second check reaches here with the same task; the catch builds a fresh task and
                // retries on the same new Timer.
                alarmTimer.schedule(alarmTask, alarmDate);
                AppLogger.info(logTag, "设置紧急定位任务，时间: " + alarmDate.toLocaleString());
            } catch (Exception ex) {
                try {
                    rescheduleTask();
                    alarmTimer.schedule(alarmTask, alarmDate);
                    AppLogger.info(logTag, "设置紧急定位任务，时间: " + alarmDate.toLocaleString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //重建任务
    private void rescheduleTask() {
        // initTasks recreates only the alarm task here, because checkTask is still non-null.
        this.alarmTask.cancel();
        this.alarmTask = null;
        initTasks();
    }

    //当前时间是否早于指定时间
    private boolean isTimeBefore(long time) {
        long currentTime = state.getCurrentTime();
        // Strict comparison, so at the deadline itself no alarm is scheduled.
        if (currentTime < time) {
            return true;
        }
        return false;
    }

    //注册网络切换监听
    private void startLocating() {
        // Resetting the count makes the new watcher drop the first connectivity broadcast it
        // receives.
        netChangeCount = 0;
        netWatcher = new NetChangeWatcher();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            // A registration failure is swallowed, which leaves the watcher unregistered.
            service.registerReceiver(netWatcher, intentFilter);
        } catch (Exception e) {
        }
    }

    //注销网络切换监听
    private void startUrgentLocating() {
        // The watcher reference is kept after unregistering, so a second call throws and the empty
        // catch swallows it.
        if (netWatcher != null) {
            try {
                service.unregisterReceiver(netWatcher);
            } catch (Exception e) {
            }
        }
    }

    private boolean hasReachedStart(long startTime) {
        long currentTime = state.getCurrentTime();
        // Inclusive: at exactly the start time the check counts as started.
        if (currentTime >= startTime) {
            return true;
        }
        return false;
    }

    private boolean isBeyondEndTime(long endTime) {
        long currentTime = state.getCurrentTime();
        // Inclusive, so at exactly the end time no work is done.
        if (currentTime >= endTime) {
            return true;
        }
        return false;
    }

    public boolean isFarFromTime(long date) {
        // True only when the time is strictly more than 15 minutes ahead; a time already past
        // gives a negative difference and false.
        return date - state.getCurrentTime() > 15 * 60 * 1000;
    }

    private boolean isWithinPreWindow(long date) {
        // Half-open window [deadline − 3 min, deadline), which matches the fire time
        // computeAlarmDate gives the alarm.
        return state.getCurrentTime() >= date - 3 * 60 * 1000 && state.getCurrentTime() < date;
    }

    private boolean isWithinThirtyMinutes(long date) {
        // Half-open window [deadline − 30 min, deadline), the same window isInLocateWindow uses
        // for the wake lock.
        return state.getCurrentTime() >= date - 30 * 60 * 1000
                && state.getCurrentTime() < date;
    }

    //在截止前30分钟内持有唤醒锁，否则释放
    private void startNormalLocating() {
        // Inside the 30-minute window the lock is acquired with a 30-minute timeout, the window's
        // length; outside it a held lock is released.
        if (isInLocateWindow(state.getDeadline())) {
            wakeLock.acquire(30 * 60 * 1000);
        } else if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private boolean isInLocateWindow(long date) {
        long currentTime = state.getCurrentTime();
        return currentTime >= date - 30 * 60 * 1000 && currentTime < date;
    }

    private Date computeAlarmDate(long lastWorkDate) {
        // Example: a 09:00 deadline in state time with a server offset of +60000 ms gives 08:57
        // state time, which is 08:56 on the device clock that Timer uses.
        return new Date(lastWorkDate - 3 * 60 * 1000 - state.getServerTimeOffset());
    }

    /**
     * 定位回调接口
     */
    public static interface SignInCallback {
        /**
         * The scheduler calls it with true only from the already-synced branch of a check.
         */
        void setAutoSignEnabled(boolean isTurnOn);

        //定位
        void startLocating();

        //紧急定位
        void startUrgentLocating();

        //常规定位
        void startNormalLocating();

        //非WIFI网络环境
        void onNonWifiNetwork();

        //刷新考勤
        void refreshAttendance();

        //日志
        void logAttendanceInfo();

        //日志
        void logAttendanceStatus();

        //是否关闭了自动服务
        boolean isAutoSignOff();

        //设置定时
        void setAlarm();

        //取消定时
        void cancelAlarm();

        /**
         * Called both as a test before cancelAlarm and, with the result ignored, right before each
         * requestStop.
         */
        boolean isAlarmSet();

        //是否为同步过自动服务
        boolean isSyncedToday();

        //初始化数据库后加载数据
        void reloadDatabase();

        //加载本地数据
        void loadLocalData();

        //WIFI网络环境
        void onWifiNetwork();
    }


    /**
     * 自动服务状态
     */
    public static interface SignInState {
        //工作开启
        boolean isAttendEnabled();

        //定位类型
        SignType getSignType();

        //签到是否可用
        boolean isStatusSignable();

        //开始时间
        long getStartTime();

        //工作结束时间
        long getLateTime();

        //截止时间
        long getDeadline();

        //地址是否可用
        boolean isLocationValid();

        //当前时间
        long getCurrentTime();

        //与服务端的时间差
        long getServerTimeOffset();

    }

    /**
     * 网络广播
     */
    private final class NetChangeWatcher extends NetChangeReciver {
        /**
         * Throttle, with a 2000 ms interval, chooses between the two Callables below; the second
         * only logs that the broadcast was ignored.
         */
        private Throttle throttle = new Throttle(2000L);

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The count is shared with startLocating, which resets it on each registration, so
                // the first broadcast after each registration is dropped.
                netChangeCount++;
                if (netChangeCount <= 1) return;
                throttle.execute(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        // Classifies the network at call time rather than from the intent, and
                        // reports WIFI or anything else to the callback.
                        if (NetChangeReciver.getNetworkClass(service) == NetChangeReciver.NetworkClass.NETWORK_WIFI) {
                            AppLogger.info(logTag, "接受到了网络切换广播，且当前网络状态是WIFI");
                            callback.onWifiNetwork();
                        } else {
                            callback.onNonWifiNetwork();
                        }
                        return null;
                    }
                }, new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        AppLogger.info(logTag, "网络广播太频繁，忽略网络广播");
                        return null;
                    }
                });
            }
        }
    }
}
