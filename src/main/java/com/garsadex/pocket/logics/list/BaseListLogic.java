package com.garsadex.pocket.logics.list;

import android.content.Context;

import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;

/**
 * Common base for list logic classes. It adds nothing to BaseLogic.
 */
public abstract class BaseListLogic extends BaseLogic {
    public BaseListLogic(Context context, LogicListener listener) {
        super(context, listener);
    }
}
