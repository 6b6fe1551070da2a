// Stands in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent), under the obfuscated
// name the app's fragments use. No analytics are sent: page events are only logged.
package com.f.a;

import android.util.Log;

public class c {
    private static final String TAG = "Analytics";

    /** onPageStart(String). */
    public static void a(String page) {
        Log.d(TAG, "page start " + page);
    }

    /** onPageEnd(String). */
    public static void b(String page) {
        Log.d(TAG, "page end " + page);
    }
}
