package com.garsadex.pocket.log;

/**
 * Logger of the customer service: writes through {@link AppLogger}; a Throwable is written with
 * its stack trace.
 */
public class LogUtils {

    private LogUtils() {
    }

    public static void error(String tag, Object msg) {
        AppLogger.error(tag, msg);
    }

    /** Warning under the app's tag. */
    public static void warn(Object msg) {
        AppLogger.warn(msg);
    }
}
