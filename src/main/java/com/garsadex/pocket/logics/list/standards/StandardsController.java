package com.garsadex.pocket.logics.list.standards;

import android.content.Context;

import com.garsadex.pocket.logics.LogicListener;

/**
 * Keeps the main data (spec) of a detail screen and tells the screen when it changes. The index
 * is the data type the main data came from (1 local, 2 server), or 0 when the screen set it.
 */
public class StandardsController<S> extends StateHolder<S> {

    /** Hears about the main data. */
    public interface StateListener<S> {
        void onMainVoSelected(S vo, int index);

        /** Whether main data of this data type (1 local, 2 server) is kept. */
        boolean isSecondTab(int tab);

        /** The id of the main data the requests are for. */
        long getCustmseaSid();
    }

    private StateListener<S> stateListener;

    public StandardsController(Context context, LogicListener listener) {
        super(context, listener);
    }

    /** Sets the controller up; gives it back so calls can be chained. */
    public StandardsController<S> setup() {
        super.configure();
        return this;
    }

    public void setStateListener(StateListener<S> stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public boolean isSupportedType(int type) {
        return stateListener == null || stateListener.isSecondTab(type);
    }

    @Override
    public long getSid() {
        return stateListener != null ? stateListener.getCustmseaSid() : 0;
    }

    @Override
    protected void onMainVoChanged(S oldVo, S newVo, int type) {
        if (stateListener != null) {
            stateListener.onMainVoSelected(newVo, type);
        }
    }
}
