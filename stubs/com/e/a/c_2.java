// Stands in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent), under the obfuscated
// name VerifyActivity uses for its three set-up calls: which real method a(boolean) is cannot be told
// (see below), so the three stay under this name. They do nothing.
package com.e.a;

import android.content.Context;

public class c_2 {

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
