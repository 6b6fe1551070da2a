package com.garsadex.pocket.log;

/**
 * Logger of the store's payment screens: writes through {@link AppLogger}.
 */
public class MoaLog {

    private MoaLog() {
    }

    public static void info(String tag, Object msg) {
        AppLogger.info(tag, msg);
    }
}
