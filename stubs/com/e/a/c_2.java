// Stands in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent), under the obfuscated
// name the app's files use. No analytics are sent: page and session events are only logged.
package com.e.a;

import android.content.Context;
import android.util.Log;

public class c_2 {
    private static final String TAG = "Analytics";

    /** onResume(Context): a session resumes. */
    public static void b(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    /** onPause(Context): a session pauses. */
    public static void a(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    /** onPageStart(String). */
    public static void a(String page) {
        Log.d(TAG, "page start " + page);
    }

    /** onPageEnd(String). */
    public static void b(String page) {
        Log.d(TAG, "page end " + page);
    }

    /** updateOnlineConfig(Context): there is no online configuration to fetch. */
    public static void c(Context context) {
    }

    /** openActivityDurationTrack(boolean). */
    public static void b(boolean enabled) {
    }

    /** setDebugMode / setCatchUncaughtExceptions (boolean). */
    public static void a(boolean enabled) {
    }
}
