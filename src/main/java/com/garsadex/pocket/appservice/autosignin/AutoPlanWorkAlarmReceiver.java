/*
 * Schedules and handles two kinds of AlarmManager alarms that keep the automatic plan-work
 * clock-in service alive. The wake-up alarms (today's one-shot and tomorrow's daily repeat) are
 * timed 15 minutes before the first shift starts. They are timed by adding the gap between server
 * time and the shift start to the device clock, and the time is stored under "pw_alarm_time". The
 * anti-freeze alarm repeats every 210 seconds. On either alarm, onReceive resumes the
 * AUTO_PLAN_WORK service when session bytes exist. Cancelling must rebuild each PendingIntent with
 * the same request code, intent action and target as when it was registered.
 */
package com.garsadex.pocket.appservice.autosignin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.appservice.AppServiceWakeUpHelper;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.planwork.helper.PlanWorkData;
import com.garsadex.pocket.planwork.service.PlanWorkTime;
import com.garsadex.pocket.planwork.pojo.PwAutoSignData;
import com.garsadex.pocket.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 自动签到唤醒闹钟接受者.
 */
public class AutoPlanWorkAlarmReceiver extends BroadcastReceiver {

    /**
     * The wake-up alarm and the anti-freeze alarm share this receiver and are told apart only by
     * the intent action. Any other action is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BroadcastActions.AUTO_PLAN_WORK_ALARM)) {
            AppLogger.info("plan_work_auto", "接收到自动打卡唤醒闹钟广播: " + System.currentTimeMillis());

            // Without session bytes nothing is switched on or resumed, so an alarm that fires
            // after the session is gone does nothing.
            if (ApplicationUtils.getSessionBytes() != null) {
                // 自动打开自动打卡总开关
                if (!PlanWorkAutoSwitch.isOpened()) {
                    PlanWorkAutoSwitch.setOpened(true);
                }
                // 唤醒服务
                AppServiceWakeUpHelper.resume(ServiceTarget.AUTO_PLAN_WORK);
            }

        } else if (intent.getAction().equals(BroadcastActions.AUTO_PLAN_WORK_DIED_RECEIVER)) {
            AppLogger.info("plan_work_auto", "接收到自动打卡防假死广播 ");
            // 取消闹钟
            cancelAntiFreezeAlarm(context);
            // The anti-freeze alarm is cancelled even when there is no session. The service is
            // resumed only when there is one.
            if (ApplicationUtils.getSessionBytes() != null) {
                AppServiceWakeUpHelper.resume(ServiceTarget.AUTO_PLAN_WORK);
            }
        }

    }


    /////////////////////////////叫醒闹钟/////////////////////////////////////////////////

    /**
     * 设定今天闹钟
     */
    public static void setTodayAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = null;
        try {
            do {
                // Request code 17410 keeps today's PendingIntent separate from tomorrow's (17409),
                // even though both carry the same action. With FLAG_UPDATE_CURRENT, calling again
                // reuses the same PendingIntent rather than adding another.
                sender = PendingIntent.getBroadcast(context, 17410,
                        new Intent(BroadcastActions.AUTO_PLAN_WORK_ALARM),
                        PendingIntent.FLAG_UPDATE_CURRENT);

            } while (sender == null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sender != null) {
            // 读取今天自动打卡任务
            long time = -1;
            PwAutoSignData pwAutoSignData = PlanWorkData.getAutoSignData();
            // With no sign data or no first shift, time stays -1 and no alarm is set.
            if (pwAutoSignData != null && pwAutoSignData.firstShift != null) {
                long currentTime = System.currentTimeMillis();
                long todayTime = PlanWorkTime.getServerTime();
                // 获取今天打卡时间
                long signInTime = pwAutoSignData.firstShift.startTime;
                // 获取今天签到时间闹钟时间(提早15分钟)
                long delayedSignInTime = signInTime - todayTime;
                // The delay is measured against server time but added to the device clock, so a
                // skewed device clock does not shift the alarm. Example: server time 08:00, shift
                // start 09:00, so the delay is 3600000 ms. With the device clock at 08:02, the
                // alarm fires at 08:02 + 60 min − 15 min = 08:47 device time.
                time = currentTime + delayedSignInTime - 900000L;
            }

            if (time != -1) {
                AppLogger.info("plan_work_auto", "设定今天的自动打卡唤醒时间是 : " + new Date(time));
                try {
                    // Calling set again with the same PendingIntent replaces the earlier alarm.
                    // The stored "pw_alarm_time" is written only after set returns without an
                    // exception.
                    am.set(AlarmManager.RTC_WAKEUP, time, sender);

                    // 记录闹钟时间
                    MoaApplication.getInstance2().getKvStore().putLong("pw_alarm_time", time);

                } catch (Exception e) {
                    AppLogger.info("plan_work_auto", "设定闹钟失败!!!");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设定明天的重复闹钟
     *
     * @param resetFlag 是否重置存储的唤醒时间
     */
    public static void setTomorrowRepeatingAlarm(Context context, boolean resetFlag) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = null;
        try {
            do {
                // This is tomorrow's daily alarm. Its request code 17409 is the one cancelAlarms
                // must rebuild to cancel it.
                sender = PendingIntent.getBroadcast(context, 17409, new Intent(
                                BroadcastActions.AUTO_PLAN_WORK_ALARM),
                        PendingIntent.FLAG_UPDATE_CURRENT);

            } while (sender == null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sender != null) {
            long todayTime = PlanWorkTime.getServerTime();
            // 计算明天24点时间
            Calendar tomorrowTimeCal = TimeUtils.getCalendar();
            // The cutoff is built from server time. Tomorrow plus hour 24 gives the midnight that
            // ends tomorrow, because Calendar's default lenient mode rolls hour 24 over to the
            // next day.
            tomorrowTimeCal.setTimeInMillis(todayTime);
            tomorrowTimeCal.add(Calendar.DAY_OF_MONTH, 1);
            tomorrowTimeCal.set(Calendar.HOUR_OF_DAY, 24);
            tomorrowTimeCal.set(Calendar.MINUTE, 0);
            tomorrowTimeCal.set(Calendar.SECOND, 0);
            tomorrowTimeCal.set(Calendar.MILLISECOND, 0);

            long time = -1;
            // 读取明天自动打卡任务
            long signInTime = PlanWorkData.getNextSignInTime();
            // The next sign-in is used only when it is positive and falls before the end of
            // tomorrow. Otherwise the alarm falls back to 06:00 tomorrow.
            if (signInTime > 0 && signInTime < tomorrowTimeCal.getTimeInMillis()) {
                long currentTime = System.currentTimeMillis();
                long delayedSignInTime = signInTime - todayTime;
                // 用当前系统时间加上时间差后再减去15分钟
                time = currentTime + delayedSignInTime - 900000L;
            } else {
                // 默认明天早上6点唤醒
                Calendar todayTimeCal = TimeUtils.getCalendar();
                todayTimeCal.setTimeInMillis(todayTime);
                todayTimeCal.add(Calendar.DAY_OF_MONTH, 1);
                todayTimeCal.set(Calendar.HOUR_OF_DAY, 6);
                todayTimeCal.set(Calendar.MINUTE, 0);
                todayTimeCal.set(Calendar.SECOND, 0);
                todayTimeCal.set(Calendar.MILLISECOND, 0);
                long currentTime = System.currentTimeMillis();
                // The same server-to-device offset trick applies here. Example: server time Mon
                // 22:00 and fallback Tue 06:00 give a gap of 8 h, so the alarm fires 8 h after the
                // current device time.
                time = currentTime + (todayTimeCal.getTimeInMillis() - todayTime);
            }

            // A non-positive result means no alarm is set. The failure is only logged.
            if (time > 0) {
                AppLogger.info("plan_work_auto", "设定明天自动签到唤醒时间为 : " + new Date(time));
                try {
                    Calendar c = TimeUtils.getCalendar();
                    c.setTimeInMillis(time);
                    // The alarm repeats every 86400000 ms (one day) from the first trigger.
                    // Calling this again with the same PendingIntent replaces the earlier
                    // repetition.
                    am.setRepeating(AlarmManager.RTC_WAKEUP, time, 86400000L, sender);

                    // When resetFlag is false, any previously stored "pw_alarm_time" stays as it
                    // was.
                    if (resetFlag) {
                        // 记录闹钟时间
                        MoaApplication.getInstance2().getKvStore().putLong("pw_alarm_time", time);
                    }

                } catch (Exception e) {
                    AppLogger.info("plan_work_auto", "设定闹钟失败!!!");
                    e.printStackTrace();
                }
            } else {
                AppLogger.info("plan_work_auto", "明天自动签到唤醒时间 " + "失败");
            }
        }
    }

    /**
     * 取消闹钟
     */
    public static void cancelAlarms(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent todaySender = null;
        try {
            do {
                // Flags of 0 with the same request code and action give a PendingIntent equal to
                // the registered one. That equality is what lets AlarmManager.cancel find the
                // alarm.
                todaySender = PendingIntent.getBroadcast(context, 17410,
                        new Intent(BroadcastActions.AUTO_PLAN_WORK_ALARM),
                        0);
            } while (todaySender == null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (todaySender != null) {
            PendingIntent tomorrowSender = null;
            try {
                do {
                    tomorrowSender = PendingIntent.getBroadcast(context,
                            17409,
                            new Intent(BroadcastActions.AUTO_PLAN_WORK_ALARM),
                            0);
                } while (tomorrowSender == null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (tomorrowSender != null) {
                try {
                    // Both alarms are cancelled together with their PendingIntents. The stored
                    // time is cleared only if every cancel call succeeds.
                    am.cancel(todaySender);
                    am.cancel(tomorrowSender);
                    todaySender.cancel();
                    tomorrowSender.cancel();

                    clearAlarmTime();
                } catch (Exception e) {
                    AppLogger.info("plan_work_auto", "闹钟取消失败!!!");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 清除闹铃时间
     */
    public static void clearAlarmTime() {
        // Zero marks that no wake-up alarm time is recorded.
        MoaApplication.getInstance2().getKvStore().putLong("pw_alarm_time", 0L);
    }

    /////////////////////////////防假死闹钟/////////////////////////////////////////////////

    /**
     * 注册自动签到防假死闹钟
     */
    public static void registerAntiFreezeAlarm(Context context) {
        AppLogger.info("plan_work_auto", "重新注册自动签到防假死闹钟");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            AppLogger.info("plan_work_auto", "注册闹钟失败, null am!!!");
            return;
        }
        PendingIntent sender = null;
        try {
            do {
                // This intent names this receiver class explicitly, unlike the wake-up alarms. The
                // cancel method must build it the same way with request code 17411 to match it.
                Intent intent = new Intent(context, AutoPlanWorkAlarmReceiver.class);
                intent.setAction(BroadcastActions.AUTO_PLAN_WORK_DIED_RECEIVER);
                sender = PendingIntent.getBroadcast(context,
                        17411,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } while (sender == null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sender != null) {
            // The first trigger is 210000 ms from now and it repeats every 210000 ms. Calling this
            // again replaces the existing schedule because it uses the same PendingIntent.
            try {
                // 3分30秒唤醒一次
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                        + 210000L, 210000L, sender);
            } catch (Exception e) {
                AppLogger.info("plan_work_auto", "注册闹钟失败!!!");
                e.printStackTrace();
            }
        }
    }

    /**
     * 注销自动签到防假死闹钟
     *
     * @return true == 成功; false == 失败
     */
    public static boolean cancelAntiFreezeAlarm(Context context) {
        AppLogger.info("plan_work_auto", "取消防假死闹钟");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            AppLogger.info("plan_work_auto", "取消闹钟失败, null am");
            return false;
        }

        PendingIntent sender = null;
        try {
            do {
                Intent intent = new Intent(context, AutoPlanWorkAlarmReceiver.class);
                intent.setAction(BroadcastActions.AUTO_PLAN_WORK_DIED_RECEIVER);
                // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and returns a
                // fresh one. AlarmManager.cancel then removes alarms whose intent matches it.
                sender = PendingIntent.getBroadcast(context,
                        17411,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
            } while (sender == null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean result = false;
        if (sender != null) {
            try {
                am.cancel(sender);
                sender.cancel();
                // True is returned only when both cancel calls complete. An exception is logged
                // and false is returned.
                result = true;
            } catch (Exception e) {
                AppLogger.logException("plan_work_auto", e);
                e.printStackTrace();
            }
        }
        return result;
    }

}
