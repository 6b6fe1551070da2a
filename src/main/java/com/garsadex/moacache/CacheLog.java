package com.garsadex.moacache;

import android.util.Log;

import com.garsadex.moacache.core.CacheManager;

/**
 * The cache library's log: messages go to the listener the app sets, else to logcat.
 */
public class CacheLog {

    public interface Listener {
        void log(String tag, String message);
    }

    private static final CacheLog instance = new CacheLog();
    private static volatile Listener logger;

    private CacheLog() {
    }

    public static CacheLog getInstance() {
        return instance;
    }

    public static void setLogger(Listener listener) {
        logger = listener;
    }

    public static void log(String tag, String message) {
        Listener l = logger;
        if (l != null) {
            l.log(tag, message);
        } else {
            Log.i(tag, message);
        }
    }

    public static void log(String tag, String message, Throwable e) {
        log(tag, message + "\n" + Log.getStackTraceString(e));
    }

    /**
     * Drops everything the cache holds (called on logout, so no data of the last account stays).
     */
    public void clear() {
        CacheManager.getInstance().clear();
        log("CacheLog", "cache cleared");
    }
}
