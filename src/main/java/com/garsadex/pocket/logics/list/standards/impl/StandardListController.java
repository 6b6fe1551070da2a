package com.garsadex.pocket.logics.list.standards.impl;

import android.content.Context;

import com.garsadex.pocket.common.ValueListener;
import com.garsadex.pocket.common.callback.GenericResult;
import com.garsadex.pocket.common.interfaces.Enabled;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.standards.AppRouter;
import com.garsadex.pocket.logics.list.standards.SpecListController;
import com.garsadex.pocket.logics.list.standards.StateHolder;
import com.garsadex.pocket.logics.list.task.SpecOperation;
import com.garsadex.pocket.logics.list.task.SpecTask;

/**
 * A spec list controller with a local and a server loader, given in either order. Every request
 * runs the local loader first and then the server one, which finds the local result in
 * params.localResult. Pull-up requests (type 3) only run the server loader.
 *
 * With an item filter set, each loader is offered to it first (position = items in the list,
 * opType = 1 local or 2 server); a false answer leaves that loader out of the request.
 */
public class StandardListController<S extends Enabled, I, R extends GenericResult<S, I>>
        extends SpecListController<S, I, R> {

    private SpecOperation<S, I, R> localAction;
    private SpecOperation<S, I, R> remoteAction;

    public StandardListController(Context context, LogicListener listener, ListController<I> children,
            StateHolder<S> stateHolder, ValueListener userContext, SpecOperation<S, I, R> first,
            SpecOperation<S, I, R> second) {
        super(context, listener, children, stateHolder, userContext);
        assign(first);
        assign(second);
    }

    private void assign(SpecOperation<S, I, R> action) {
        if (action == null) {
            return;
        }
        if (action.isRemote() && remoteAction == null) {
            remoteAction = action;
        } else if (!action.isRemote() && localAction == null) {
            localAction = action;
        } else if (remoteAction == null) {
            remoteAction = action;
        } else {
            localAction = action;
        }
    }

    @Override
    protected AppRouter<S, I, R> createTaskFactory() {
        return new AppRouter<S, I, R>(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected SpecTask<S, I, R> preProcess(SpecTask<S, I, R> task) {
        SpecTask<S, I, R>.Builder builder = task.newBuilder();
        if (task.getType() != 3 && allowed(localAction, 1)) {
            builder.addOperation(localAction);
        }
        if (allowed(remoteAction, 2)) {
            builder.addOperation(remoteAction);
        }
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private boolean allowed(SpecOperation<S, I, R> action, int dataType) {
        if (action == null) {
            return false;
        }
        if (itemFilter == null) {
            return true;
        }
        SpecStandardOperation<S, I, R> op = action instanceof SpecStandardOperation
                ? (SpecStandardOperation<S, I, R>) action : null;
        return op == null || itemFilter.onItemOperation(op, children.getCount(), dataType);
    }
}
