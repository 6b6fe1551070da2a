package com.garsadex.pocket.cache;

/**
 * Process-wide cache of entities, keyed by their class and server id.
 */
public class ObjectCache {

    private static final ObjectCache INSTANCE = new ObjectCache();

    private final MemoryCache cache = new MemoryCache();

    private ObjectCache() {
    }

    public static ObjectCache getInstance() {
        return INSTANCE;
    }

    /** Keeps obj under its own class and serverId; a null obj is ignored. */
    public void put(long serverId, Object obj) {
        if (obj != null) {
            cache.put(key(obj.getClass(), serverId), obj);
        }
    }

    /** The cached entity of this class and server id, or null. */
    public Object get(Class<?> type, long serverId) {
        return cache.get(key(type, serverId));
    }

    private static String key(Class<?> type, long serverId) {
        return type.getName() + '#' + serverId;
    }
}
