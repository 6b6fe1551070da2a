package com.garsadex.pocket.logics.list.standards;

import com.garsadex.pocket.common.interfaces.DetailLoadResult;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.request.SpecRequestParams;

/**
 * The loaders of a detail screen kept by a {@link StandardsController}: a local loader reads the
 * store, a server loader asks the server and finds the local result in params.localResult. The
 * screen's {@link helper.StandardsListHelper} runs them.
 */
public final class SpecStandards {

    private SpecStandards() {
    }

    /** Loads the main data with its list (off the UI thread). */
    public interface SpecStandardOperation<S, I, R> {
        DetailLoadResult fetch(SpecRequestParams<S, I, R> params);

        /** The result for a failed load; null stands for "no result". */
        DetailLoadResult fetchError(Throwable fault);

        boolean isFromServer();
    }

    /** A loader that reads the local store. */
    public static abstract class SpecLocalAction<S, I, R> implements SpecStandardOperation<S, I, R> {
        @Override
        public boolean isFromServer() {
            return false;
        }
    }

    /** A loader that asks the server. */
    public static abstract class SpecServerAction<S, I, R> implements SpecStandardOperation<S, I, R> {
        @Override
        public boolean isFromServer() {
            return true;
        }
    }

    /**
     * Decides which loaders run. action is the request type, mode the data type (1 local,
     * 2 server); false leaves the loader out of the request.
     */
    public interface ItemFilter<S, I, R> {
        boolean onItemOperation(SpecStandardOperation<S, I, R> operation, int action, int mode);

        /** A request is done with one loader's result and the list shows it. */
        default void onSpecStateChanged(ListController<I> listController, StandardsController<S> controller,
                int action, int mode) {
        }
    }
}
