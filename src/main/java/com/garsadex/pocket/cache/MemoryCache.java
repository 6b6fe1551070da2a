package com.garsadex.pocket.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A map kept in memory for the life of the process. Null values may be stored; get gives null for
 * them as for a miss. {@link #clear()} empties every MemoryCache, e.g. when the user logs out.
 */
public class MemoryCache {

    private static final Set<MemoryCache> ALL =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<MemoryCache, Boolean>()));

    private final Map<Object, Object> values = Collections.synchronizedMap(new HashMap<Object, Object>());

    public MemoryCache() {
        ALL.add(this);
    }

    public void put(Object key, Object value) {
        values.put(key, value);
    }

    public Object get(Object key) {
        return values.get(key);
    }

    /** Empties every memory cache of the process. */
    public static void clear() {
        synchronized (ALL) {
            for (MemoryCache cache : ALL) {
                cache.values.clear();
            }
        }
    }
}
