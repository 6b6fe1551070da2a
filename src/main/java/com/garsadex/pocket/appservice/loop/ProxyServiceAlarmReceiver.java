/*
 * Schedules wake-up alarms that are delivered back to this receiver, which then asks
 * AppServiceWakeUpHelper to start the matching service target. scheduleAlarm builds a
 * PendingIntent keyed by a per-action request code and hands it to AlarmManager. For
 * ACTION_WT_UPLOAD_ALARM it also remembers the time in a static cache backed by the key-value
 * store. loadNextAlarmTime and clearAlarmTime read and reset that remembered value.
 */
package com.garsadex.pocket.appservice.loop;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.appservice.AppServiceWakeUpHelper;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.log.AppLogger;

public class ProxyServiceAlarmReceiver extends BroadcastReceiver {
    /**
     * In-memory copy of the next WT upload alarm time. A value of 0 means not loaded, so
     * loadNextAlarmTime falls back to the store.
     */
    private static long cachedAlarmTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            AppLogger.info("Moaloop.ProxyServiceAlarmReceiver",
                    "intent == null || TextUtils.isEmpty(intent.getAction())");
            return;
        }
        String action = intent.getAction();
        // Only these two actions trigger work; any other action is ignored without logging.
        if (BroadcastActions.ACTION_KEEP_ALIVE_ALARM.equals(action)) {
            AppLogger.info("Moaloop.ProxyServiceAlarmReceiver", "接收到后台服务防假死广播");
            AppServiceWakeUpHelper.start2(ServiceTarget.REAL_LOOP);
        } else if(BroadcastActions.ACTION_WT_UPLOAD_ALARM.equals(action)){
            AppLogger.info("Moaloop.ProxyServiceAlarmReceiver", "接收到上报轨迹的唤醒闹钟广播: 当前时间" + System.currentTimeMillis());
            AppServiceWakeUpHelper.start2(ServiceTarget.WT_UPLOAD);
        }
    }

    /**
     * Only ACTION_WT_UPLOAD_ALARM has a code. Every other action returns -1, which scheduleAlarm
     * treats as unschedulable, so ACTION_KEEP_ALIVE_ALARM cannot be scheduled through this class.
     */
    public static int getRequestCode(String action) {
        int result = -1;
        if (BroadcastActions.ACTION_WT_UPLOAD_ALARM.equals(action)) {
            result = 17665;
        }
        return result;
    }

    public static void setAlarm(Context context, String action, long time) {
        scheduleAlarm(context, action, ApplicationUtils.toLocalTime(time));
    }

    public static void scheduleAlarm(Context context, String action, long time) {
        // Times at or before now are rejected rather than firing at once.
        if (System.currentTimeMillis() >= time) {
            AppLogger.info("Moaloop.ProxyServiceAlarmReceiver", "设置唤醒闹钟失败！！！ 当前时间" + System.currentTimeMillis() + " 设置的时间 " + time
                    + " action= " + action);
            return;
        }
        int code = getRequestCode(action);
        if (code == -1) {
            AppLogger.info("Moaloop.ProxyServiceAlarmReceiver",
                    "设置唤醒闹钟失败！！！ 请在 getUniqueCode这个唯一action对应的唯一值 action= " + action);
            return;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = null;
        int tryTimes = 10;
        try {
            // The first call plus up to ten retries run while getBroadcast returns null. The same
            // request code and intent with FLAG_UPDATE_CURRENT yields a matching PendingIntent, so
            // AlarmManager replaces the earlier alarm for this action instead of adding a second
            // one.
            do {
                Intent intent = new Intent(context, ProxyServiceAlarmReceiver.class);
                intent.setAction(action);
                pi = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } while ((pi == null) && (tryTimes-- > 0));
        } catch (Exception ex) {
            AppLogger.error("Moaloop.ProxyServiceAlarmReceiver", ex);
        }

        if (pi == null) {
            AppLogger.info("Moaloop.ProxyServiceAlarmReceiver", "设置唤醒闹钟失败！！！ pi == null ");
            return;
        }
        try {
            // From KitKat on, setWindow lets the alarm fire anywhere in a 60-second window
            // starting at time. Earlier versions use setRepeating with a 60-second interval, so
            // there the alarm keeps repeating until cancelled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setWindow(AlarmManager.RTC_WAKEUP, time, 60 * 1000, pi);
            } else {
                am.setRepeating(AlarmManager.RTC_WAKEUP, time, 60 * 1000, pi);
            }
            if(BroadcastActions.ACTION_WT_UPLOAD_ALARM.equals(action)){
                saveNextAlarmTime(time);
            }
            AppLogger.info("Moaloop.ProxyServiceAlarmReceiver", "设置唤醒闹钟成功！！！ time= " + time + " action= " + action);
        } catch (Exception ex) {
            AppLogger.error("Moaloop.ProxyServiceAlarmReceiver", ex);
        }

    }


    private static void saveNextAlarmTime(long time) {
        cachedAlarmTime = time;
        MoaApplication.getInstance2().getKvStore().putLong("next_wt_alarm_time", time);
    }

    public static void clearAlarmTime(){
        cachedAlarmTime = 0;
        MoaApplication.getInstance2().getKvStore().putLong("next_wt_alarm_time", 0L);
    }

    public static long loadNextAlarmTime(){
        // Because 0 is the not-cached marker, the 0 written by clearAlarmTime makes every call
        // reread the store.
        if (cachedAlarmTime == 0){
            cachedAlarmTime = MoaApplication.getInstance2().getKvStore().getLong("next_wt_alarm_time");
        }
        return cachedAlarmTime;
    }
}
