/*
 * Runs start, stop, pause and resume for the auto sign-in and plan-work clock-in features, along
 * with the lock-push resume and running checks for the loop service and lock push;
 * AppServiceWakeUpHelper calls into it. Start examines today's data and either launches the
 * feature's action through ProxyServiceManager or schedules a next-day alarm. Each feature keeps
 * its state in the app key-value store as a switch key, which start sets on and stop sets off, and
 * an alarm-time key, which isAlarmDue compares with the clock. Resume restarts a feature only when
 * both keys allow it. The class also triggers attendance syncs, verifying the ticket first when
 * disconnected.
 */
package com.garsadex.pocket.appservice;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.appservice.autosignin.AutoPlanWorkAlarmReceiver;
import com.garsadex.pocket.appservice.autosignin.AutoSignInAlarmReceiver;
import com.garsadex.pocket.appservice.autosignin.helper.AutoSignInHelper;
import com.garsadex.pocket.appservice.loop.ProxyServiceManager;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.login.verify.VerifyManager;
import com.garsadex.pocket.moapush.service.LockPushManager;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.planwork.logic.PlanWorkData;
import com.garsadex.pocket.planwork.vo.PwShiftGroupVo;
import com.garsadex.pocket.planwork.vo.PwUseDayDataVo;
import com.garsadex.pocket.sync.service.PullData;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.api.AutoSignConfig;
import com.garsadex.pocket.workattendance.data.AttendResult;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ServiceController {

    /**
     * Captured once when the singleton is built, and used by the proxy and alarm calls that take
     * this field.
     */
    private Context context = MoaApplication.getInstance2();

    /**
     * Created by getInstance on first use and reused after that.
     */
    private static ServiceController instance;

    /**
     * isRunning compares running services' class names with this name to detect the loop service.
     */
    private static final String loopServiceClassName = AppConstants2.PACKAGE_NAME + ".appservice.loop.RealLoopService";

    private ServiceController() {
    }

    public static ServiceController getInstance() {
        if (instance == null) {
            instance = new ServiceController();
        }
        return instance;
    }


    /**
     * Only AUTO_SIGN_IN and AUTO_PLAN_WORK have start logic; resume calls this after its gate
     * checks pass.
     */
    public void start(ServiceTarget which) {
        switch (which) {
            case REAL_LOOP:
                break;
            case LOCK_PUSH:
                break;
            case WT_UPLOAD:
                break;
            case AUTO_SIGN_IN:
                AppLogger.info("auto_sign_in", "调用startService方法");
                startAutoSignIn();
                break;
            case AUTO_PLAN_WORK:
                AppLogger.info("plan_work_auto", "调用startService方法");
                startAutoPlanWork();
                break;
            case DOWNLOAD:
                break;
            case MAINTAIN:
                break;
            default:
                break;
        }
    }

    /**
     * Decides from today's attendance record whether to start the sign-in action or defer to the
     * next day's alarm. In both cases it ends by setting is_open_auto_sign_in on, so isSwitchOn
     * reports true even when the service was not started.
     */
    private void startAutoSignIn() {
        // The day is taken from the device clock plus the server offset, reduced by
        // TimeUtils.getDayStart, so near midnight the offset can move the lookup to a different
        // day.
        long offset = ApplicationUtils.getServerTimeOffset();
        AttendResult dayResult = null;

        try {
            Calendar cal = Calendar.getInstance();
            long millis = cal.getTimeInMillis();
            long localTime = offset + millis;
            long dayBegin = TimeUtils.getDayStart(localTime);
            long time = TimeUtils.toMillis(dayBegin);

            dayResult = AttendanceDataLoader.loadAttendance(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean shouldNotStart = false;
        String reason = null;
        if (dayResult != null) {
            // 结果存在并且满足下面的任意一个条件，则不开启自动签到功能
            // 1. 不需要签到
            // 2. 状态为签到成功、自动签到异常（无原因）、签到异常、无效
            shouldNotStart =
                    (!dayResult.isSignRequired()
                            || (dayResult.getStatus() != null
                            && (dayResult.getStatus() == TwiceAttendItem.AttendResultStatue.WA_SIGN_SUCCESS
                            || dayResult.getStatus() == TwiceAttendItem.AttendResultStatue.WA_AUTO_SIGN_EXCEPTION_NO_REASON
                            || dayResult.getStatus() == TwiceAttendItem.AttendResultStatue.WA_SIGN_EXCEPTION
                            || dayResult.getStatus() == TwiceAttendItem.AttendResultStatue.WA_INVALID)));
            // Work time is checked only when the status checks allow a start. For example, a
            // result that needs signing, has none of the listed statuses and has a work time that
            // isWorkTimeReached accepts is not started.
            if (!shouldNotStart) {
                // 否则再按工作时间判断
                shouldNotStart = AutoSignInHelper.isWorkTimeReached(dayResult.getWorkTime());
            }
            // reason stays null when no result loaded; it is only used in the log line below.
            reason = "考勤数据状态: " + dayResult.getStatus() + "; 迟到时间: " + new Date(dayResult.getLateTime()).toLocaleString();
        }
        if (shouldNotStart) {
            AppLogger.info("auto_sign_in", "不应该启动自动签到服务, 原因: " + reason);
            // When the service is not started, the next day's alarm is scheduled instead.
            AutoSignInAlarmReceiver.scheduleNextDayAlarm(context, true);
        } else {
            // 启动服务
            AutoSignInAlarmReceiver.clearAlarmTime();

            // The alarm time was cleared just before this, so it stays cleared even if startAction
            // throws.
            try {
                ProxyServiceManager.getInstance().startAction(context, "garsadex.action.AUTO_SIGN_IN");
                AppLogger.info("auto_sign_in", "启动服务成功");

            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.error("启动服务异常", e);

            }
        }
        // 开启开关
        MoaApplication.getInstance2().getKvStore().putBoolean("is_open_auto_sign_in", true);

    }


    /**
     * 启动排班自动打卡服务
     */
    private void startAutoPlanWork() {

        // Status 1, status 2, or status 3 with a record only logs. Status 3 without a record, or
        // status 4, sets tomorrow's alarm. Null data resets the switch. Any other status examines
        // the shift groups. For example, status 3 with hasRecord false fails the first test and
        // lands in the alarm branch.
        PwUseDayDataVo dayData = PlanWorkAutoSwitch.getTodayData();

        if (dayData == null) {
            AppLogger.info("plan_work_auto", "startPlanWork 没有进入排班数据 ");

            // 没有排班数据
            PlanWorkAutoSwitch.resetSwitch(true);

        } else if (dayData.status == 1
                || dayData.status == 2
                || (dayData.status == 3 && dayData.hasRecord)) {

            AppLogger.info("plan_work_auto", "startPlanWork 管理员未开启没有排班 ");

        } else if (dayData.status == 3
                || dayData.status == 4) {

            AppLogger.info("plan_work_auto", "startPlanWork 今日没有排班 设置下个排班闹钟 ");

            AutoPlanWorkAlarmReceiver.setTomorrowRepeatingAlarm(context, true);

        } else {
            // Only the first shift group's sign record decides whether today's clock-in is done;
            // later groups are not checked. The pw_is_running_auto_sign_in switch is set on only
            // in this branch, so the earlier branches leave it unchanged.
            List<PwShiftGroupVo> shiftVos = dayData.shiftGroups;
            if (CollectionUtils.isNotEmpty(shiftVos)) {

                PwShiftGroupVo shiftVo = shiftVos.get(0);

                if (shiftVo.signInfo.signRecord != null) {

                    AppLogger.info("plan_work_auto", "startPlanWork 今日已打卡 设置下个排班闹钟 ");

                    AutoPlanWorkAlarmReceiver.setTomorrowRepeatingAlarm(context, true);
                } else {
                    AppLogger.info("plan_work_auto", "startPlanWork 今日未打卡 尝试开启排班");

                    // 启动服务
                    AutoPlanWorkAlarmReceiver.clearAlarmTime();

                    // The alarm time is cleared before this attempt, so it stays cleared even if
                    // starting the action fails.
                    try {
                        ProxyServiceManager.getInstance().startAction(context, "garsadex.action.AUTO_PLAN_WORK");
                        AppLogger.info("plan_work_auto", "启动服务成功");

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.error("TAG_AUTO_PLAN_WORK 启动服务异常", e);

                    }
                }

            } else {

                AppLogger.info("auto_sign_in", "startPlanWork 进入班次列表为空 设置下个排班闹钟 ");
                AutoPlanWorkAlarmReceiver.setTomorrowRepeatingAlarm(context, true);
            }
            // 开启排班的开关
            MoaApplication.getInstance2().getKvStore().putBoolean("pw_is_running_auto_sign_in", true);
        }
    }


    /**
     * For each feature, the switch is written off before the stop attempt, so resume's isSwitchOn
     * check fails from then on even if stopAction throws. After that the stored alarm time is
     * cleared and pending alarms are cancelled.
     */
    public void stop(ServiceTarget which) {
        switch (which) {
            case REAL_LOOP:
                break;
            case LOCK_PUSH:
                break;
            case WT_UPLOAD:
                break;
            case AUTO_SIGN_IN:
                AppLogger.info("auto_sign_in", "调用stopService方法");

                // 关闭开关
                MoaApplication.getInstance2().getKvStore().putBoolean("is_open_auto_sign_in", false);
                try {
                    ProxyServiceManager.getInstance().stopAction(context, "garsadex.action.AUTO_SIGN_IN");
                } catch (Exception e) {
                    AppLogger.error("auto_sign_in", e);
                }

                AutoSignInAlarmReceiver.clearAlarmTime();
                AutoSignInAlarmReceiver.cancelAlarms(context);
                break;


            case AUTO_PLAN_WORK:
                AppLogger.info("plan_work_auto", "调用stopService方法");
                // 关闭开关
                MoaApplication.getInstance2().getKvStore().putBoolean("pw_is_running_auto_sign_in", false);
                try {
                    ProxyServiceManager.getInstance().stopAction(context, "garsadex.action.AUTO_PLAN_WORK");
                } catch (Exception e) {
                    AppLogger.error("plan_work_auto", e);
                }

                AutoPlanWorkAlarmReceiver.clearAlarmTime();
                AutoPlanWorkAlarmReceiver.cancelAlarms(context);
                break;

            case DOWNLOAD:
                break;
            case MAINTAIN:
                break;
            default:
                break;
        }
    }

    /**
     * Pause stops the action and moves the alarm to the next day, but unlike stop it leaves the
     * switch key unchanged, so a later resume can start the feature again once its checks pass.
     */
    public void pause(ServiceTarget which) {
        switch (which) {
            case REAL_LOOP:
                break;
            case LOCK_PUSH:
                break;
            case WT_UPLOAD:
                break;
            case AUTO_SIGN_IN:
                AppLogger.info("auto_sign_in", "调用pauseService方法");
                try {
                    ProxyServiceManager.getInstance().stopAction(context, "garsadex.action.AUTO_SIGN_IN");
                } catch (Exception e) {
                    AppLogger.error("停止服务异常", e);
                }
                // 注销定时器进程
                AutoSignInAlarmReceiver.cancelAlarms(context);

                // 设置定时器消息为下一天
                AutoSignInAlarmReceiver.scheduleNextDayAlarm(MoaApplication.getInstance2(), true);
                break;

            case AUTO_PLAN_WORK:
                AppLogger.info("plan_work_auto", "调用pauseService方法");
                try {
                    ProxyServiceManager.getInstance().stopAction(context, "garsadex.action.AUTO_PLAN_WORK");
                } catch (Exception e) {
                    AppLogger.error("停止服务异常", e);
                }
                // 注销定时器进程
                AutoPlanWorkAlarmReceiver.cancelAlarms(context);

                // 设置定时器消息为下一天
                AutoPlanWorkAlarmReceiver.setTomorrowRepeatingAlarm(MoaApplication.getInstance2(), true);
                break;

            case DOWNLOAD:
                break;
            case MAINTAIN:
                break;
            default:
                break;
        }
    }


    public void resume(ServiceTarget which) {
        switch (which) {
            case REAL_LOOP:
                break;
            case LOCK_PUSH:
                LockPushManager.getInstance().resume();
                break;
            case WT_UPLOAD:
                break;
            case AUTO_SIGN_IN:
            case AUTO_PLAN_WORK:

                // Sign-in and plan-work resume share a gate of three checks in this order:
                // isSignInTimedOut, the stored switch, then a due alarm. start runs only when all
                // three pass, and a failing first check logs nothing.
                if (AutoSignInHelper.isSignInTimedOut(which)) {
                    if (isSwitchOn(which)) {
                        // 到时间了
                        if (isAlarmDue(which)) {
                            start(which);
                        } else {
                            AppLogger.info(getLogTag(which), "resumeService 不在工作时间范围内!!!");
                        }

                    } else {
                        AppLogger.info(getLogTag(which), "resumeService 开启开关没有打开!!!");
                    }

                }

                break;

            case DOWNLOAD:
                break;
            case MAINTAIN:
                break;
            default:
                break;
        }
    }


    /**
     * Targets other than the two auto features get an empty tag.
     */
    public static String getLogTag(ServiceTarget target) {
        return target == ServiceTarget.AUTO_SIGN_IN ? "auto_sign_in" :
                target == ServiceTarget.AUTO_PLAN_WORK ? "plan_work_auto" : "";
    }

    /**
     * Any other target has no key and reports false without reading the store.
     */
    public static boolean isSwitchOn(ServiceTarget target) {
        String key = "";
        if (target == ServiceTarget.AUTO_SIGN_IN) {
            key = "is_open_auto_sign_in";
        } else if (target == ServiceTarget.AUTO_PLAN_WORK) {
            key = "pw_is_running_auto_sign_in";
        }
        return !TextUtils.isEmpty(key) ? MoaApplication.getInstance2().getKvStore().getBoolean(key) : false;
    }


    public static boolean isAlarmDue(ServiceTarget target) {
        boolean due = false;
        String alarmKey = "";

        if (target == ServiceTarget.AUTO_SIGN_IN) {
            alarmKey = "alarm_time";
        } else if (target == ServiceTarget.AUTO_PLAN_WORK) {
            alarmKey = "pw_alarm_time";
        }
        if (!TextUtils.isEmpty(alarmKey)) {
            long alarmTime = MoaApplication.getInstance2().getKvStore().getLong(alarmKey);
            // The alarm counts as due only when the device clock is strictly past the stored time,
            // without the server offset used by startAutoSignIn. For example, a stored 1000 with
            // the clock at 1001 gives true, and with the clock at 1000 gives false.
            due = System.currentTimeMillis() > alarmTime;
        }

        return due;
    }

    /**
     * Only REAL_LOOP and LOCK_PUSH are checked, and every other target reports false. REAL_LOOP is
     * matched by class name among running services, and a null service list reports false.
     */
    public boolean isRunning(ServiceTarget which) {
        boolean isRunning = false;
        List<ActivityManager.RunningServiceInfo> runingServiceList = FragmentUtils.getRunningServices(context);
        switch (which) {
            case REAL_LOOP:
                if (runingServiceList == null) {
                    AppLogger.info("plan_work_auto", "手机服务列表为空!!!");
                    return isRunning;
                }
                for (ActivityManager.RunningServiceInfo info : runingServiceList) {
                    if (info.service.getClassName().equals(loopServiceClassName)) {
                        isRunning = true;
                        break;
                    }
                }
                break;
            case LOCK_PUSH:
                isRunning = LockPushManager.getInstance().isRunning();
                break;
            case WT_UPLOAD:
                break;
            case AUTO_SIGN_IN:
                break;
            case AUTO_PLAN_WORK:
                break;
            case DOWNLOAD:
                break;
            case MAINTAIN:
                break;
            default:
                break;
        }
        return isRunning;
    }


    // 同步考勤数据, 前台/后台
    public static void syncForeground() {
        sync(true);
    }

    /** 读本地的当天考勤 */
    public static void loadData() {
        AttendanceDataLoader.loadToday();
    }

    public static void syncBackground() {
        sync(false);
    }

    /**
     * Both sync entries do work only when AttendanceUtils.needsUpdate returns false. When
     * disconnected, the stored ticket is verified first, and on success both attendance and IM are
     * pulled; when connected, only attendance is pulled. foreground is passed through to
     * pullWorkAttendance.
     */
    private static void sync(final boolean foreground) {
        if (!AttendanceUtils.needsUpdate()) {
            if (!ConnectManager.getInstance().isConnected2()) {
                // 重新验证Ticket
                final long currentUserId = MoaApplication.getInstance2().getCurrentUserId();
                byte[] ticket = ApplicationUtils.getSessionBytes();
                // With no session bytes there is nothing to verify, so nothing is synced and only
                // a log entry is written.
                if (ticket != null) {
                    new VerifyManager().verifyTicket(currentUserId, ticket, true, new Callback() {
                        @Override
                        public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
                            if (!callbackInfo.error) {
                                AppLogger.info("auto_sign_in", "认证成功，开始同步考勤数据");
                                PullData pullData = new PullData();
                                pullData.pullWorkAttendance(foreground);
                                pullData.pullIM();
                            } else {
                                // A failed verification goes to LoginUtils.handleLoginResult and
                                // no data is pulled.
                                new LoginUtils().handleLoginResult(true, callbackInfo);
                                AppLogger.info("auto_sign_in", "认证失败，errorCode: " + callbackInfo.errorCode);
                            }
                        }
                    });

                } else {
                    AppLogger.info("auto_sign_in", "获取Ticket为空");
                }
            } else {
                // 直接同步数据
                AppLogger.info("auto_sign_in", "已连接状态，开始同步数据");
                new PullData().pullWorkAttendance(foreground);
            }
        }
    }


    /**
     * 是否能够进行自动签到
     */
    public static boolean canAutoSignIn() {
        //自动考勤关闭 或者未绑定考勤
        return AutoSignConfig.isSignAppEnabled() && AutoSignConfig.isTotalAutoSignOn();
    }

    /**
     * 是否能够进行排班自动签到
     */
    public static boolean canAutoPlanWork() {
        // Both plan-work checks must pass; AppServiceWakeUpHelper checks this before starting or
        // resuming plan work.
        if (PlanWorkData.isPlanWorkEnabled() && PlanWorkData.isAutoClockInOn()) {
            return true;
        }
        return false;
    }

}
