package com.garsadex.pocket.logics.list.task;

import com.garsadex.pocket.common.callback.GenericResult;
import com.garsadex.pocket.common.interfaces.Enabled;
import com.garsadex.pocket.common.interfaces.ResultHolder;
import com.garsadex.pocket.logics.list.request.SpecRequestParams;

/**
 * What a spec request loads: the main data with its list (run off the UI thread), or the result
 * standing for a failure. A local operation reads the store; a remote one asks the server and
 * finds the local result, when there is one, in params.localResult.
 */
public interface SpecOperation<S extends Enabled, I, R extends GenericResult<S, I>> {

    /** 1 a single-item action, 2 a paging action. */
    int getActionType();

    ResultHolder<S, I> buildResult(SpecRequestParams<S, I, R> params);

    /** The result for a failed load; null stands for "no result". */
    ResultHolder<S, I> buildErrorResult(Throwable error);

    /** Whether the data comes from the server rather than the local store. */
    boolean isRemote();
}
