package com.garsadex.pocket.logics.list.task;

import com.garsadex.pocket.logics.list.request.ListRequestParams;

/**
 * What a list request loads: a page for the parameters (run off the UI thread), or the result
 * standing for a failure.
 */
public interface ListOperation<I, R> {

    /** 1 a single-item action, 2 a paging action. */
    int getActionType();

    R fetch(ListRequestParams params);

    R fetchError(Throwable error);

    /** Whether the page comes from the server rather than the local store. */
    boolean isFromServer();
}
