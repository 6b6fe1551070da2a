package com.garsadex.pocket.logging;

import com.garsadex.pocket.log.AppLogger;

/**
 * Tagged log lines, under the short name some screens import; written through AppLogger.
 */
public final class log {

    private log() {
    }

    public static void info(String tag, Object msg) {
        AppLogger.info(tag, msg);
    }

    public static void error(String tag, Object msg) {
        AppLogger.error(tag, msg);
    }
}
