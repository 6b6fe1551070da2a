package com.garsadex.moacache.store;

import android.support.annotation.NonNull;

import java.util.Collection;

/**
 * N names a table, and put2 stores the table under that name.
 */
public interface CacheStore<N, T extends CacheTable> {

    T get2(@NonNull N name);

    T put2(@NonNull N name, T value);

    Collection<T> getAll();
}
