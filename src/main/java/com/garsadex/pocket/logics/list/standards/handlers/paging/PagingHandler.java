package com.garsadex.pocket.logics.list.standards.handlers.paging;

import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.standards.options.ListOptionsBuilder;

/**
 * Decides, for a request type, the paging state of the list: whether more pages can be pulled up
 * (visible), whether the retry hint stays (sticky), and the page size.
 */
public interface PagingHandler<I> {

    /** Before or without a load. */
    void handle(ListOptionsBuilder options, ListController<I> list, int opType);

    /** After a load; success false means a page was added, totalCount/error describe a failure. */
    void handleResult(ListOptionsBuilder options, ListController<I> list, boolean success, int totalCount,
            Throwable error, int opType);
}
