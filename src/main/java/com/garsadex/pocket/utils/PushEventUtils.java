package com.garsadex.pocket.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * What a shown push notification does to the device: it lights the screen for a moment, so a
 * locked phone shows it.
 */
public class PushEventUtils {

    private static final long WAKE_MILLIS = 3000L;

    private PushEventUtils() {
    }

    @SuppressWarnings("deprecation")
    private static void wakeScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null || pm.isScreenOn()) {
            return;
        }
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "pocket:push");
        lock.acquire(WAKE_MILLIS);
    }

    /** The push says the account was signed in elsewhere. */
    public static void onKicked(Context context) {
        wakeScreen(context);
    }

    public static void onPushNotified(Context context) {
        wakeScreen(context);
    }
}
