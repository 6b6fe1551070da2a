package com.garsadex.pocket.logics.list.standards;

import com.garsadex.pocket.common.interfaces.ListLoadResult;
import com.garsadex.pocket.logics.list.request.ListRequestParams;

/**
 * The page loaders of a list run by a {@link helper.PagedListHelper}: a local loader reads the
 * store, a server loader asks the server.
 */
public final class ListStandards {

    private ListStandards() {
    }

    /** Loads one page (off the UI thread). */
    public interface ListStandardOperation<I, R> {
        ListLoadResult fetch(ListRequestParams<I, R> params);

        /** The result for a failed load; null stands for "no result". */
        ListLoadResult fetchError(Throwable fault);

        boolean isFromServer();
    }

    /** A page loader that reads the local store. */
    public static abstract class ListLocalAction<I, R> implements ListStandardOperation<I, R> {
        @Override
        public boolean isFromServer() {
            return false;
        }
    }

    /** A page loader that asks the server. */
    public static abstract class ListServerAction<I, R> implements ListStandardOperation<I, R> {
        @Override
        public boolean isFromServer() {
            return true;
        }
    }
}
