/*
 * Schedules and receives the alarms that wake attendance auto sign-in. scheduleAlarm sets a
 * one-shot alarm for today and scheduleNextDayAlarm a daily repeating one from tomorrow. Both fire
 * AUTO_SIGN_IN_ALARM, with request codes 17154 and 17153, and cancelAlarms cancels both and clears
 * the stored alarm_time. A separate anti-sleep alarm, request code 17155 and explicit to this
 * class, repeats every 3.5 minutes. onReceive turns these broadcasts into a sync or a resume of
 * the AUTO_SIGN_IN service, resuming only when session bytes exist.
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
import com.garsadex.pocket.appservice.ServiceController;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.data.AttendResult;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 自动签到使用的闹钟
 */
public class AutoSignInAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 自动签到定时广播
        if (intent.getAction().equals(BroadcastActions.AUTO_SIGN_IN_ALARM)) {
            AppLogger.info("auto_sign_in", "接收到自动签到唤醒闹钟广播: " + System.currentTimeMillis());
            // Without session bytes the alarm is only logged.
            if (ApplicationUtils.getSessionBytes() != null) {
                // 考勤数据未同步时先进行同步
                if (!AttendanceUtils.isSynced()) {
                    // Called ahead of the resume only while attendance data is not yet synced.
                    ServiceController.syncForeground();
                }
                AppServiceWakeUpHelper.resume(ServiceTarget.AUTO_SIGN_IN);
            }
        } else if (intent.getAction().equals(BroadcastActions.SYNC_WORK_ATTENDANCE)) {
            AppLogger.info("auto_sign_in", "接收到同步考勤数据广播: " + System.currentTimeMillis());
            ServiceController.syncBackground();
        } else if (intent.getAction().equals(BroadcastActions.AUTO_SIGN_IN_DIED_RECEIVER)) {
            AppLogger.info("auto_sign_in", "接收到自动签到防假死广播");
            // The anti-sleep alarm is cancelled even when there is no session, and nothing here
            // registers it again.
            cancelAntiSleepAlarm(context);
            if (ApplicationUtils.getSessionBytes() != null) {
                AppServiceWakeUpHelper.resume(ServiceTarget.AUTO_SIGN_IN);
            }
        }
    }

    /**
     * 设定今天的自动签到闹钟
     */
    public static void scheduleAlarm(Context context) {
        // 获取存储的服务器时间差值
        long intervalMillis = MoaApplication.getInstance2().getKvStore().getLong("server_time_tick_range");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = null;
        try {
            // Repeats until getBroadcast returns a PendingIntent, and an exception leaves sender
            // null so nothing is scheduled. Request code 17154 keeps this today alarm separate
            // from tomorrow's 17153 alarm, so setting one does not replace the other.
            do {
                Intent alarmIntent = new Intent(BroadcastActions.AUTO_SIGN_IN_ALARM);
                sender = PendingIntent.getBroadcast(context, 17154, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } while (null == sender);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (sender != null) {
            long currentTime = System.currentTimeMillis();
            // intervalMillis is server time minus device time: adding it gives attendance-site
            // time, and subtracting it turns a site time back into the device time that
            // AlarmManager uses.
            currentTime = currentTime + intervalMillis;
            Calendar c = TimeUtils.getCalendar();
            c.setTimeInMillis(currentTime);
            // 设定今天的闹钟
            long triggerAtMillis = -1;
            AttendResult attendResult = null;
            try {
                // Round-trips through the date string to get the day's date for the loader. A
                // ParseException leaves attendResult null, so no alarm is set.
                attendResult = AttendanceDataLoader.loadAttendance(TimeUtils.parseDate(TimeUtils.formatDate(c.getTimeInMillis())));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // 如果当天有考勤, 获取考勤数据
            // 闹钟时间为考勤地点时间的前 15 分钟
            if (null != attendResult) {
                // Example: sign-in at 09:00 site time with an offset of +2 minutes gives 09:00 −
                // 15 min (900000 ms) = 08:45, minus 2 min = 08:43 device time.
                triggerAtMillis = attendResult.getSignInTime() - intervalMillis - 1 * 15 * 60000L;
            } else {
                // 如果当天没考勤 不设置自动签到闹钟
                return;
            }

            if (triggerAtMillis != -1) {
                AppLogger.info("auto_sign_in", "设定今天的自动签到唤醒时间是 : " + new Date(triggerAtMillis));
                // If the computed time has already passed, AlarmManager delivers the one-shot
                // alarm right away.
                try {
                    // 使用 set 只设定一次闹钟
                    am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
                    // alarm_time holds the device-time trigger, and clearAlarmTime resets it to 0.
                    MoaApplication.getInstance2().getKvStore().putLong("alarm_time", triggerAtMillis);
                } catch (Exception ex) {
                    AppLogger.info("auto_sign_in", "设定闹钟失败!!!");
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * record decides whether the trigger is saved to alarm_time. Unlike scheduleAlarm, a day with
     * no attendance still gets an alarm, set for 06:00.
     */
    public static void scheduleNextDayAlarm(Context context, boolean record) {
        // 获取存储的服务器时间差值
        long intervalMillis = MoaApplication.getInstance2().getKvStore().getLong("server_time_tick_range");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = null;
        try {
            do {
                Intent alarmIntent = new Intent(BroadcastActions.AUTO_SIGN_IN_ALARM);
                sender = PendingIntent.getBroadcast(context, 17153, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } while (null == sender);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (sender != null) {
            long currentTime = System.currentTimeMillis();
            currentTime = currentTime + intervalMillis;
            Calendar c = TimeUtils.getCalendar();
            c.setTimeInMillis(currentTime);
            // c now holds tomorrow in site time, and only its date reaches the loader.
            c.add(Calendar.DATE, 1);

            // 设定明天的闹钟
            long triggerAtMillis = -1;
            AttendResult attendResult = null;
            try {
                attendResult = AttendanceDataLoader.loadAttendance(TimeUtils.parseDate(TimeUtils.formatDate(c.getTimeInMillis())));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // 如果明天存在有效的考勤方案, 获取考勤数据
            // 如果签到前 15 分钟与签退不在同一天, 闹钟时间为签退当天 0:00
            // 否则为考勤地点时间的前 15 分钟
            if (null != attendResult) {
                Calendar signInDay = TimeUtils.getCalendar();
                signInDay.setTimeInMillis(attendResult.getSignInTime() - 1 * 15 * 60000L);
                Calendar signOutDay = TimeUtils.getCalendar();
                signOutDay.setTimeInMillis(attendResult.getSignOutTime());

                triggerAtMillis = attendResult.getSignInTime() - 1 * 15 * 60000L;
                // Example: a 00:10 sign-in puts the 15-minute lead at 23:55 the day before. With
                // sign-out at 08:00 the days differ, so the trigger moves to 00:00 of the sign-out
                // day. Only hour and minute are zeroed, so the sign-out time's seconds and
                // milliseconds remain.
                if (signInDay.get(Calendar.DAY_OF_YEAR) != signOutDay.get(Calendar.DAY_OF_YEAR)) {
                    // 签退当天零点
                    signOutDay.set(Calendar.HOUR_OF_DAY, 0);
                    signOutDay.set(Calendar.MINUTE, 0);
                    triggerAtMillis = signOutDay.getTimeInMillis();
                    AppLogger.info("auto_sign_in", "签到时间跨天!!!  the new triggerAtMillis is: " + (triggerAtMillis - intervalMillis));
                }

                // 这里设定的闹钟时间由于是机器时间, 所以得到的时间是实际时间(上班地点时间 - 时间差)
                triggerAtMillis = triggerAtMillis - intervalMillis;
            } else {
                // 否则下次闹钟设定在明天 6:00

                c.set(Calendar.HOUR_OF_DAY, 6);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                // 设定明天上午 6 点的时间
                long sixAmTime = c.getTimeInMillis();
                // 换算成闹钟时间
                long realTime = System.currentTimeMillis();
                // consumedTime is intervalMillis less the milliseconds between the two clock
                // reads, so 06:00 site time with a +2 minute offset becomes about 05:58 device
                // time.
                long consumedTime = currentTime - realTime;
                long alarmTime = sixAmTime - consumedTime;
                triggerAtMillis = alarmTime;
            }

            if (triggerAtMillis != -1) {
                AppLogger.info("auto_sign_in", "设定明天自动签到唤醒时间为 : " + new Date(triggerAtMillis));
                // INTERVAL_HALF_DAY << 1 doubles twelve hours to one day, so the alarm repeats
                // daily at the same device time until cancelled.
                try {
                    TimeUtils.getCalendar().setTimeInMillis(triggerAtMillis);

                    // 使用 setRepeating 设定重复闹钟
                    am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_HALF_DAY << 1, sender);
                    // When record is true, the value written to alarm_time is the device-time
                    // trigger.
                    if (record) {
                        MoaApplication.getInstance2().getKvStore().putLong("alarm_time", triggerAtMillis);
                    }
                } catch (Exception ex) {
                    AppLogger.info("auto_sign_in", "设定闹钟失败!!!");
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 取消闹钟
     */
    public static void cancelAlarms(Context context) {
        // Rebuilds PendingIntents with the action and request codes used by both schedulers so
        // AlarmManager.cancel matches them. The second is looked up only once the first exists,
        // and alarm_time is cleared only when every cancel call runs without an exception.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = null;
        PendingIntent secondSender = null;
        try {
            do {
                Intent alarmIntent = new Intent(BroadcastActions.AUTO_SIGN_IN_ALARM);
                sender = PendingIntent.getBroadcast(context, 17154, alarmIntent, 0);
            } while (null == sender);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (sender != null) {
            try {
                do {
                    // 取消另一个闹钟
                    Intent alarmIntent = new Intent(BroadcastActions.AUTO_SIGN_IN_ALARM);
                    secondSender = PendingIntent.getBroadcast(context, 17153, alarmIntent, 0);
                } while (null == secondSender);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (secondSender != null) {
                try {
                    am.cancel(sender);
                    am.cancel(secondSender);
                    // The PendingIntents are cancelled as well as the alarms, so a later
                    // getBroadcast creates fresh ones.
                    sender.cancel();
                    secondSender.cancel();

                    clearAlarmTime();
                } catch (Exception ex) {
                    AppLogger.info("auto_sign_in", "闹钟取消失败!!!");
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Zero marks that no auto sign-in alarm time is stored.
     */
    public static void clearAlarmTime() {
        MoaApplication.getInstance2().getKvStore().putLong("alarm_time", 0L);
    }

    /**
     * 注册每3.5分钟的防被杀闹钟
     */
    public static void registerAntiSleepAlarm(Context context) {
        AppLogger.info("auto_sign_in", "重新注册自动签到防假死闹钟");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            AppLogger.info("auto_sign_in", "注册闹钟失败, null am!!!");
            return;
        }

        PendingIntent pi = null;
        try {
            do {
                // The explicit component, action and request code 17155 must match those in
                // cancelAntiSleepAlarm for the cancel to find this alarm.
                Intent i = new Intent(context, AutoSignInAlarmReceiver.class);
                i.setAction(BroadcastActions.AUTO_SIGN_IN_DIED_RECEIVER);
                pi = PendingIntent.getBroadcast(context, 17155, i, PendingIntent.FLAG_UPDATE_CURRENT);
            } while (null == pi);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (pi != null) {
            try {
                // 3 * 70000 = 210000 ms = 3.5 minutes, used both as the first delay and as the
                // repeat interval. Registering again with the same PendingIntent replaces the
                // earlier alarm.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,// 闹钟类型
                        System.currentTimeMillis() + 3 * 70000,// 第一次执行的时间,3.5分钟后执行
                        3 * 70000,// 之后每隔3.5分钟发送一次广播
                        pi);
            } catch (Exception ex) {
                AppLogger.info("auto_sign_in", "注册闹钟失败!!!");
                ex.printStackTrace();
            }
        }
    }

    /**
     * 取消每3.5分钟的防被杀闹钟
     */
    public static boolean cancelAntiSleepAlarm(Context context) {
        AppLogger.info("auto_sign_in", "取消防假死闹钟");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            AppLogger.info("auto_sign_in", "取消闹钟失败, null am");
            return false;
        }

        PendingIntent pi = null;
        try {
            do {
                Intent i = new Intent(context, AutoSignInAlarmReceiver.class);
                i.setAction(BroadcastActions.AUTO_SIGN_IN_DIED_RECEIVER);
                // FLAG_CANCEL_CURRENT drops any existing PendingIntent for this intent and makes a
                // new one. AlarmManager.cancel matches alarms by their Intent, so the new one
                // still removes the registered alarm.
                pi = PendingIntent.getBroadcast(context, 17155, i, PendingIntent.FLAG_CANCEL_CURRENT);
            } while (null == pi);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (pi != null) {
            try {
                alarmManager.cancel(pi);
                pi.cancel();
                // true only when both cancels run. false covers a missing AlarmManager, a
                // PendingIntent that could not be built, or an exception while cancelling.
                return true;
            } catch (Exception ex) {
                AppLogger.error("auto_sign_in", ex);
                ex.printStackTrace();
                return false;
            }
        }

        return false;
    }
}
