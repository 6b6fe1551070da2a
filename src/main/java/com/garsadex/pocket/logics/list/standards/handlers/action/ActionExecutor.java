package com.garsadex.pocket.logics.list.standards.handlers.action;

import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.standards.options.ListFlagsBuilder;

/**
 * Applies an {@link ActionHandler}'s flags to the list: sort re-sorts the rows, cache redraws
 * them, header updates the empty hint.
 */
public class ActionExecutor<I> {

    private final ListFlagsBuilder flags;
    private final ListController<I> list;

    public ActionExecutor(ListFlagsBuilder flags, ListController<I> list) {
        this.flags = flags;
        this.list = list;
    }

    public void execute() {
        if (flags.getSort()) {
            list.refreshAdapter();
        } else if (flags.getCache()) {
            list.notifyDataChanged();
        }
        if (flags.getHeader()) {
            list.refreshEmptyState();
        }
    }
}
