package com.garsadex.pocket.logics.list.standards;

import android.content.Context;

import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;

/**
 * Keeps the main data (spec) of a list screen: the data shown above the list and the data type it
 * came from (1 local, 2 server). Spec requests hand their main data here.
 */
public class StateHolder<S> extends BaseLogic {

    private S mainVo;
    private int mainType;

    public StateHolder(Context context, LogicListener listener) {
        super(context, listener);
    }

    /** Whether main data of this data type (1 local, 2 server) is kept; all types by default. */
    public boolean isSupportedType(int type) {
        return true;
    }

    /** The id of the main data the requests are for; 0 when there is none. */
    public long getSid() {
        return 0;
    }

    /** The main data, null before any. */
    public S getData() {
        return mainVo;
    }

    /** The data type the main data came from, 0 before any. */
    public int getMainType() {
        return mainType;
    }

    /** Keeps the main data that came with a data type; a type that is not supported is ignored. */
    public void setMainVo(S vo, int type) {
        if (type != 0 && !isSupportedType(type)) {
            return;
        }
        S old = mainVo;
        mainVo = vo;
        mainType = type;
        onMainVoChanged(old, vo, type);
    }

    /** Called after the main data changed. */
    protected void onMainVoChanged(S oldVo, S newVo, int type) {
    }
}
