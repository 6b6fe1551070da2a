/*
 * Wraps framework calls that can throw when the app is in a bad state: fragment commits,
 * broadcasts, service start and stop, and notifications. Each failure is caught and logged so the
 * caller simply continues. It also returns the list of running services, which is empty when the
 * query is refused or unavailable. Bitmap decoding and posting to the UI thread are forwarded
 * unchanged to BitmapUtils and ActivityUtils. No state is kept apart from the log tag.
 */
package com.garsadex.pocket.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;

import java.util.Collections;
import java.util.List;

/**
 * Android calls that may fail when the app is in a bad state (a fragment commit after the state was
 * saved, a service start refused in the background...): done here with the failure logged.
 */
public class FragmentUtils {

    private static final String TAG = "FragmentUtils";

    /** Commits the transaction, allowing state loss after onSaveInstanceState. */
    public static void commit(FragmentTransaction ft) {
        try {
            // commitAllowingStateLoss can still throw IllegalStateException, for example when the
            // transaction was already committed. Here that exception is only logged.
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            AppLogger.error(TAG, "commit failed: " + e.getMessage());
        }
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapUtils.decodeResource(res, id);
    }

    public static Bitmap decodeResource(Resources res, int id, android.graphics.BitmapFactory.Options options) {
        return BitmapUtils.decodeResource(res, id, options);
    }

    public static List<ActivityManager.RunningServiceInfo> getRunningServices(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Integer.MAX_VALUE asks for every running service. A missing ActivityManager and a
            // null list both give an empty list, so callers never receive null.
            List<ActivityManager.RunningServiceInfo> list = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
            return list == null ? Collections.<ActivityManager.RunningServiceInfo>emptyList() : list;
        } catch (SecurityException e) {
            // A refused query becomes an empty list too, so callers cannot tell it apart from
            // having no services running.
            return Collections.emptyList();
        }
    }

    public static void runOnUiThread(Activity activity, Runnable task) {
        ActivityUtils.runOnUiThread(activity, task);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        try {
            // The catch covers any RuntimeException, so a failed broadcast shows up only in the
            // log.
            context.sendBroadcast(intent);
        } catch (RuntimeException e) {
            AppLogger.error(TAG, "sendBroadcast failed: " + e.getMessage());
        }
    }

    public static void sendLocalBroadcast(Context context, Intent intent) {
        // Unlike the other wrappers, this call has no try/catch, so any exception reaches the
        // caller.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void showNotification(int id, Notification notification) {
        // Uses the application context, so the caller needs no Context of its own.
        NotificationManager nm = (NotificationManager) MoaApplication.getInstance2()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            nm.notify(id, notification);
        } catch (RuntimeException e) {
            AppLogger.error(TAG, "notify failed: " + e.getMessage());
        }
    }

    public static void startService(Context context, Intent intent) {
        try {
            // Starting a service while the app is in the background can be refused with an
            // exception on newer Android. Here it is logged rather than thrown.
            context.startService(intent);
        } catch (RuntimeException e) {
            AppLogger.error(TAG, "startService failed: " + e.getMessage());
        }
    }

    public static void stopService(Context context, Intent intent) {
        try {
            context.stopService(intent);
        } catch (RuntimeException e) {
            AppLogger.error(TAG, "stopService failed: " + e.getMessage());
        }
    }
}
