package com.garsadex.pocket.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Key/value settings of the signed-in session, kept in memory. init() starts the session with an
 * empty store; clear() drops it at logout.
 */
public class KeyValueCache {

    private static final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

    public void init() {
        values.clear();
    }

    public void clear() {
        values.clear();
    }
}
