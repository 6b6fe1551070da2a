package com.garsadex.pocket.logics.list.standards.handlers.paging.impl;

import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.standards.handlers.paging.PagingHandler;
import com.garsadex.pocket.logics.list.standards.options.ListOptionsBuilder;

/**
 * The paging handler of a request type: after a page was added more can be pulled while the last
 * page was full; a failed load shows the retry hint when the list is empty.
 */
public class PagingHandlerFactory {

    private PagingHandlerFactory() {
    }

    public static <I> PagingHandler<I> create(int type) {
        return new PagingHandler<I>() {
            private int lastCount;

            @Override
            public void handle(ListOptionsBuilder options, ListController<I> list, int opType) {
                lastCount = list.getCount();
                options.setVisible(true).setSticky(false);
            }

            @Override
            public void handleResult(ListOptionsBuilder options, ListController<I> list, boolean success,
                    int totalCount, Throwable error, int opType) {
                if (success) {
                    options.setVisible(true).setSticky(list.isEmpty());
                } else {
                    boolean grew = list.getCount() > lastCount;
                    lastCount = list.getCount();
                    options.setVisible(grew).setSticky(false);
                }
            }
        };
    }
}
