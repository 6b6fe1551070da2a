/*
 * Runs a paged list in which every request goes through one composite paging operation built in
 * preProcess. That operation asks the server loader first. For any request type but 3 it falls
 * back to the local loader when the server gave null or an unsuccessful result. A null local
 * result keeps the server's result. Loaders given in either order are sorted into the two slots by
 * assign.
 */
package com.garsadex.pocket.logics.list.standards.helper;

import android.content.Context;

import com.garsadex.pocket.common.ValueListener;
import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.request.ListRequestParams;
import com.garsadex.pocket.logics.list.standards.ListActionRouter;
import com.garsadex.pocket.logics.list.standards.ListStandards;
import com.garsadex.pocket.logics.list.standards.StandardListController;
import com.garsadex.pocket.logics.list.standards.page.NetListRenderer;
import com.garsadex.pocket.logics.list.task.ListBuilder;
import com.garsadex.pocket.logics.list.task.ListOperation;

/**
 * A paged list with a local and a server page loader, given in either order. A first-page request
 * asks the server and falls back to the local store when the server gives no usable page; a
 * next-page request (pull up) only asks the server. Pages are put into the list by
 * {@link NetListRenderer}.
 */
public class PagedListHelper<I, R extends ListResult<I>> extends StandardListController<I, R> {

    private ListStandards.ListStandardOperation<I, R> localAction;
    private ListStandards.ListStandardOperation<I, R> serverAction;

    public PagedListHelper(Context context, LogicListener listener, ListController<I> children,
            ValueListener userContext, ListStandards.ListStandardOperation<I, R> first,
            ListStandards.ListStandardOperation<I, R> second) {
        super(context, listener, children, userContext);
        assign(first);
        assign(second);
    }

    /**
     * Fills the slot matching the loader first, then any empty slot; a loader that finds both
     * slots taken replaces the local one. Example: two local loaders A then B make A the local
     * loader and B the server loader.
     */
    private void assign(ListStandards.ListStandardOperation<I, R> action) {
        if (action == null) {
            return;
        }
        if (action.isFromServer() && serverAction == null) {
            serverAction = action;
        } else if (!action.isFromServer() && localAction == null) {
            localAction = action;
        } else if (serverAction == null) {
            serverAction = action;
        } else {
            localAction = action;
        }
    }

    /** Drops the requests still waiting and stops the loading indicator. */
    public void cancelLoading() {
        clearTasks();
        children.setLoading(false);
        children.completePullDown();
        children.completePullUp();
    }

    @Override
    protected ListActionRouter<I, R> createDispatcher() {
        return new NetListRenderer<I, R>(context);
    }

    @Override
    protected ListBuilder<I, R> preProcess(ListBuilder<I, R> task) {
        // Type 3 is the next-page request and is the only type that skips the local fallback
        // below.
        final boolean nextPage = task.getType() == 3;
        return task.newBuilder().setPagingAction(new ListOperation<I, R>() {
            @Override
            public int getActionType() {
                // Always 2, the paging action type, whatever the request type.
                return 2;
            }

            @Override
            @SuppressWarnings("unchecked")
            public R fetch(ListRequestParams params) {
                // The loaders read count and anchor, the controllers fill pageSize and lastItem.
                params.count = params.pageSize;
                // Only empty values are filled, so a caller that set anchor or offset keeps them;
                // offset 0 counts as unset, so a first page with itemCount 0 stays at 0.
                if (params.anchor == null) {
                    params.anchor = params.lastItem;
                }
                if (params.offset == 0) {
                    params.offset = params.itemCount;
                }
                // With no server loader the result starts as null, which the fallback then
                // replaces with the local page on any request but type 3.
                R result = serverAction != null ? (R) serverAction.fetch(params) : null;
                if (!nextPage && localAction != null && (result == null || !result.isSuccess())) {
                    R local = (R) localAction.fetch(params);
                    // A null local result leaves the failed or null server result as the one
                    // returned.
                    if (local != null) {
                        result = local;
                    }
                }
                return result;
            }

            @Override
            @SuppressWarnings("unchecked")
            public R fetchError(Throwable error) {
                // Maps the failure through the server loader, or through the local one when there
                // is no server loader; null when neither is set.
                ListStandards.ListStandardOperation<I, R> action = serverAction != null ? serverAction : localAction;
                return action != null ? (R) action.fetchError(error) : null;
            }

            @Override
            public boolean isFromServer() {
                // Counts as a server load whenever a server loader exists, even when the page came
                // from the local fallback.
                return serverAction != null;
            }
        }).build();
    }
}
