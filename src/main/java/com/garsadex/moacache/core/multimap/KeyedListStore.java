/*
 * Maps each table to a ConcurrentHashMap from a string key to the list of keys stored under it, so
 * a group of cached keys can be found, released or checked for sharing by name. The outer
 * SimpleArrayMap is created lazily and changed only under a lock on the class object, which every
 * instance shares, while reads of it take no lock. findKeys takes a key's list out, filterKeys
 * drops from a list any key another name still holds, and removeKeys strips keys from every stored
 * list.
 */
package com.garsadex.moacache.core.multimap;

import android.support.v4.util.SimpleArrayMap;

import com.garsadex.moacache.store.KeyIndex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 构建链式缓存 ,供增量查询使用
 */
public class KeyedListStore<N, K> implements KeyIndex<N, K> {

    private SimpleArrayMap<N, ConcurrentHashMap<String, List<K>>> bucketMap = null;

    /**
     * A null table yields null. The check repeated inside the lock keeps two callers from each
     * putting a fresh map for one table; every method here passes create true, so even a lookup
     * leaves an empty map behind.
     */
    private ConcurrentHashMap<String, List<K>> getBucket(N table, boolean create) {
        if (table == null) {
            return null;
        }

        if (bucketMap == null) {
            synchronized (KeyedListStore.class) {
                if (bucketMap == null) {
                    bucketMap = new SimpleArrayMap<>();
                }
            }
        }

        ConcurrentHashMap<String, List<K>> bucket = bucketMap.get(table);
        if (create && bucket == null) {
            synchronized (KeyedListStore.class) {
                bucket = bucketMap.get(table);
                if (bucket == null) {
                    bucket = new ConcurrentHashMap<>();
                    bucketMap.put(table, bucket);
                }
            }
        }

        return bucket;
    }

    /**
     * Stores the caller's list itself, replacing any earlier list for key; keys must be non-null
     * because ConcurrentHashMap rejects null values, and removeKeys later edits this list in
     * place.
     */
    @Override
    public void saveKeys(N cacheTable, String key, List<K> keys) {
        if (key != null) {
            ConcurrentHashMap<String, List<K>> bucket = getBucket(cacheTable, true);
            if (bucket != null) {
                bucket.put(key, keys);
            }
        }
    }

    /**
     * Returns and removes the key's list in one step, so a second call for the same key returns
     * null.
     */
    @Override
    public List<K> findKeys(N cacheTable, String key) {
        List<K> keyA = null;

        if (key != null) {
            ConcurrentHashMap<String, List<K>> bucket = getBucket(cacheTable, true);
            if (bucket != null) {
                keyA = bucket.get(key);
                bucket.remove(key);
            }
        }

        return keyA;
    }

    /**
     * Removes each matching element from every stored list through that list's own iterator, so
     * the lists must support Iterator.remove; a list left empty stays mapped to its key.
     */
    @Override
    public void removeKeys(N table, Collection<K> keys) {

        if (keys != null && !keys.isEmpty()) {

            ConcurrentHashMap<String, List<K>> bucket = getBucket(table, true);
            if (bucket != null) {

                Iterator<Map.Entry<String, List<K>>> iterator = bucket.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<K>> entry = iterator.next();
                    List<K> keyA = entry.getValue();

                    if (keyA != null && !keyA.isEmpty()) {

                        for (Iterator<K> trivet = keyA.iterator(); trivet.hasNext(); ) {
                            K mole = trivet.next();
                            if (keys.contains(mole)) {
                                trivet.remove();
                            }
                        }

                    }

                }

            }
        }

    }

    /**
     * Edits and returns the caller's list itself, removing each key found in any list still stored
     * for the table. Example: input [k1, k2] while another key holds [k2] returns [k1]; null or
     * empty input returns null.
     */
    @Override
    public List<K> filterKeys(N table, List<K> keys) {
        List<K> left = null;

        if (keys != null && !keys.isEmpty()) {

            left = keys;

            ConcurrentHashMap<String, List<K>> bucket = getBucket(table, true);
            if (bucket != null) {

                Iterator<Map.Entry<String, List<K>>> iterator = bucket.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<K>> entry = iterator.next();
                    List<K> ignoreKeys = entry.getValue();

                    if (ignoreKeys != null && !ignoreKeys.isEmpty()) {

                        for (K k : ignoreKeys) {
                            if (left.contains(k)) {
                                left.remove(k);
                            }
                        }

                    }

                }

            }
        }

        return left;
    }

    /**
     * Same lookup as findKeys but the list stays stored.
     */
    @Override
    public List<K> listKeys(N cacheTable, String key) {
        List<K> keyA = null;

        if (key != null) {
            ConcurrentHashMap<String, List<K>> bucket = getBucket(cacheTable, true);
            if (bucket != null) {
                keyA = bucket.get(key);
            }
        }

        return keyA;
    }

    /**
     * Empties each table map and then drops the outer map so the next getBucket builds a fresh
     * one; maps already fetched by other callers are left empty rather than stale.
     */
    @Override
    public void clearAll() {
        if (bucketMap != null) {
            synchronized (KeyedListStore.class) {
                for (int i = 0; i < bucketMap.size(); i++) {
                    bucketMap.valueAt(i).clear();
                }
                bucketMap.clear();
                bucketMap = null;
            }
        }

    }

}
