/*
 * Acts on the one flag that a sort handler's handle or preview set: when it is true the list is
 * shown, otherwise the list is left as it is.
 */
package com.garsadex.pocket.logics.list.standards.handlers.sort;

import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.standards.options.SingleFlagBuilder;

/**
 * Shows or hides the list as a {@link SortHandler} decided.
 */
public class SortExecutor<I> {

    private final SingleFlagBuilder flag;
    private final ListController<I> list;

    public SortExecutor(SingleFlagBuilder flag, ListController<I> list) {
        this.flag = flag;
        this.list = list;
    }

    public void execute() {
        if (flag.getVisible()) {
            list.showList();
        }
    }
}
