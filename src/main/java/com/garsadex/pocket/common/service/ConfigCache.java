/*
 * Holds one configuration value, or one list of values, through the versioned cache base, and
 * keeps a sync flag in the application's key-value store under cacheKey. Subclasses supply storage
 * and getVersion. Server answers enter through callbackResult or handleResponse, which compare the
 * server version with the local one. When they differ the answer is saved and delivered; when they
 * match the stored data is delivered instead. isList fixes for the object's lifetime which
 * accessor works and which branch each method takes.
 */
package com.garsadex.pocket.common.service;

import com.google.gson.Gson;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.squareup.wire.Message;

import java.util.Arrays;
import java.util.List;

public abstract class ConfigCache<T> extends VersionedCacheModel {
    protected String cacheKey;
    protected boolean isList;
    protected Class<T> elementClass;
    /**
     * Only the five-argument constructor sets this, and parseJson depends on it.
     */
    protected Class<T[]> arrayClass;

    public ConfigCache(String name, String cacheKey, Class<T> elementClass, Class<T[]> arrayClass, boolean isList) {
        this(name, cacheKey, elementClass, isList);
        this.arrayClass = arrayClass;
    }

    public ConfigCache(String name, String cacheKey, Class<T> elementClass, boolean isList) {
        super(name);
        this.cacheKey = cacheKey;
        this.elementClass = elementClass;
        this.isList = isList;
    }

    /**
     * Local version that needsRefresh and isNewVersion compare against; the subclasses here return
     * -1 when no row is stored.
     */
    public abstract int getVersion();

    public abstract Message buildMessage();

    @Override
    public final T get() {
        // Rejects list-mode caches so that the unchecked cast below only ever sees a single value.
        if (isList) {
            throw new IllegalArgumentException("can not call get(), because isList == true");
        }
        return (T) super.get();
    }

    public final List<T> getList() {
        if (!isList) {
            throw new IllegalArgumentException("can not call getList(), because isList == false");
        }
        return (List<T>) super.get();
    }

    protected final void callbackError(final Callback callback, int errorCode) {
        CallbackUtils.errorCallback(callback, errorCode);
    }

    /**
     * In non-list mode a null version is saved as -1. In both modes a version equal to the local
     * one keeps the stored data and delivers that in place of the argument.
     */
    protected final void callbackResult(Callback callback, T value, List<T> valueList, Integer version) {
        if (!isList) {
            if (needsRefresh(version)) {
                saveValue(value, version != null ? version : -1);
            } else {
                value = get();
            }
            CallbackUtils.successCallback(callback, value);
        } else {
            if (version == null) {
                version = -1;
            }
            if (needsRefresh(version)) {
                saveValue(valueList, version);
            } else {
                valueList = getList();
            }
            CallbackUtils.successCallback(callback, valueList);
        }
    }

    @Override
    public final boolean needsRefresh(Integer serverVersion) {
        // A missing or negative server version always forces a refresh. Otherwise any difference
        // from getVersion does, older or newer: server 3 against local 5 returns true here, while
        // isNewVersion(3) returns false.
        if (serverVersion == null || serverVersion < 0) {
            return true;
        }
        int localVersion = getVersion();
        if (serverVersion == localVersion) {
            return false;
        }
        return true;
    }

    /** True when the server version is newer than the stored one. */
    public final boolean isNewVersion(Integer serverVersion) {
        return serverVersion != null && serverVersion > getVersion();
    }

    protected List<T> parseJson(String json) {
        // Gson fills a T[], and Arrays.asList wraps it as a fixed-size list backed by that array.
        return Arrays.asList(new Gson().fromJson(json, arrayClass));
    }

    @Override
    protected final void setSyncFlag(boolean flag) {
        // The flag sits in the shared key-value store, so every cache built with the same cacheKey
        // reads and writes the same flag.
        MoaApplication.getInstance2().getKvStore().putBoolean(cacheKey, flag);
    }

    @Override
    protected final boolean isCached() {
        return MoaApplication.getInstance2().getKvStore().getBoolean(cacheKey);
    }

    @Override
    protected final void deliverLocal(Callback callback) {
        if (isList) {
            CallbackUtils.successCallback(callback, getList());
        } else {
            CallbackUtils.successCallback(callback, get());
        }
    }

    /** A server answer without a version: the data is kept (version -1) and delivered. */
    @Override
    protected <R> void handleResponse(Callback.CallbackInfo<R> info, Callback callback) {
        if (info.error) {
            callbackError(callback, info.errorCode);
        } else if (isList) {
            // Passing -1 takes the negative-version branch of needsRefresh, which is what makes
            // the save unconditional.
            callbackResult(callback, null, (List<T>) info.dataList, -1);
        } else {
            callbackResult(callback, (T) info.data, null, -1);
        }
    }

    /** Drops the local value; the next load asks the server. */
    public final void clearLocal() {
        saveValue(null, -1);
        // With the flag cleared, isCached returns false for this cacheKey.
        setSyncFlag(false);
    }
}
