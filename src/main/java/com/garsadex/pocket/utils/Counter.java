/*
 * Gives a new, increasing number on each call, starting at 1, safely across threads without
 * locking.
 */
package com.garsadex.pocket.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Thread-safe increasing numbers: next() gives 1, 2, 3, ...
 */
public class Counter {

    private final AtomicLong value = new AtomicLong();

    public long next() {
        return value.incrementAndGet();
    }
}
