package com.garsadex.pocket.logics.list.task;

import android.content.Context;
import android.os.AsyncTask;

import com.garsadex.pocket.common.callback.GenericResult;
import com.garsadex.pocket.common.interfaces.Enabled;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.request.SpecRequestParams;
import com.garsadex.pocket.logics.list.standards.AppRouter;
import com.garsadex.pocket.logics.list.standards.StateHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One spec request: its operations load the main data with its list off the UI thread, the router
 * puts each result into the list and the state holder, and the callback hears when the request is
 * prepared and done. The operations run in the order given; a remote operation that follows a
 * local one finds the local result in params.localResult. The type tells the requests apart
 * (1 load more, 2 pull down, 3 pull up, 4 reload all, 5 silent load, 6 retry, 7 refresh).
 */
public class SpecTask<S extends Enabled, I, R extends GenericResult<S, I>> extends BaseLogic {

    private static final String TAG = "SpecTask";

    public interface SpecTaskCallback<S extends Enabled, I, R extends GenericResult<S, I>> {
        void onPrepared(SpecTask<S, I, R> task);

        void onResult(SpecTask<S, I, R> task);
    }

    /** Sets the operations of a request before it runs; build() gives the request back. */
    public class Builder {
        /** Adds an operation; null is skipped. */
        public Builder addOperation(SpecOperation<S, I, R> operation) {
            if (operation != null) {
                operations.add(operation);
            }
            return this;
        }

        /** Makes the operation the only one. */
        public Builder setOperation(SpecOperation<S, I, R> operation) {
            operations.clear();
            return addOperation(operation);
        }

        public SpecTask<S, I, R> build() {
            return SpecTask.this;
        }
    }

    private final int type;
    private final ListController<I> children;
    private final StateHolder<S> stateHolder;
    private final AppRouter<S, I, R> router;
    private final List<SpecOperation<S, I, R>> operations = new ArrayList<>();
    private boolean progress;
    private SpecTaskCallback<S, I, R> callback;
    private SpecRequestParams<S, I, R> params;
    private R result;

    public SpecTask(Context context, LogicListener listener, int type, ListController<I> children,
            StateHolder<S> stateHolder, AppRouter<S, I, R> router) {
        super(context, listener);
        this.type = type;
        this.children = children;
        this.stateHolder = stateHolder;
        this.router = router;
    }

    /** Shows the list's loading indicator while the request runs. */
    public SpecTask<S, I, R> withProgress() {
        progress = true;
        return this;
    }

    public SpecTask<S, I, R> setCallback(SpecTaskCallback<S, I, R> callback) {
        this.callback = callback;
        return this;
    }

    @SuppressWarnings("unchecked")
    public SpecTask<S, I, R> setParams(SpecRequestParams params) {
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

    public StateHolder<S> getStateHolder() {
        return stateHolder;
    }

    public SpecRequestParams<S, I, R> getParams() {
        return params;
    }

    public List<SpecOperation<S, I, R>> getOperations() {
        return operations;
    }

    /** The result of the last operation that ran, or null. */
    public R getResult() {
        return result;
    }

    /** Runs the operations one after the other; without operations the request only finishes. */
    public void start() {
        if (callback != null) {
            callback.onPrepared(this);
        }
        if (operations.isEmpty()) {
            finish();
            return;
        }
        if (progress) {
            children.setLoading(true);
        }
        run(0);
    }

    @SuppressWarnings("unchecked")
    private void run(final int index) {
        if (index >= operations.size()) {
            finish();
            return;
        }
        final SpecOperation<S, I, R> operation = operations.get(index);
        new AsyncTask<Void, Void, R>() {
            @Override
            protected R doInBackground(Void... voids) {
                try {
                    return (R) operation.buildResult(params);
                } catch (Throwable t) {
                    AppLogger.error(TAG, "spec request failed", t);
                    return (R) operation.buildErrorResult(t);
                }
            }

            @Override
            protected void onPostExecute(R r) {
                result = r;
                if (!operation.isRemote() && params != null) {
                    params.localResult = r;
                }
                if (router != null) {
                    router.render(SpecTask.this, r, operation.isRemote() ? 2 : 1);
                }
                run(index + 1);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void finish() {
        if (progress) {
            children.setLoading(false);
        }
        children.completePullDown();
        children.completePullUp();
        if (callback != null) {
            callback.onResult(this);
        }
    }
}
