package com.garsadex.pocket.logics.list.standards;

import android.content.Context;

import com.garsadex.pocket.logics.LogicListener;

/**
 * The main data holder of a list screen that asks its screen which data types it keeps and which
 * main data id the requests are for.
 */
public class ListStateHolder<S> extends StateHolder<S> {

    /** What the screen tells the holder. */
    public interface StateCallback<S> {
        /** Whether main data of this data type (1 local, 2 server) is kept. */
        boolean isSupportedType(int type);

        /** The id of the main data the requests are for. */
        long getSid();
    }

    private StateCallback<S> stateCallback;

    public ListStateHolder(Context context, LogicListener listener) {
        super(context, listener);
    }

    /** Sets the holder up; gives the holder back so calls can be chained. */
    public ListStateHolder<S> init() {
        super.configure();
        return this;
    }

    public void setStateCallback(StateCallback<S> stateCallback) {
        this.stateCallback = stateCallback;
    }

    @Override
    public boolean isSupportedType(int type) {
        return stateCallback == null || stateCallback.isSupportedType(type);
    }

    @Override
    public long getSid() {
        return stateCallback != null ? stateCallback.getSid() : 0;
    }
}
