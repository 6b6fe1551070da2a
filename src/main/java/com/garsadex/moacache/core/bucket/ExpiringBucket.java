/*
 * Holds one table's cached values in a ConcurrentHashMap, wrapping each in a CacheData2 stamped
 * with the time it was stored. loadAll inserts or replaces, saveAll only changes existing keys,
 * queryValues reads a key list back and flags any miss, and evictExpired sweeps out old or rarely
 * hit entries.
 */
package com.garsadex.moacache.core.bucket;

import android.support.v4.util.SimpleArrayMap;

import com.garsadex.moacache.model.CacheData2;
import com.garsadex.moacache.model.CacheResult;
import com.garsadex.moacache.store.CacheTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExpiringBucket<K, V> implements CacheTable<K, V> {

    private ConcurrentHashMap<K, CacheData2<V>> entries;

    public ExpiringBucket() {
        this.entries = new ConcurrentHashMap<>();
    }

    /**
     * Returns how many keys were new, since put returns null only for an absent key: replacing 3
     * cached keys and adding 2 returns 2. The whole batch shares one timestamp.
     */
    @Override
    public int loadAll(SimpleArrayMap<K, V> contents) {
        int added = 0;
        if (contents != null && !contents.isEmpty()) {
            long time = System.currentTimeMillis();
            for (int i = 0; i < contents.size(); i++) {
                if (entries.put(contents.keyAt(i), new CacheData2<>(contents.valueAt(i), time)) == null)
                    added++;
            }
        }
        return added;
    }

    /**
     * Keys with no entry are skipped rather than inserted.
     */
    @Override
    public void saveAll(SimpleArrayMap<K, V> contents) {
        if (contents != null && !contents.isEmpty()) {
            long time = System.currentTimeMillis();
            for (int i = 0; i < contents.size(); i++) {
                CacheData2<V> cd = entries.get(contents.keyAt(i));
                if (cd != null) {
                    cd.update(contents.valueAt(i), time);
                }
            }
        }
    }

    @Override
    public void deleteKeys(Collection<K> keys) {
        if (keys != null) {
            for (K k : keys) {
                if (k != null)
                    entries.remove(k);
            }
        }
    }

    /**
     * A null key list gives an invalid result. Inside the list, null keys add null slots and keep
     * the result valid, while a non-null key with no entry adds nothing and marks it invalid, so
     * positions then stop matching the keys.
     */
    @Override
    public CacheResult<List<V>> queryValues(Collection<K> keys) {

        CacheResult<List<V>> result;

        if (keys == null) {

            result = new CacheResult<>(false);

        }
        else {

            result = new CacheResult<>();
            result.value = new ArrayList<>();

            long time = System.currentTimeMillis();
            for (K key : keys) {
                if (key != null) {
                    CacheData2<V> cd = entries.get(key);
                    if (cd != null)
                        result.value.add(cd.get(time));
                    else
                        result.valid = false;
                }
                else {
                    result.value.add(null);
                }
            }

        }

        return result;
    }

    @Override
    public void clear() {
        entries.clear();
    }

    /**
     * Keeps an entry only if it holds data, was stamped within timeout milliseconds and has a hit
     * of at least 2; ConcurrentHashMap allows iterator removal during the walk. Example: timeout
     * 36000000 at time T removes entries stamped before T minus 36000000. Returns how many were
     * kept.
     */
    @Override
    public int evictExpired(long timeout) {
        Iterator<Map.Entry<K, CacheData2<V>>> iterator = entries.entrySet().iterator();
        int count = 0;
        long minTime = System.currentTimeMillis() - timeout;
        while (iterator.hasNext()) {
            Map.Entry<K, CacheData2<V>> entry = iterator.next();
            CacheData2<V> data = entry.getValue();

            // 移除过期或者不经常使用的数据
            if (data == null || data.data == null
                    || data.time < minTime
                    || data.hit < 2
                    ) {
                iterator.remove();
            }
            else {
                count++;
            }

        }

        return count;

    }

}
