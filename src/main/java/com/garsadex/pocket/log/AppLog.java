package com.garsadex.pocket.log;

import android.content.pm.ApplicationInfo;

import com.garsadex.pocket.BaseMoaApplication;

/**
 * 简短的日志入口，记录交给 AppLogger。
 */
public class AppLog {

    public static void log(String tag, String msg) {
        AppLogger.info(tag, msg);
    }

    public static void info(String tag, String msg) {
        AppLogger.info(tag, msg);
    }

    /** Logs the message with the throwable's stack trace. */
    public static void error(String msg, Throwable t) {
        AppLogger.error("AppLog", msg, t);
    }

    public static boolean isDebugEnabled() {
        return AppLogger.isDebug();
    }

    /**
     * The test tools are open only in a debuggable build of the app.
     */
    public static boolean isTestEnabled() {
        BaseMoaApplication app = BaseMoaApplication.getInstance();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
