package com.garsadex.pocket.logics.list.standards.handlers.paging;

import android.content.Context;

import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.standards.options.ListOptionsBuilder;

/**
 * Applies a {@link PagingHandler}'s options to the list: visible allows pulling up for more,
 * sticky shows the retry hint.
 */
public class PagingExecutor<I> {

    private final Context context;
    private final ListOptionsBuilder options;
    private final ListController<I> list;

    public PagingExecutor(Context context, ListOptionsBuilder options, ListController<I> list) {
        this.context = context;
        this.options = options;
        this.list = list;
    }

    public void execute() {
        list.setHasMoreData(options.getVisible());
        list.setErrorVisible(options.getSticky());
    }
}
