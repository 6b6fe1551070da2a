/*
 * Base for a long-lived service with two watchdogs. While the service exists, it listens for the
 * system's once-a-minute time tick and calls the subclass's restartService whenever needsRestart
 * says so; onCreate also calls restartService once, right after registering the receiver. The
 * static helpers set and cancel a repeating wake-up alarm that broadcasts to
 * ProxyServiceAlarmReceiver. scheduleAlarm and cancelAlarm build the same intent and request code,
 * so the cancel finds the alarm the schedule set.
 */
package com.garsadex.pocket.appservice.loop;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.appservice.AppGrayService;
import com.garsadex.pocket.log.AppLogger;

/**
 * 常驻后台的服务，通过时间广播每分钟检查服务是否挂掉并重启。
 * <p/>
 * 结合RealLoopService来使用
 *
 * @see RealLoopService
 */
public abstract class StrongService extends AppGrayService {


    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    private TimeTickReceiver timeTickReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        //注册时间广播
        AppLogger.info("Moaloop.StrongService", "\u81ea\u52a8\u670d\u52a1\u521b\u5efa\u6210\u529f");
        registerTimeTick();
        // Starts the subclass's loop at once rather than waiting for the first tick.
        restartService();
    }

    @Override
    public void onDestroy() {
        AppLogger.info("Moaloop.StrongService", "\u81ea\u52a8\u670d\u52a1\u8fdb\u884c\u9500\u6bc1");
        //反注册计时器
        unregisterTimeTick();
    }


    /**
     * 使用计数广播来设置:每分钟执行一次检查服务是否挂掉了
     */
    private void registerTimeTick() {
        timeTickReceiver = new TimeTickReceiver();
        IntentFilter minFilter = new IntentFilter();
        // ACTION_TIME_TICK is delivered only to receivers registered at run time, which is why
        // registration happens here rather than in the manifest.
        minFilter.addAction(Intent.ACTION_TIME_TICK);
        try {
            registerReceiver(timeTickReceiver, minFilter);
        } catch (Exception e) {
            AppLogger.error("Moaloop.StrongService", e);
        }
    }

    /**
     * 反注册计时器
     */
    private void unregisterTimeTick() {
        if (timeTickReceiver != null) {
            try {
                unregisterReceiver(timeTickReceiver);
            } catch (Exception e) {
                AppLogger.error("Moaloop.StrongService", e);
            }
        }
    }

    private class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                try {
                    // Exceptions from the check or the restart are logged, so a failure does not
                    // propagate out of onReceive.
                    if (needsRestart()) {
                        restartService();
                    }
                } catch (Exception e) {
                    AppLogger.error("Moaloop.StrongService", e);
                }
            }
        }
    }

    /**
     * 设置定时任务来轮训执行后台常驻服务的任务
     */
    public static void scheduleAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            AppLogger.info("Moaloop.StrongService", "\u7b56\u75652 \u6ce8\u518c\u95f9\u949f\u5931\u8d25, null am!!!");
        } else {
            PendingIntent pi = null;
            try {
                // getBroadcast is retried while it returns null, at most 11 times, because the
                // count is tested at 10, 9, down to 0 before the loop gives up.
                int count = 10;
                while (true) {
                    Intent intent = new Intent(context, ProxyServiceAlarmReceiver.class);
                    intent.setAction(BroadcastActions.REAL_LOOP_DIED_RECEIVER);
                    pi = PendingIntent.getBroadcast(context, 17664, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (pi != null || count-- <= 0) {
                        break;
                    }
                }

            } catch (Exception e) {
                AppLogger.error("Moaloop.StrongService", e);
            }

            if (pi == null) {
                AppLogger.info("Moaloop.StrongService", "\u7b56\u75652 \u8bbe\u7f6e\u5524\u9192\u95f9\u949f\u5931\u8d25\uff01\uff01\uff01 pi == null ");
            } else {
                try {
                    // The first trigger is 90000 ms from now (1*60*1500), then every 60000 ms
                    // after; RTC_WAKEUP fires by wall-clock time and wakes the device.
                    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1 * 60 * 1500, 1 * 60 * 1000, pi);
                } catch (Exception e) {
                    AppLogger.error("Moaloop.StrongService", e);
                }
            }
        }
    }

    /**
     * 取消定时任务
     */
    public static boolean cancelAlarm(Context context) {
        boolean result = false;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            AppLogger.warn("Moaloop.StrongService", "\u7b56\u75652 \u53d6\u6d88\u95f9\u949f\u5931\u8d25, null am");
        } else {
            PendingIntent pi = null;
            try {
                int count = 10;
                while (true) {
                    Intent intent = new Intent(context, ProxyServiceAlarmReceiver.class);
                    intent.setAction(BroadcastActions.REAL_LOOP_DIED_RECEIVER);
                    // FLAG_CANCEL_CURRENT cancels any matching PendingIntent and returns a new
                    // one, which am.cancel then uses to remove alarms with the same intent.
                    pi = PendingIntent.getBroadcast(context, 17664, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                    if (pi != null || count-- <= 0) {
                        break;
                    }
                }

            } catch (Exception e) {
                AppLogger.error("Moaloop.StrongService", e);
            }

            if (pi == null) {
                AppLogger.info("Moaloop.StrongService", "\u7b56\u75652 \u53d6\u6d88\u5524\u9192\u95f9\u949f\u5931\u8d25\uff01\uff01\uff01 pi == null ");
            } else {
                try {
                    am.cancel(pi);
                    pi.cancel();
                    // True only when both cancels ran without throwing; RealLoopService re-arms
                    // the alarm only in that case.
                    result = true;
                } catch (Exception e) {
                    result = false;
                    AppLogger.error("Moaloop.StrongService", e);
                }
            }
        }
        return result;
    }


    /**
     * Starts or replaces the subclass's periodic loop. It is called from onCreate and on every
     * tick where needsRestart is true.
     */
    protected abstract void restartService();

    protected abstract boolean needsRestart();
}
