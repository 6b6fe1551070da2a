/*
 * Renames each abstract hook of ServiceCacheModel to a new abstract method, making the overrides
 * final so subclasses implement only the new names. It also makes the protected read paths public
 * through getData and getDataAsync, and adds a save that skips the log line.
 */
package com.garsadex.pocket.common.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;

import java.sql.SQLException;

public abstract class ServiceCacheAdapter extends ServiceCacheModel {

    public ServiceCacheAdapter(String name) {
        super(name);
    }

    /**
     * 静默存储，不打印日志信息
     */
    public final void saveQuietly( Object key, Object data, Integer version) {
        // Same as save, including the shouldSave check and failure flagging, only without the info
        // log.
        innerSave(key, data, version, false);
    }
    
    /**
     * Loads from the database on the calling thread when the memory cache has no value for this
     * key.
     */
    public Object getData( Object data) {
        return super.innerGet(data);
    }
    
    public Object getDataAsync( Object data, ServiceCacheModel.DataLoadListener l){
        // Returns the cached value, or null at once on a miss; the listener later receives the
        // database value from a background thread.
        return super.innerGetAsync(data, l);
    }
    
    @Override
    public boolean shouldSave( Object data, Integer version) {
        // Left overridable so subclasses can veto saves; as shown it delegates to the base, which
        // returns true.
        return super.shouldSave(data, version);
    }

    @Override
    protected final Object loadFromDb( Object data) {
        return queryFromDb(data);
    }

    @Override
    protected final void saveToDb( Object key, Object data, Integer version) throws SQLException {
        saveToDbImpl(key, data, version);
    }

    @Override
    protected final void markFailed( Object data, boolean failed) {
        setFailedFlag(data, failed);
    }

    @Override
    protected final boolean hasFailedFlag( Object data) {
        return checkFailedFlag(data);
    }

    @Override
    protected final <T> void onSynced(Object data, CallbackInfo<T> info, Callback callback) {
        persistResult(data, info, callback);
    }

    @Override
    protected final void fetchFromServer(Object data, Callback callback) {
        requestFromServer(data, callback);
    }

    protected abstract void setFailedFlag( Object data, boolean failed);
    
    protected abstract boolean checkFailedFlag( Object data);
    
    protected abstract void saveToDbImpl( Object key, Object data, Integer version) throws SQLException;
    
    /**
     * Receives the forwarding callback built in sync; the caller's callback is reached only if
     * this method delivers to it.
     */
    protected abstract <T> void persistResult(Object data, CallbackInfo<T> info, Callback callback);

    protected abstract void requestFromServer(Object data, final Callback callback);

    protected abstract Object queryFromDb( Object data);
}
