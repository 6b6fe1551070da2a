package com.garsadex.pocket.logics.list.standards.handlers.action.impl;

import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.standards.handlers.action.ActionHandler;
import com.garsadex.pocket.logics.list.standards.options.ListFlagsBuilder;

/**
 * The action handler of a request type: after every load the rows are sorted and the empty hint
 * updated; a load that replaces the list (types 1, 2, 4, 7) keeps the cached rows drawn until
 * the data arrives.
 */
public class ActionHandlerFactory {

    private ActionHandlerFactory() {
    }

    public static <I> ActionHandler<I> create(final int type) {
        return new ActionHandler<I>() {
            @Override
            public void handle(ListFlagsBuilder flags, ListController<I> list, int opType) {
                flags.setSort(true).setHeader(true);
            }

            @Override
            public void preview(ListFlagsBuilder flags, ListController<I> list, int opType) {
                flags.setCache(type != 3);
            }

            @Override
            public void handleItem(ListFlagsBuilder flags, ListController<I> list) {
                flags.setSort(true).setHeader(true);
            }
        };
    }
}
