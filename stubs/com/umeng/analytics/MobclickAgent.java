// Stands in for the Umeng analytics agent com.umeng.analytics.MobclickAgent. The agent Maven Central
// serves (com.umeng.umsdk:common 9.3.8 .. 9.8.9) cannot be loaded on a JVM: its classes fail bytecode
// verification (no stack map frames), so Robolectric cannot run it. No analytics are sent: page and
// session events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "Analytics";

    /** A session resumes. */
    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    /** A session pauses. */
    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }
}
