/*
 * Receives the daily wake-up alarm, the attendance-sync broadcast and the watchdog alarm, and
 * schedules or cancels the AlarmManager alarms behind them. The daily alarms fire
 * ACTION_AUTO_SIGN_IN_ALARM through two PendingIntents that differ only in request code: one is a
 * one-shot for today, the other repeats daily from tomorrow, and cancelAlarms removes both and
 * clears alarm_time. Record start times are in server time, and subtracting the stored
 * server_time_tick_range offset turns them into device time for AlarmManager. The watchdog alarm
 * is registered to repeat every 210 s, but on firing, onReceive cancels it and starts the sign-in
 * service if a ticket is stored.
 */
package com.garsadex.pocket.appservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.AppContextHolder;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CalendarUtils;
import com.garsadex.pocket.workattendance.manager.AttendanceSyncState;
import com.garsadex.pocket.workattendance.manager.AutoLocator;
import com.garsadex.pocket.workattendance.model.AttendanceRecord;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class AutoSignInAlarmReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A stored ticket is what counts as connected here; no network check is made.
        if (intent.getAction().equals(BroadcastActions.ACTION_AUTO_SIGN_IN_ALARM)) {
            AppLogger.info("auto_sign_in", "接收到自动签到唤醒闹钟广播: " + new Date().toLocaleString());
            
            boolean connected = (AppContextHolder.getTickets() != null);
            
            if (connected) {
                // Unsynced data is resynced before the service starts, so it can use current
                // attendance records.
                if (!AttendanceSyncState.isSynced()) {
                    ServiceStatusManager.syncAttendanceData();
                }
                AppServiceController.startService(ServiceType.AUTO_SIGN_IN);
            }
        } else if (intent.getAction().equals(BroadcastActions.ACTION_SYNC_ATTENDANCE)) {
            AppLogger.info("auto_sign_in", "接收到同步考勤数据广播: " + new Date().toLocaleString());
            ServiceStatusManager.syncAttendanceData();
        } else if(intent.getAction().equals(BroadcastActions.ACTION_AUTO_SIGN_IN_WATCHDOG)){
            AppLogger.info("auto_sign_in", "接收到自动签到防假死广播");
            // The watchdog is cancelled on every firing before the service is started.
            cancelAntiFakeAlarm(context);
            boolean connected = (AppContextHolder.getTickets() != null);
            if (connected) {
                AppServiceController.startService(ServiceType.AUTO_SIGN_IN);
            }
        }
    }

    /**
     * 调度当天的自动签到唤醒闹钟
     */
    public static void scheduleTodayAlarm(final Context context) {
        // 服务器时间校正
        long tickOffset = MoaApplication.getInstance2().getPrefs().getLong("server_time_tick_range");

        // 调度下一次自动签到唤醒闹钟
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
        // 待启动Receiver PendingIntent
        PendingIntent pi = null;
        try {
            // getBroadcast is retried until it returns a PendingIntent; an exception leaves pi
            // null and the method returns without scheduling.
            do {
                Intent alarmIntent = new Intent(BroadcastActions.ACTION_AUTO_SIGN_IN_ALARM);
                pi = PendingIntent.getBroadcast(context, 17154, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } while(pi == null);
        } catch (Exception e) {
            e.printStackTrace();
        }
 
        if (pi == null) {
            return;
        }
        
        // 使用签到时间做为自动签到唤醒的基准时间
        long now = System.currentTimeMillis();
        // Shifting into server time picks the server's date. With the device at 23:50 and an
        // offset of +20 minutes, the server is at 00:10, so the record for the next calendar day
        // is used.
        now += tickOffset;
        Calendar nowCal = CalendarUtils.getCalendar();
        nowCal.setTimeInMillis(now);
        AttendanceRecord attendanceRecord = null;
        try {
            // The format/parse round trip turns the current instant into that day's Date for the
            // record lookup.
            Date today = CalendarUtils.parseDate(CalendarUtils.formatDate(nowCal.getTimeInMillis()));
            attendanceRecord = AutoLocator.findRecord(today);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        // -1 marks no record, in which case no alarm is set today.
        long triggerAtMillis = -1;
        // With a 09:00 server start and a +60000 ms offset, the trigger is 09:00 - 1 min - 15 min
        // = 08:44 device time.
        if(attendanceRecord != null){
            // 提前十五分钟(15*60*1000)
            triggerAtMillis = attendanceRecord.getStartTime() - tickOffset - 15 * 60 * 1000;
        }

        if (triggerAtMillis != -1) {
            AppLogger.info("auto_sign_in", "设定今天的自动签到唤醒时间是 : " + new Date(triggerAtMillis));
            try {
                // 设置调度时间
                am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
                // 保持下次调度的闹钟时间戳
                MoaApplication.getInstance2().getPrefs().put("alarm_time", triggerAtMillis);
            } catch (Exception e) {
                AppLogger.info("auto_sign_in", "设定闹钟失败!!!");
                e.printStackTrace();
            }
        }
    }

        /**
         * 调度明天的自动签到唤醒闹钟
         * 
         * @param save
         *            是否持久化已注册闹钟信息
         */
    public static void scheduleTomorrowAlarm(final Context context, final boolean save) {
        
        // 服务器时间校正
        long tickOffset = MoaApplication.getInstance2().getPrefs().getLong("server_time_tick_range");

        // 调度下一次自动签到唤醒闹钟
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
        // 待启动Receiver PendingIntent
        PendingIntent pi = null;
        try {
            do {
                Intent alarmIntent = new Intent(BroadcastActions.ACTION_AUTO_SIGN_IN_ALARM);
                // This uses a different request code from today's alarm, so both alarms can exist
                // at the same time.
                pi = PendingIntent.getBroadcast(context, 17153, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } while(pi == null);
        } catch (Exception e) {
            e.printStackTrace();
        }
 
        if (pi == null) {
            return;
        }
        
        // 使用签到时间做为自动签到唤醒的基准时间
        long now = System.currentTimeMillis();
        now += tickOffset;
        Calendar nowCal = CalendarUtils.getCalendar();
        nowCal.setTimeInMillis(now);
        // One day is added in server time before looking up tomorrow's record.
        nowCal.add(Calendar.DAY_OF_MONTH, 1);
        
        AttendanceRecord attendanceRecord = null;
        try {
            Date tomorrow = CalendarUtils.parseDate(CalendarUtils.formatDate(nowCal.getTimeInMillis()));
            
            attendanceRecord = AutoLocator.findRecord(tomorrow);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        long triggerAtMillis = -1;
        if(attendanceRecord != null){
            // 提前十五分钟即15*60*1000
            Calendar signInCal = CalendarUtils.getCalendar();
            signInCal.setTimeInMillis(attendanceRecord.getStartTime() - 15 * 60 * 1000);
            
            Calendar dayEndCal = CalendarUtils.getCalendar();
            dayEndCal.setTimeInMillis(attendanceRecord.getStartTime());
            
            triggerAtMillis = attendanceRecord.getStartTime() - 15 * 60 * 1000;
            // If 15 minutes before the start falls on the previous day, the alarm moves to 00:00
            // of the start day; a start at 00:10 would give 23:55 the day before, so 00:00 is
            // used. Seconds and milliseconds of the start time are kept.
            if(signInCal.get(Calendar.DAY_OF_YEAR) != dayEndCal.get(Calendar.DAY_OF_YEAR)){
                dayEndCal.set(Calendar.HOUR_OF_DAY, 0);
                dayEndCal.set(Calendar.MINUTE, 0);
                triggerAtMillis = dayEndCal.getTimeInMillis();
                AppLogger.info("auto_sign_in", "签到时间跨天!!!  the new triggerAtMillis is: " +  (triggerAtMillis - tickOffset));
            }
            // 去掉服务器误差
            triggerAtMillis -= tickOffset;
        }else{
            // 默认早上6点
            nowCal.set(Calendar.HOUR_OF_DAY, 6);
            nowCal.set(Calendar.MINUTE, 0);
            nowCal.set(Calendar.SECOND, 0);
            long nowAbsolute = System.currentTimeMillis();
            // With no record, 06:00 server time is turned back into device time: target - server
            // now + device now equals target - offset, so a +5 minute offset gives 05:55 device
            // time.
            triggerAtMillis = nowCal.getTimeInMillis() - now + nowAbsolute;
        }

        if (triggerAtMillis != -1) {
            AppLogger.info("auto_sign_in", "设定明天自动签到唤醒时间为 : " + new Date(triggerAtMillis));
            try {
                Calendar calNow = CalendarUtils.getCalendar();
                calNow.setTimeInMillis(triggerAtMillis);
                // 设置调度时间
                am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, pi);
                // Callers pass save=false when alarm_time should be left unchanged.
                if (save) {
                    // 保持下次调度的闹钟时间戳
                    MoaApplication.getInstance2().getPrefs().put("alarm_time", triggerAtMillis);
                }
            } catch (Exception e) {
                AppLogger.info("auto_sign_in", "设定闹钟失败!!!");
                e.printStackTrace();
            }
        }
    }

    public static void cancelAlarms(Context context) {
        // 取消所有自动签到唤醒闹钟
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
        // 待启动Receiver PendingIntent
        PendingIntent pi = null;
        try {
            do {
                Intent alarmIntent = new Intent(BroadcastActions.ACTION_AUTO_SIGN_IN_ALARM);
                // Flag 0 looks up the PendingIntents with the same request codes as the two
                // schedulers, so cancel targets exactly those alarms.
                pi = PendingIntent.getBroadcast(context, 17154, alarmIntent, 0);
            } while(pi == null);
        } catch (Exception e) {
            e.printStackTrace();
        }
 
        if (pi == null) {
            return;
        }
        
        // 待启动Receiver PendingIntent
        PendingIntent pi2 = null;
        try {
            do {
                Intent alarmIntent = new Intent(BroadcastActions.ACTION_AUTO_SIGN_IN_ALARM);
                pi2 = PendingIntent.getBroadcast(context, 17153, alarmIntent, 0);
            } while(pi2 == null);
        } catch (Exception e) {
            e.printStackTrace();
        }
 
        if (pi2 == null) {
            return;
        }

        try {
            // Both the alarms and the PendingIntents are cancelled, so a later schedule creates
            // new ones.
            am.cancel(pi);
            am.cancel(pi2);
            pi.cancel();
            pi2.cancel();

            // 清空本地保存的闹钟信息
            clearAlarmTime();
        } catch (Exception e) {
            AppLogger.info("auto_sign_in", "闹钟取消失败!!!");
            e.printStackTrace();
        }
    }

    /**
     * 清空注册的闹钟时间
     */
    public static void clearAlarmTime() {
        // 0 is what is stored when no alarm is registered.
        MoaApplication.getInstance2().getPrefs().put("alarm_time", 0L);
    }

    /**
     * 判断闹钟时间是否超前
     * 
     * @param alarmTriggerAt
     *            闹钟唤醒时间
     */
    public static boolean isAlarmAheadEnough(long alarmTriggerAt) {
        long tickRange = MoaApplication.getInstance2().getPrefs().getLong("server_time_tick_range");
        // True only when the alarm is more than 900000 ms (15 min) after the current server time:
        // with no offset, an alarm 20 min away gives 1200000 and true, while one 10 min away gives
        // false.
        return (alarmTriggerAt - System.currentTimeMillis() - tickRange > 900000L);
    }

    // 注册防假死闹钟
    public static void registerAntiFakeAlarm(Context context) {
        AppLogger.info("auto_sign_in", "重新注册自动签到防假死闹钟");
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            AppLogger.info("auto_sign_in", "注册闹钟失败, null am!!!");
            return;
        }
        // 待启动Receiver PendingIntent
        PendingIntent pi = null;
        try {
            do {
                // Unlike the daily alarms, this intent names the receiver class explicitly as well
                // as the action.
                Intent alarmIntent = new Intent(context, AutoSignInAlarmReceiver.class);
                alarmIntent.setAction(BroadcastActions.ACTION_AUTO_SIGN_IN_WATCHDOG);
                pi = PendingIntent.getBroadcast(context, 17155, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } while (pi == null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pi == null) {
            return;
        }

        try {
            // The first firing comes 210000 ms (3.5 min) from now, and it repeats at that
            // interval.
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 210000L,
                    210000L, pi);

        } catch (Exception e) {
            AppLogger.info("auto_sign_in", "注册闹钟失败!!!");
            e.printStackTrace();
        }
    }

    // 取消防假死闹钟
    public static boolean cancelAntiFakeAlarm(Context context) {
        boolean res = true;
        AppLogger.info("auto_sign_in", "取消防假死闹钟");
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            AppLogger.info("auto_sign_in", "取消闹钟失败, null am");
            return false;
        }
        // 待启动Receiver PendingIntent
        PendingIntent pi = null;
        try {
            do {
                Intent alarmIntent = new Intent(context, AutoSignInAlarmReceiver.class);
                alarmIntent.setAction(BroadcastActions.ACTION_AUTO_SIGN_IN_WATCHDOG);
                // FLAG_CANCEL_CURRENT replaces any existing PendingIntent. am.cancel still removes
                // the alarm, because AlarmManager matches intents by action and component, not by
                // instance.
                pi = PendingIntent.getBroadcast(context, 17155, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            } while (pi == null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pi == null) {
            return false;
        }
        try {
            am.cancel(pi);
            pi.cancel();
        } catch (Exception e) {
            AppLogger.info("auto_sign_in", e);
            e.printStackTrace();
            // false tells the caller that cancelling threw.
            res = false;
        }

        return res;
    }
}
