package com.garsadex.pocket.logics.list.standards.handlers.sort;

import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.standards.options.SingleFlagBuilder;

/**
 * Decides, for a request type, whether the list is shown (visible) before and after a load.
 */
public interface SortHandler<I> {

    void handle(SingleFlagBuilder flag, ListController<I> list, int opType);

    void preview(SingleFlagBuilder flag, ListController<I> list, int opType);
}
