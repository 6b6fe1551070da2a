/*
 * Builds a sort handler whose preview never asks to show the list and whose handle asks to show it
 * only when it is hidden, so a SortExecutor shows a hidden list only after a load.
 */
package com.garsadex.pocket.logics.list.standards.handlers.sort.impl;

import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.standards.handlers.sort.SortHandler;
import com.garsadex.pocket.logics.list.standards.options.SingleFlagBuilder;

/**
 * The sort handler of a request type: a hidden list is shown again once data arrives.
 */
public class SortHandlerFactory {

    private SortHandlerFactory() {
    }

    public static <I> SortHandler<I> create(int type) {
        return new SortHandler<I>() {
            @Override
            public void handle(SingleFlagBuilder flag, ListController<I> list, int opType) {
                // True only for a hidden list, so a list already on screen is not shown again.
                flag.setVisible(list.isListHidden());
            }

            @Override
            public void preview(SingleFlagBuilder flag, ListController<I> list, int opType) {
                flag.setVisible(false);
            }
        };
    }
}
