/*
 * Abstract list logic that keeps the ListController given at construction so subclasses can drive
 * its items.
 */
package com.garsadex.pocket.logics.list;

import android.content.Context;

import com.garsadex.pocket.logics.LogicListener;

public abstract class BaseListController<I> extends BaseListLogic {
    protected ListController<I> children;

    public BaseListController(Context context, LogicListener listener, ListController<I> list) {
        super(context, listener);
        this.children = list;
    }
}
