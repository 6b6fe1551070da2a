/*
 * Keeps data for arbitrary keys in a memory cache in front of a database store, and refreshes it
 * from a server through subclass hooks. Reads check memory first, then fall back to loadFromDb
 * either inline or on a background executor, and cache the result. Every read also hands
 * expiryClock a check that runs sync for keys flagged as failed. sync calls fetchFromServer, sets
 * or clears the failed flag from the answer's error, then passes the answer to onSynced. Saves
 * write memory first and then the database, flagging the key as failed when the write throws.
 */
package com.garsadex.pocket.common.service;

import com.garsadex.pocket.cache.MemoryCache;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.IntervalExecutor;
import com.garsadex.pocket.utils.ObjectMap;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Callable;

public abstract class ServiceCacheModel {
    private String name;
    /**
     * Values are stored under a random UUID string per key, not under the key itself; getKey
     * supplies the mapping.
     */
    private MemoryCache cache;
    /**
     * Built with 5 * 60 * 1000 = 300000 ms, and given the failed-flag check on every read.
     */
    private IntervalExecutor expiryClock;
    /**
     * One listener per key for innerGetAsync; LoadTask reads it after loading and leaves it
     * registered.
     */
    private ObjectMap<Object, DataLoadListener> loadListeners = new ObjectMap<Object, DataLoadListener>();
    /**
     * Entries are only ever added, so a key keeps the same cache slot for the lifetime of this
     * object.
     */
    private HashMap<Object, String> uuidKeys;

    public interface DataLoadListener {
        public void onLoaded(Object key, Object value);
    }

    private class LoadTask implements Runnable {

        private Object key;
        private String cacheKey;

        public LoadTask(Object key, String cacheKey) {
            this.key = key;
            this.cacheKey = cacheKey;
        }

        @Override
        public void run() {
            // This runs on the background executor, so loadFromDb implementations must work off
            // the caller's thread.
            Object data = loadFromDb(key);
            logInfo("innerGet", "使用DB数据，并保存到缓存中, data=" + data);
            // The value is cached before the listener runs, so a read made inside onLoaded already
            // sees it.
            cache.put(cacheKey, data);
            DataLoadListener loadListener = loadListeners.get(key);
            if (loadListener != null) {
                loadListener.onLoaded(key, data);
            }
        }
    }

    public ServiceCacheModel(String name) {
        this.name = name;
        expiryClock = new IntervalExecutor(5 * 60 * 1000L);
        cache = new MemoryCache();
        uuidKeys = new HashMap<Object, String>();
    }

    protected final void logInfo(String method, String content) {
        AppLogger.info("[" + name + ".ServiceCacheModel." + method + "]" + content);
    }

    protected final void logError(String method, String content, Exception e) {
        AppLogger.error("[" + name + ".ServiceCacheModel." + method + "]" + content, e);
    }

    /**
     * 检测客户端的数据是否有效
     */
    public boolean isValid() {
        return true;
    }

    public final void sync(Object key, final Callback callback) {
        // The two-argument form defaults to the background path.
        sync(key, callback, true);
    }

    public final void sync(final Callback callback) {
        // A null key is allowed, and getKey maps it to its own cache slot like any other key.
        sync(null, callback, true);
    }

    public final void sync(final Callback callback, boolean async) {
        sync(null, callback, async);
    }

    public final void sync(final Object key, final Callback callback, boolean async) {
        logInfo("sync", "调用接口");
        if (async) {
            // fetchFromServer runs on a new background worker, so the caller returns before any
            // answer arrives.
            new com.garsadex.pocket.utils.thread.task.BackgroundWorker() {

                @Override
                public void doWork() {
                    fetchFromServer(key, new Callback() {

                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            logInfo("sync", "info=" + info);
                            if (info.error) {
                                logInfo("sync", "保存失败标记");
                                // The flag is updated before onSynced stores the answer, so a read
                                // made in between already sees the failure state.
                                markFailed(key, true);
                            } else {
                                markFailed(key, false);
                            }
                            onSynced(key, info, new Callback() {

                                @Override
                                public <T> void deliver(CallbackInfo<T> info) {
                                    // A null caller callback is allowed; the answer is then only
                                    // stored by onSynced.
                                    if (callback != null) {
                                        callback.deliver(info);
                                    }
                                }
                            });
                        }
                    });
                }
            }.start();
        } else {
            // Same sequence on the calling thread; whether it completes before sync returns
            // depends on fetchFromServer.
            fetchFromServer(key, new Callback() {

                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (info.error) {
                        logInfo("sync", "保存失败标记");
                        markFailed(key, true);
                    } else {
                        markFailed(key, false);
                    }
                    onSynced(key, info, new Callback() {

                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            if (callback != null) {
                                callback.deliver(info);
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Applies a server answer obtained outside sync, always under the null key, with a callback
     * that only logs.
     */
    public final void handleResult(CallbackInfo info) {
        if (info.error) {
            logInfo("handleRequestAgent", "保存失败标记");
            markFailed(null, true);
        } else {
            markFailed(null, false);
        }
        onSynced(null, info, new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                logInfo("handleRequestAgent", "info=" + info);
            }
        });
    }

    /**
     * 数据是否需要保存
     */
    public boolean shouldSave(Object key, Integer version) {
        return true;
    }

    protected final void save(Object key, Object data, Integer version) {
        innerSave(key, data, version, true);
    }

    /**
     * Memory is updated before the database. If the database write fails, the new value stays
     * readable from memory, and the key is flagged so a later read re-syncs it.
     */
    protected final void innerSave(Object key, Object data, Integer version, boolean hasLogger) {
        if (hasLogger) {
            logInfo("innerSave", "调用接口，data=" + data + ", version=" + version);
        }
        if (shouldSave(key, version)) {
            String cacheKey = getKey(key);
            cache.put(cacheKey, data);
            try {
                saveToDb(key, data, version);
                markFailed(key, false);
            } catch (SQLException e) {
                logError("innerSave", "saveToDB失败", e);
                markFailed(key, true);
            }
        }
    }

    protected final void invalidate(final Object key) {
        // Stores null with version -1 through the normal save path; the next innerGet treats the
        // null as a miss and reloads from the database.
        save(key, null, -1);
    }

    protected final Object innerGet(final Object data) {
        // Each read submits the failed-flag check, and any resulting sync(data, null) runs in the
        // background with no caller callback.
        expiryClock.execute(new Callable() {

            @Override
            public Object call() throws Exception {
                if (hasFailedFlag(data)) {
                    logInfo("innerGet", "进行失败标志流程，执行sync()");
                    sync(data, null);
                }
                return null;
            }
        }, null);
        String cacheKey = getKey(data);
        Object value = cache.get(cacheKey);
        // A null loaded value is cached too, but null counts as a miss, so such a key goes back to
        // the database on every read.
        if (value == null) {
            value = loadFromDb(data);
            logInfo("innerGet", "使用DB数据，并保存到缓存中, data=" + value);
            cache.put(cacheKey, value);
        }
        return value;
    }

    protected final Object innerGetAsync(final Object key, final DataLoadListener loadListener) {
        expiryClock.execute(new Callable() {

            @Override
            public Object call() throws Exception {
                if (hasFailedFlag(key)) {
                    logInfo("innerGet", "进行失败标志流程，执行sync()");
                    sync(key, null);
                }
                return null;
            }
        }, null);
        String cacheKey = getKey(key);
        Object value = cache.get(cacheKey);
        if (value == null) {
            // A second call for the same key before the load finishes queues another LoadTask.
            synchronized (loadListeners) {
                loadListeners.put(key, loadListener);
            }
            BackgroundTask.DEFAULT_EXECUTOR.execute(new LoadTask(key, cacheKey));
        }
        // Null here means either that a load was just queued and will reach the listener, or that
        // the cache holds null.
        return value;
    }

    /**
     * Synchronized: uuidKeys is a plain HashMap and may be reached from more than one thread
     * through the get and save paths.
     */
    private synchronized String getKey(Object key) {
        String cacheKey = null;
        if (uuidKeys.containsKey(key)) {
            cacheKey = uuidKeys.get(key);
        } else {
            cacheKey = UUID.randomUUID().toString();
            uuidKeys.put(key, cacheKey);
        }
        return cacheKey;
    }

    /**
     * 在获取完成数据之后, 进行相关的存储操作
     */
    protected abstract <T> void onSynced(Object key, CallbackInfo<T> info, Callback callback);

    /**
     * 标记该数据是否为同步失败的数据
     */
    protected abstract void markFailed(Object key, boolean failed);

    /**
     * 向服务器去拉取数据
     */
    protected abstract void fetchFromServer(Object key, final Callback callback);

    /**
     * 将业务层的数据存储到数据库中
     *
     * @throws SQLException
     */
    protected abstract void saveToDb(Object key, Object data, Integer version) throws SQLException;

    /**
     * 判断使用该数据的时候, 需不需要去同步数据
     */
    protected abstract boolean hasFailedFlag(Object data);

    /**
     * 在缓存中获取不到数据的情况下, 需要重新从数据中
     * 去获取数据
     */
    protected abstract Object loadFromDb(Object data);
}
