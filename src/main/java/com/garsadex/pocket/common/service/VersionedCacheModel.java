package com.garsadex.pocket.common.service;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A value kept in memory and in the local database together with the server's version of it.
 * Reads come from memory, filled from the database on first use. load answers from the local copy
 * once one was synced, else asks the server; fetch/sync always ask the server. The request
 * is sent by the subclass hook sendRequest, and the answer goes to handleResponse, whose default
 * the subclass defines.
 */
public abstract class VersionedCacheModel {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final String name;
    private Object value;
    private boolean loaded;
    /** The person whose value is in memory: another person's login reads his own from the database. */
    private long loadedFor;

    public VersionedCacheModel(String name) {
        this.name = name;
    }

    // ---- local value ----

    /** The value, from memory or else from the database. */
    public Object get() {
        synchronized (this) {
            long user = ApplicationUtils.getServerId();
            if (!loaded || loadedFor != user) {
                value = readFromDb();
                loaded = true;
                loadedFor = user;
            }
            return value;
        }
    }

    /** Keeps the value in memory and in the database with its server version. */
    public final void saveValue(Object data, Integer version) {
        synchronized (this) {
            value = data;
            loaded = true;
            loadedFor = ApplicationUtils.getServerId();
        }
        try {
            writeToDb(data, version);
            setSyncFlag(true);
        } catch (SQLException e) {
            logError("saveValue", "writeToDb failed", e);
            setSyncFlag(false);
        }
    }

    /** Whether the local data may be used. */
    public boolean isValid() {
        return true;
    }

    /** Whether a server version differs from the local one. */
    public abstract boolean needsRefresh(Integer serverVersion);

    protected abstract void setSyncFlag(boolean flag);

    /** Whether the value was synced with the server once. */
    protected abstract boolean isCached();

    protected abstract void writeToDb(Object data, Integer version) throws SQLException;

    protected abstract Object readFromDb();

    /** Delivers the local value to the callback. */
    protected abstract void deliverLocal(Callback callback);

    // ---- server ----

    /** The local value when it was synced once, else the server's. */
    public void load(final Callback callback, boolean async) {
        if (isCached() && isValid()) {
            deliverLocal(callback);
        } else {
            fetch(callback, async);
        }
    }

    /** Asks the server, on a worker when async, else on the calling thread. */
    public void fetch(final Callback callback, boolean async) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    sendRequest(new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            if (info.error) {
                                setSyncFlag(false);
                            }
                            handleResponse(info, callback);
                        }
                    });
                } catch (RuntimeException e) {
                    logError("fetch", "request failed", e);
                    CallbackUtils.errorCallback(callback, ErrorCodes.DEFAULT_ERROR);
                }
            }
        };
        if (async) {
            EXECUTOR.execute(task);
        } else {
            task.run();
        }
    }

    public void sync(Callback callback) {
        fetch(callback, true);
    }

    /** A server answer that came by another way (e.g. a batched sync). */
    public void handleCallbackInfo(CallbackInfo info) {
        handleResponse(info, null);
    }

    // Request hook.

    protected void sendRequest(Callback callback) {
        logInfo("sendRequest", "no request for " + name);
        CallbackUtils.errorCallback(callback, ErrorCodes.DEFAULT_ERROR);
    }

    // Response hook.

    /** Handling of a server answer; the subclass's default keeps the data and delivers it. */
    protected abstract <T> void handleResponse(CallbackInfo<T> info, Callback callback);

    // ---- log ----

    protected void logInfo(String method, String content) {
        AppLogger.info("[" + name + "." + method + "]" + content);
    }

    protected void logError(String method, String content, Exception e) {
        AppLogger.error("[" + name + "." + method + "]", content, e);
    }

    protected void logException(Exception e) {
        AppLogger.error("[" + name + "]", "exception", e);
    }
}
