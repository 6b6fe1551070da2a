/*
 * Runs one list request in a fixed order: start() calls onPrepared, then either redraws the list
 * when no operation is set, or runs the operation's fetch on the thread pool. It then hands the
 * result and the previous result to the router on the UI thread, and finish() closes the loading
 * indicator and both pull gestures before calling onResult. The Builder and the setters all change
 * this same object, so the request must be fully configured before start() is called.
 */
package com.garsadex.pocket.logics.list.task;

import android.content.Context;
import android.os.AsyncTask;

import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.request.ListRequestParams;
import com.garsadex.pocket.logics.list.standards.ListActionRouter;

/**
 * One list request: its operation loads a page off the UI thread, the router puts it into the
 * list, and the callback hears when the request is prepared and done. The type tells the requests
 * apart (1 load more, 2 first load, 3 next page, 4 reload all, 7 refresh).
 */
public class ListBuilder<I, R extends ListResult<I>> extends BaseLogic {

    private static final String TAG = "ListBuilder";

    public interface ListTaskCallback<I, R extends ListResult<I>> {
        void onPrepared(ListBuilder<I, R> task);

        void onResult(ListBuilder<I, R> task);
    }

    /** Changes a request before it runs; build() gives the request back. */
    public class Builder {
        /**
         * The Builder keeps no state of its own and writes straight into the outer request, so
         * build() returns the very object it was made from.
         */
        public Builder setPagingAction(ListOperation<I, R> action) {
            operation = action;
            return this;
        }

        public ListBuilder<I, R> build() {
            return ListBuilder.this;
        }
    }

    private final int type;
    private final ListController<I> children;
    private final ListActionRouter<I, R> router;
    private boolean progress;
    private ListTaskCallback<I, R> callback;
    private ListRequestParams params;
    private ListOperation<I, R> operation;
    private R result;

    public ListBuilder(Context context, LogicListener listener, int type, ListController<I> children,
            ListActionRouter<I, R> router) {
        super(context, listener);
        this.type = type;
        this.children = children;
        this.router = router;
    }

    /** Shows the list's loading indicator while the request runs. */
    public ListBuilder<I, R> withProgress() {
        progress = true;
        return this;
    }

    public ListBuilder<I, R> setCallback(ListTaskCallback<I, R> callback) {
        this.callback = callback;
        return this;
    }

    public ListBuilder<I, R> setParams(ListRequestParams params) {
        this.params = params;
        return this;
    }

    public Builder newBuilder() {
        return new Builder();
    }

    public int getType() {
        return type;
    }

    public ListController<I> getListController() {
        return children;
    }

    public ListRequestParams getParams() {
        return params;
    }

    public R getResult() {
        return result;
    }

    /**
     * The list position where new items go: 0 with no params or on a reload, otherwise the items
     * already loaded. For example, itemCount 20 without reload places the page from position 20.
     */
    private int startIndex() {
        return params == null || params.reload ? 0 : params.itemCount;
    }

    /** Runs the request; without an operation the list is only redrawn. */
    @SuppressWarnings("unchecked")
    public void start() {
        if (callback != null) {
            callback.onPrepared(this);
        }
        // Without an operation nothing runs in the background and the loading indicator is never
        // shown; the router redraws what the list already holds, then the request finishes at
        // once.
        if (operation == null) {
            if (router != null) {
                router.renderAll(children, type, startIndex());
            }
            finish();
            return;
        }
        if (progress) {
            children.setLoading(true);
        }
        // THREAD_POOL_EXECUTOR lets several requests load in parallel instead of queuing on
        // AsyncTask's default serial executor.
        new AsyncTask<Void, Void, R>() {
            @Override
            protected R doInBackground(Void... voids) {
                try {
                    return operation.fetch(params);
                } catch (Throwable t) {
                    AppLogger.error(TAG, "list request failed", t);
                    return operation.fetchError(t);
                }
            }

            @Override
            protected void onPostExecute(R r) {
                // The previous result carried in params is read before result is replaced, so the
                // router can compare the old page with the new one.
                R old = params == null ? null : (R) params.lastResult;
                result = r;
                // The list is emptied only when a reload succeeds, so a failed reload leaves the
                // items already shown in place.
                if (params != null && params.reload && r != null && r.isSuccess()) {
                    children.setItems(null);
                }
                if (router != null) {
                    router.renderResult(r, old, children, type, startIndex());
                }
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void finish() {
        if (progress) {
            children.setLoading(false);
        }
        // Both pull gestures are completed whichever one started the request, so neither indicator
        // keeps spinning.
        children.completePullDown();
        children.completePullUp();
        if (callback != null) {
            callback.onResult(this);
        }
    }
}
