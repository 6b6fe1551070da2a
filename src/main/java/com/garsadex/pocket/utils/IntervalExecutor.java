package com.garsadex.pocket.utils;

/**
 * Runs a task at most once per interval (see {@link Throttle}); within the interval the fallback
 * runs instead, when given.
 */
public class IntervalExecutor extends Throttle {

    public IntervalExecutor(long intervalMillis) {
        super(intervalMillis);
    }
}
