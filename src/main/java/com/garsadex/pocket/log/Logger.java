/*
 * Both methods do the same thing: write an info-level line under the caller's tag through
 * AppLogger.
 */
package com.garsadex.pocket.log;

/**
 * 带标签的日志，记录交给 AppLogger。
 */
public class Logger {

    public static void log(String tag, String msg) {
        AppLogger.info(tag, msg);
    }

    public static void info(String tag, String msg) {
        AppLogger.info(tag, msg);
    }
}
