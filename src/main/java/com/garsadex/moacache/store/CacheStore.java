package com.garsadex.moacache.store;

import android.support.annotation.NonNull;

import java.util.Collection;

/**
 * N names a table, and put stores the table under that name.
 */
public interface CacheStore<N, T extends CacheTable> {

    T get(@NonNull N name);

    T put(@NonNull N name, T value);

    Collection<T> getAll();
}
