package com.garsadex.pocket.cleanup;

import com.garsadex.pocket.cache.MemoryCache;

/**
 * Drops the data the app holds in memory (contacts, entities, service caches), so the next reads
 * come fresh from the local database: when the main screen goes, and after a data sync asks for
 * it with BroadcastActions.DELETE_APP_CACHE.
 */
public class CacheCleaner {

    public void clean() {
        MemoryCache.clear();
    }
}
