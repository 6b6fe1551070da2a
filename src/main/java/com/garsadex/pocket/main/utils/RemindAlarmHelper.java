/*
 * Keeps one process-wide instance that owns a broadcast receiver, a PendingIntent and a keyed map
 * of callbacks. startDailyAlarm registers the receiver for an action unique to this package and
 * schedules a repeating wall-clock alarm aimed at that action. When the broadcast arrives, the
 * callbacks registered at that moment run in insertion order. stopAlarm removes both the alarm and
 * the receiver and runs at the start of startDailyAlarm, so repeated starts don't stack receivers
 * or alarms; cancelAlarm also empties the callback map.
 */
package com.garsadex.pocket.main.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garsadex.pocket.log.AppLogger;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A daily alarm at midnight; each registered callback is told when it goes off.
 */
public class RemindAlarmHelper {
    private static RemindAlarmHelper instance;

    private final Context context;
    /**
     * LinkedHashMap keeps first-insertion order, which is the run order; every access locks on the
     * map itself, so callbacks can be added while the receiver reads them.
     */
    private final Map<String, RemindCallback> callbacks = new LinkedHashMap<String, RemindCallback>();
    private PendingIntent pendingIntent;
    private BroadcastReceiver receiver;
    /**
     * The IntentFilter and the alarm Intent both use this string, and they must match for the
     * broadcast to reach the receiver.
     */
    private final String actionRemind;

    public interface RemindCallback {
        void onRemind();
    }

    private RemindAlarmHelper(Context context) {
        this.context = context.getApplicationContext();
        this.actionRemind = this.context.getPackageName() + ".DAILY_REMIND";
    }

    public static synchronized RemindAlarmHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RemindAlarmHelper(context);
        }
        return instance;
    }

    /** Registers the callback under key, replacing one registered before under that key. */
    public RemindAlarmHelper addCallback(String key, RemindCallback callback) {
        synchronized (callbacks) {
            callbacks.put(key, callback);
        }
        return this;
    }

    /** Sets the alarm for the next midnight, repeating every day. */
    public void startDailyAlarm() {
        stopAlarm();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                RemindCallback[] list;
                synchronized (callbacks) {
                    // Copies the callbacks under the lock and runs them outside it, so a callback
                    // may call addCallback or cancelAlarm without a
                    // ConcurrentModificationException.
                    list = callbacks.values().toArray(new RemindCallback[0]);
                }
                for (RemindCallback callback : list) {
                    callback.onRemind();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(actionRemind));
        Intent intent = new Intent(actionRemind);
        intent.setPackage(context.getPackageName());
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar next = Calendar.getInstance();
        // Advances one day and then zeroes the time, so 15:30 on the 3rd gives 00:00 on the 4th
        // and the first trigger is never in the past.
        next.add(Calendar.DAY_OF_YEAR, 1);
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /** Stops the alarm and forgets the callbacks. */
    public void cancelAlarm() {
        stopAlarm();
        synchronized (callbacks) {
            callbacks.clear();
        }
    }

    private void stopAlarm() {
        if (pendingIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            pendingIntent = null;
        }
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                AppLogger.info("RemindAlarmHelper", "receiver not registered");
            }
            receiver = null;
        }
    }
}
