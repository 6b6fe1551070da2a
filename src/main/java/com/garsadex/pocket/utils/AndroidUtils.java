package com.garsadex.pocket.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentTransaction;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;

/**
 * Small platform calls made safe: fragment commits, resource bitmaps, notifications, broadcasts
 * and posting to the UI thread of a live activity.
 */
public class AndroidUtils {

    private static final String TAG = "AndroidUtils";

    private AndroidUtils() {
    }

    /** Commits without failing when the activity state is already saved. */
    public static void commitTransaction(FragmentTransaction ft) {
        ft.commitAllowingStateLoss();
    }

    /** The drawable resource as a bitmap, or null when it cannot be decoded (e.g. out of memory). */
    public static Bitmap decodeBitmap(Resources res, int resId) {
        try {
            return BitmapFactory.decodeResource(res, resId);
        } catch (OutOfMemoryError e) {
            AppLogger.error(TAG, "decode " + resId, e);
            return null;
        }
    }

    /** Shows the notification under the id. */
    public static void notify(int id, Notification notification) {
        NotificationManager nm = (NotificationManager) MoaApplication.getInstance2()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(id, notification);
        }
    }

    /** Runs the task on the activity's UI thread unless the activity is gone or finishing. */
    public static void runOnUi(Activity activity, Runnable task) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(task);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }

    /** Sends the broadcast; a failure is logged, not thrown. */
    public static void sendBroadcastSafely(Context context, Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            AppLogger.error(TAG, "sendBroadcast " + intent, e);
        }
    }
}
