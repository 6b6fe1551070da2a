package com.garsadex.pocket.log;

import android.util.Log;

/**
 * The app's logger: every call goes to android.util.Log under the tag the caller passes, at the level the
 * method names (one-argument forms use {@link #TAG}). A Throwable message is written with its stack trace.
 */
public class AppLogger {

    public static final String TAG = "pocket";

    private AppLogger() {
    }

    /** True when debug logging is switched on for the app's tag (adb shell setprop log.tag.pocket DEBUG). */
    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    /** Log writes straight to logcat, so nothing is held back to flush. */
    public static void flushLogs() {
    }

    private static void out(int level, Object tag, Object msg, Throwable tr) {
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(level, tag == null ? TAG : String.valueOf(tag), text);
    }

    public static void debug(Object msg) {
        out(Log.DEBUG, TAG, msg, null);
    }

    public static void debug(String tag, Object msg) {
        out(Log.DEBUG, tag, msg, null);
    }

    public static void info(Object msg) {
        out(Log.INFO, TAG, msg, null);
    }

    public static void info(String tag, Object msg) {
        out(Log.INFO, tag, msg, null);
    }

    public static void infoWithException(String tag, Throwable tr) {
        out(Log.INFO, tag, tr, null);
    }

    public static void warn(Object msg) {
        out(Log.WARN, TAG, msg, null);
    }

    public static void warn(String tag, Object msg) {
        out(Log.WARN, tag, msg, null);
    }

    public static void error(Object msg) {
        out(Log.ERROR, TAG, msg, null);
    }

    public static void error(String tag, Object msg) {
        out(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, Object msg, Throwable tr) {
        out(Log.ERROR, tag, msg, tr);
    }

    public static void logException(String tag, Throwable tr) {
        out(Log.ERROR, tag, tr, null);
    }
}
