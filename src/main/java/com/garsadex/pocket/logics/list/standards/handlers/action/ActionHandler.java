package com.garsadex.pocket.logics.list.standards.handlers.action;

import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.standards.options.ListFlagsBuilder;

/**
 * Decides, for a request type, what the list does around a load: sort its items, refresh its empty
 * hint (header), keep the cached rows.
 */
public interface ActionHandler<I> {

    /** After a page was put into the list. */
    void handle(ListFlagsBuilder flags, ListController<I> list, int opType);

    /** Before the data arrives. */
    void preview(ListFlagsBuilder flags, ListController<I> list, int opType);

    /** After a single item changed. */
    void handleItem(ListFlagsBuilder flags, ListController<I> list);
}
