package com.garsadex.pocket.log;

/**
 * Logger of the work report form views: writes through {@link AppLogger}; an empty tag stands
 * for the app's tag.
 */
public class MyLog {

    private MyLog() {
    }

    public static void e(String tag, Object msg) {
        AppLogger.error(tag == null || tag.length() == 0 ? AppLogger.TAG : tag, msg);
    }
}
