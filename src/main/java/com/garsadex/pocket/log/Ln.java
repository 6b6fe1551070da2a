package com.garsadex.pocket.log;

/**
 * Short-named logger used by the expense DAO: writes through {@link AppLogger}.
 */
public class Ln {

    private Ln() {
    }

    public static void i(String tag, Object msg) {
        AppLogger.info(tag, msg);
    }

    /** Warning under the app's tag. */
    public static void w(Object msg) {
        AppLogger.warn(msg);
    }
}
