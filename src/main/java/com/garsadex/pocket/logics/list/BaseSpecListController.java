package com.garsadex.pocket.logics.list;

import android.content.Context;

import com.garsadex.pocket.logics.LogicListener;

/**
 * Like BaseListController, with an extra type parameter S that this class itself does not use.
 */
public abstract class BaseSpecListController<S, I> extends BaseListLogic {
    protected ListController<I> children;

    public BaseSpecListController(Context context, LogicListener listener, ListController<I> list) {
        super(context, listener);
        this.children = list;
    }
}
