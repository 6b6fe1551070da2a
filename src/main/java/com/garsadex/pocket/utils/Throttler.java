package com.garsadex.pocket.utils;

/**
 * The once-per-interval runner of {@link Throttle} under the name some services use.
 */
public class Throttler extends Throttle {

    public Throttler(long intervalMillis) {
        super(intervalMillis);
    }
}
