package com.garsadex.pocket.logics.list.standards.controller;

import android.content.Context;

import com.garsadex.pocket.common.ValueListener;
import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.list.callback.ListActionListener;
import com.garsadex.pocket.logics.list.standards.ListActionRouter;
import com.garsadex.pocket.logics.list.standards.StandardListController;
import com.garsadex.pocket.logics.list.standards.page.NetListRenderer;
import com.garsadex.pocket.logics.list.task.ListBuilder;

/**
 * A list controller with two loaders, given in either order: the paging loader (action type 2)
 * serves pull-down, pull-up and refresh; the single loader (action type 1) serves loadMore and
 * reloadAll. Pages are put into the list by {@link NetListRenderer}.
 *
 * With an item operation listener set, the listener is asked before every request whether the
 * single loader should serve it instead (position = items in the list, opType = request type);
 * true picks the single loader.
 */
public class ListController<I, R extends ListResult<I>> extends StandardListController<I, R> {

    private StandardOperation<I, R> singleAction;
    private StandardOperation<I, R> pagingAction;

    public ListController(Context context, LogicListener listener,
            com.garsadex.pocket.logics.list.ListController<I> children, ValueListener operatorContext,
            StandardOperation<I, R> first, StandardOperation<I, R> second) {
        super(context, listener, children, operatorContext);
        assign(first);
        assign(second);
    }

    private void assign(StandardOperation<I, R> action) {
        if (action == null) {
            return;
        }
        if (action.getActionType() == 2 && pagingAction == null) {
            pagingAction = action;
        } else if (singleAction == null) {
            singleAction = action;
        } else {
            pagingAction = action;
        }
    }

    @Override
    protected ListActionRouter<I, R> createDispatcher() {
        return new NetListRenderer<I, R>(context);
    }

    @Override
    protected ListBuilder<I, R> preProcess(ListBuilder<I, R> task) {
        int type = task.getType();
        boolean paging = type == 2 || type == 3 || type == 7;
        StandardOperation<I, R> action = paging ? pagingAction : singleAction;
        if (itemOperationListener != null && singleAction != null
                && itemOperationListener.onItemOperation(singleAction, children.getCount(), type)) {
            action = singleAction;
        }
        if (action == null) {
            // A controller with one loader uses it for every request.
            action = paging ? singleAction : pagingAction;
        }
        return task.newBuilder().setPagingAction(action).build();
    }
}
