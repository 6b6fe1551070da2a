package com.garsadex.pocket.utils;

import com.garsadex.pocket.log.AppLogger;

import java.util.concurrent.Callable;

/**
 * Lets an action run at most once per interval: a call within the interval after the last run
 * runs the fallback instead (when given). Exceptions of either are logged.
 */
public class Throttle {

    private static final String TAG = "Throttle";

    private final long intervalMillis;
    private long lastRun;

    public Throttle(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    private synchronized boolean acquire() {
        long now = System.currentTimeMillis();
        if (lastRun != 0 && now - lastRun >= 0 && now - lastRun < intervalMillis) {
            return false;
        }
        lastRun = now;
        return true;
    }

    /** Runs action, or fallback when throttled; returns what ran returned, or null. */
    public <T> T execute(Callable<T> action, Callable<T> fallback) {
        Callable<T> c = acquire() ? action : fallback;
        if (c == null) {
            return null;
        }
        try {
            return c.call();
        } catch (Exception e) {
            AppLogger.error(TAG, "throttled call failed", e);
            return null;
        }
    }
}
