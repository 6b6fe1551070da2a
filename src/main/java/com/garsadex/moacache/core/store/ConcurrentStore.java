/*
 * Wraps a ConcurrentHashMap from table key to CacheTable, created once in the constructor.
 */
package com.garsadex.moacache.core.store;

import android.support.annotation.NonNull;

import com.garsadex.moacache.store.CacheStore;
import com.garsadex.moacache.store.CacheTable;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentStore<N, T extends CacheTable> implements CacheStore<N, T> {

    private ConcurrentHashMap<N, T> map;

    public ConcurrentStore() {
        initMap();
    }

    private ConcurrentHashMap<N, T> getMap() {
        return map;
    }

    private void initMap() {
        map = new ConcurrentHashMap<>();
    }

    /**
     * Null keys are not allowed, as ConcurrentHashMap rejects them.
     */
    @Override
    public T get(@NonNull N k) {
        return getMap().get(k);
    }

    /**
     * Replaces any earlier table for the key and returns the table passed in, not the replaced
     * one.
     */
    @Override
    public T put(@NonNull N k, T v) {
        getMap().put(k, v);
        return v;
    }

    /**
     * Returns the map's live values view, so tables added later show up in it.
     */
    @Override
    public Collection<T> getAll() {
        return map == null || map == null ? null : map.values();
    }

}
