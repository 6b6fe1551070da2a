package com.garsadex.pocket.logics.list;

import android.content.Context;

import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;

/**
 * Common base for list logic classes.
 */
public abstract class BaseListLogic extends BaseLogic {
    public BaseListLogic(Context context, LogicListener listener) {
        super(context, listener);
    }

    /** Finishes setting up the logic (BaseLogic's configure; subclasses build on it). */
    public BaseLogic build() {
        return super.configure();
    }
}
