package com.garsadex.pocket.utils;

import com.garsadex.pocket.log.AppLogger;

/**
 * Logs how long the steps of an operation take: start() begins, each mark(category, step) logs
 * the time since the previous mark (or the start).
 */
public class PerfTracker {

    private static final String TAG = "PerfTracker";
    private static final PerfTracker INSTANCE = new PerfTracker();

    private long last;

    private PerfTracker() {
    }

    public static PerfTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        last = System.currentTimeMillis();
    }

    public synchronized void mark(String category, String step) {
        long now = System.currentTimeMillis();
        if (last > 0) {
            AppLogger.debug(TAG, "[" + category + "] " + step + ": " + (now - last) + "ms");
        }
        last = now;
    }
}
