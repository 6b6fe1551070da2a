/*
 * Keeps one shared cache of objects grouped by table class, pairing each table's ExpiringBucket of
 * CacheKey entries with a KeyIndex that maps a string key to the CacheKey list it loaded. putByKey
 * records a key's list and loads the objects, getByKey reads them back only when the bucket still
 * has every entry, and the remove methods prune index and bucket together. Bucket lookups go
 * through getBucket, which sweeps all tables for expired entries once the running count of loaded
 * entries passes maxCount.
 */
package com.garsadex.moacache.core;

import com.garsadex.moacache.core.bucket.ExpiringBucket;
import com.garsadex.moacache.core.multimap.KeyedListStore;
import com.garsadex.moacache.core.store.ConcurrentStore;
import com.garsadex.moacache.model.CacheKey;
import com.garsadex.moacache.model.CacheResult;
import com.garsadex.moacache.store.CacheStore;
import com.garsadex.moacache.store.CacheTable;
import com.garsadex.moacache.store.KeyIndex;
import com.garsadex.moacache.util.TableKeyHelper;

import java.util.Collection;
import java.util.List;

/**
 * 缓存管理者
 */
public class CacheManager {

    /**
     * Created eagerly, and the constructor is private, so every caller of getInstance shares these
     * caches and this index.
     */
    private static CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    // 缓存数据
    private final CacheStore<Class, CacheTable<CacheKey, Object>> caches = new ConcurrentStore<>();
    // 缓存索引
    private final KeyIndex<Class, CacheKey> keyIndex = new KeyedListStore<>();

    // 缓存总容量
    private int maxCount = 1000;
    // 数据缓存时间，单位毫秒（10小时）
    private long expireMillis = 36000000L;

    // 当前缓存数量
    private int cachedCount;

    private CacheManager() {
    }

    /**
     * The second lookup inside the lock on caches keeps two threads from each installing a new
     * ExpiringBucket for one table and losing entries loaded into the first; with create false a
     * missing table yields null.
     */
    private CacheTable<CacheKey, Object> getBucket(Class table, boolean create) {

        // Eviction runs only once the count exceeds maxCount, so 1001 entries trigger it and 1000
        // do not. The count restarts after each sweep, so the next sweep waits for further loads.
        if (cachedCount > maxCount) {
            evictExpired();
            cachedCount = 0;
        }

        CacheTable<CacheKey, Object> bucket = caches.get(table);
        if (create && bucket == null) {
            synchronized (caches) {
                bucket = caches.get(table);
                if (bucket == null) {
                    bucket = new ExpiringBucket<>();
                    caches.put(table, bucket);
                }
            }
        }
        return bucket;
    }

    /**
     * findKeys takes the key's list out of the index first, so filterKeys then keeps only
     * CacheKeys no other key of the table still lists. Example: key A held k1 and k2, key B holds
     * k2, so only k1 is deleted from the bucket.
     */
    public void removeByKey(Class table, String key) {
        List<CacheKey> cacheKeys = keyIndex.findKeys(table, key);
        List<CacheKey> pendingKeys = keyIndex.filterKeys(table, cacheKeys);
        CacheTable<CacheKey, Object> bucket = getBucket(table, false);
        if (bucket != null && pendingKeys != null && !pendingKeys.isEmpty()) {
            bucket.deleteKeys(pendingKeys);
            cachedCount -= pendingKeys.size();
        }
    }

    /**
     * Strips the keys from every list in the table's index before deleting them, and lowers
     * cachedCount by keys.size() whether or not each key was cached.
     */
    public void removeKeys(Class table, Collection<CacheKey> keys) {
        keyIndex.removeKeys(table, keys);

        CacheTable<CacheKey, Object> bucket = getBucket(table, false);
        if (bucket != null) {
            bucket.deleteKeys(keys);
            cachedCount -= keys.size();
        }
    }

    /**
     * 根据表和节点直接删数据
     *
     * @param table
     * @param molecule
     */
    public void removeByData(Class table, Collection<Object> molecule) {
        // 根据 节点 生成key 然后删除cached数据
        Collection<CacheKey> cacheKeys = TableKeyHelper.buildKeys(table, molecule);
        if (cacheKeys != null) {
            removeKeys(table, cacheKeys);
        }
    }

    /**
     * Replaces any list already stored under key with this batch's keys and creates the bucket if
     * needed; cachedCount grows only by the entries loadAll reports as new.
     */
    public void putByKey(Class table, String key, Collection<Object> molecule) {
        // 根据 节点 生成key 然后匹配cache数据
        TableKeyHelper.KeyBatch batch = TableKeyHelper.buildKeyMap(table, molecule);
        if (batch != null && batch.keys != null && batch.objectsByKey != null) {
            keyIndex.saveKeys(table, key, batch.keys);
            CacheTable<CacheKey, Object> bucket = getBucket(table, true);
            if (bucket != null) {
                cachedCount += bucket.loadAll(batch.objectsByKey);
            }
        }
    }

    /**
     * Returns null when the key is unknown, the table has no bucket, or queryValues marks the
     * result invalid because a listed non-null CacheKey has no entry, so callers fall back to the
     * real source.
     */
    public List<Object> getByKey(Class table, String key) {
        List<Object> value = null;

        List<CacheKey> cacheKeys = keyIndex.listKeys(table, key);
        if (cacheKeys != null) {
            CacheTable<CacheKey, Object> bucket = getBucket(table, false);
            if (bucket != null) {
                CacheResult<List<Object>> result = bucket.queryValues(cacheKeys);
                if (result.valid) {
                    value = result.value;
                }
            }
        }

        return value;
    }

    /**
     * Touches only entries already in an existing bucket; objects without an entry are skipped, so
     * cachedCount is unchanged.
     */
    public void updateData(Class table, Collection<Object> molecule) {

        CacheTable<CacheKey, Object> bucket = getBucket(table, false);
        if (bucket != null) {
            TableKeyHelper.KeyBatch batch = TableKeyHelper.buildKeyMap(table, molecule);
            if (batch != null && batch.objectsByKey != null) {
                bucket.saveAll(batch.objectsByKey);
            }
        }
    }

    /**
     * Loads only into a bucket an earlier putByKey created and records no string key, so getByKey
     * reaches these objects only through key lists already indexed.
     */
    public void insertData(Class table, Collection<Object> molecule) {
        CacheTable<CacheKey, Object> bucket = getBucket(table, false);
        if (bucket != null) {
            TableKeyHelper.KeyBatch batch = TableKeyHelper.buildKeyMap(table, molecule);
            if (batch != null && batch.objectsByKey != null) {
                cachedCount += bucket.loadAll(batch.objectsByKey);
            }
        }
    }

    /**
     * Bucket objects stay in caches and are reused by later calls, while the index is rebuilt from
     * scratch.
     */
    public void clear() {
        keyIndex.clearAll();

        Collection<CacheTable<CacheKey, Object>> tables = caches.getAll();
        if (tables != null) {
            for (CacheTable<CacheKey, Object> bucket : tables) {
                if (bucket != null) {
                    bucket.clear();
                }
            }
        }

        cachedCount = 0;
    }

    /**
     * 清除过期的 以及 不常使用的 缓存数据
     */
    private void evictExpired() {
        // Each bucket drops entries stamped more than expireMillis ago or with fewer than 2 hits;
        // the kept counts the buckets return are not used here.
        Collection<CacheTable<CacheKey, Object>> tables = caches.getAll();
        if (tables != null) {
            for (CacheTable<CacheKey, Object> bucket : tables) {
                if (bucket != null)
                    bucket.evictExpired(expireMillis);
            }
        }
    }

}
