/*
 * Runs each request as a chain of at most two loaders, each on the AsyncTask thread pool, with the
 * next one started only after the previous result was rendered on the UI thread. A generation
 * counter ties every step to its request: load and cancelLoading raise it, and a step whose
 * captured number no longer matches stops. render turns each result into list and main-data
 * changes or an error state, keeps the last non-null result, and reports every step to the task
 * updater and the item filter. All steps of one request share a single params object.
 */
package com.garsadex.pocket.logics.list.standards.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.garsadex.pocket.common.ValueListener;
import com.garsadex.pocket.common.interfaces.DetailLoadResult;
import com.garsadex.pocket.common.interfaces.ResultHolder;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.ListStateListener;
import com.garsadex.pocket.logics.list.callback.SpecDataSource;
import com.garsadex.pocket.logics.list.callback.SpecTaskUpdater;
import com.garsadex.pocket.common.callback.GenericResult;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.logics.list.listener.ListFilter;
import com.garsadex.pocket.logics.list.request.SpecRequestParams;
import com.garsadex.pocket.logics.list.standards.SpecStandards;
import com.garsadex.pocket.logics.list.standards.StandardsController;
import com.garsadex.pocket.logics.list.task.PageRequestConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a detail screen: the main data with its list, first from the local loader and then from
 * the server loader (which finds the local result in params.localResult). A result that is a
 * {@link ResultHolder} goes into the list and its main data into the {@link StandardsController};
 * every result goes to the task updater (onSpecDataLoaded) and the item filter
 * (onSpecStateChanged). A newer request makes the results of older ones be dropped.
 *
 * Request types: 1 items only (server), 2 pull down, 3 next page (server), 4 reload all,
 * 6 main data, 7 refresh. The data type (mode) is 1 for local and 2 for server results.
 */
public class StandardsListHelper<S, I, R> extends BaseLogic implements ListStateListener<I> {

    private static final String TAG = "StandardsListHelper";

    private final ListController<I> children;
    private final StandardsController<S> controller;
    private final ValueListener userContext;
    private SpecStandards.SpecStandardOperation<S, I, R> localAction;
    private SpecStandards.SpecStandardOperation<S, I, R> serverAction;
    private SpecDataSource<S> dataSource;
    private SpecTaskUpdater<S, I, R> taskUpdater;
    private SpecStandards.ItemFilter<S, I, R> itemFilter;
    private ListFilter errorFilter;
    private PageRequestConfig pageConfig;
    /**
     * Last non-null result of any mode; it goes into the next request's params and to the task
     * updater as the previous result.
     */
    private R lastResult;
    /**
     * Number of the latest request; a chain step runs only while its captured number equals this,
     * so a new load or a cancel ends every older chain.
     */
    private int generation;

    public StandardsListHelper(Context context, LogicListener listener, ListController<I> children,
            StandardsController<S> controller, ValueListener userContext,
            SpecStandards.SpecStandardOperation<S, I, R> first, SpecStandards.SpecStandardOperation<S, I, R> second) {
        super(context, listener);
        this.children = children;
        this.controller = controller;
        this.userContext = userContext;
        assign(first);
        assign(second);
    }

    /**
     * Fills the slot matching the loader first, then an empty server slot, else overwrites the
     * local slot; two server loaders A then B end as server A and local B.
     */
    private void assign(SpecStandards.SpecStandardOperation<S, I, R> action) {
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

    /** Hooks the helper to the list's pull gestures; gives the helper back. */
    public StandardsListHelper<S, I, R> setup() {
        super.configure();
        if (children != null) {
            // Registers this helper with the list as its refresh listener, so the list's pull
            // gestures reach onPullDown and onPullUp.
            children.addRefreshListener(this);
        }
        return this;
    }

    public void setSpecDataSource(SpecDataSource<S> dataSource) {
        this.dataSource = dataSource;
    }

    public void setSpecTaskUpdater(SpecTaskUpdater<S, I, R> taskUpdater) {
        this.taskUpdater = taskUpdater;
    }

    public void setItemFilter(SpecStandards.ItemFilter<S, I, R> itemFilter) {
        this.itemFilter = itemFilter;
    }

    /** A screen that takes over failed loads and hears about shown results (see {@link ListFilter}). */
    public void setListFilter(ListFilter errorFilter) {
        this.errorFilter = errorFilter;
    }

    public void setPageConfig(PageRequestConfig pageConfig) {
        this.pageConfig = pageConfig;
    }

    public R getLastResult() {
        return lastResult;
    }

    /** Reloads the main data and the first page, local then server. */
    public void refresh() {
        load(7, true, true);
    }

    /** Reloads only the items, from the server. */
    public void refreshItems() {
        // withLocal false keeps the local loader out, while reload true still makes the server
        // page replace the list.
        load(1, false, true);
    }

    /** Reloads everything, local then server. */
    public void reloadAll() {
        load(4, true, true);
    }

    /** Reloads after the main data changed (for example another one was picked). */
    public void reloadMain() {
        load(6, true, true);
    }

    /** Drops the results of the requests still running. */
    public void cancelLoading() {
        // Raising the number stops every running chain at its next check, both in onPostExecute
        // and before the next loader; a loader already running still finishes in the background,
        // and its result is then dropped.
        generation++;
        if (children != null) {
            children.setLoading(false);
            children.completePullDown();
            children.completePullUp();
        }
    }

    @Override
    public void onPullDown(ListController<I> list) {
        load(2, true, true);
    }

    @Override
    public void onPullUp(ListController<I> list) {
        // A pull up skips the local loader and appends: reload false makes createParams fill in
        // the list's last item, index and count.
        load(3, false, false);
    }

    /**
     * The flag is the request's reload flag, so every reloading type takes the first-page size and
     * only pull up takes the later size; without a config both are 20.
     */
    private int pageSize(boolean first) {
        if (pageConfig == null) {
            return 20;
        }
        return first ? pageConfig.getFirstPageSize() : pageConfig.getPageSize(1);
    }

    @SuppressWarnings("unchecked")
    private SpecRequestParams<S, I, R> createParams(boolean reload) {
        SpecRequestParams<S, I, R> p = new SpecRequestParams<S, I, R>();
        // Without a data source the spec fields stay null and both ids stay 0.
        if (dataSource != null) {
            p.specs = dataSource.getSpecs();
            p.selectedSpec = dataSource.getMainData();
            p.sid = dataSource.getSid();
            p.mainId = p.sid;
        }
        p.reload = reload;
        p.isRefresh = reload;
        p.pageSize = pageSize(reload);
        p.count = p.pageSize;
        // Only an appending request records the list's position; a reload leaves lastItem null and
        // the index, count and offset at 0.
        if (!reload && children != null) {
            p.lastItem = children.getLastItem();
            p.anchor = p.lastItem;
            p.lastIndex = children.getLastIndex();
            p.itemCount = children.getCount();
            p.offset = p.itemCount;
        }
        // The previous last result, which may come from another request type.
        p.lastResult = lastResult;
        return p;
    }

    private void load(int type, boolean withLocal, boolean reload) {
        // Raised before anything else, so an older chain still running fails its next check
        // against this number.
        final int current = ++generation;
        List<SpecStandards.SpecStandardOperation<S, I, R>> ops = new ArrayList<>();
        // The item filter sees each loader with the request type and mode (1 local, 2 server) and
        // may leave it out; with both left out the chain ends at once and only the indicators are
        // reset.
        if (withLocal && allowed(localAction, type, 1)) {
            ops.add(localAction);
        }
        if (allowed(serverAction, type, 2)) {
            ops.add(serverAction);
        }
        if (children != null) {
            // The error view is hidden for every new request; render shows it again on a failure
            // over an empty list.
            children.setErrorVisible(false);
            children.setLoading(true);
        }
        // Both loaders share these params, so the local result written into them is there when the
        // server loader runs.
        run(ops, 0, createParams(reload), type, current);
    }

    private boolean allowed(SpecStandards.SpecStandardOperation<S, I, R> action, int type, int mode) {
        return action != null && (itemFilter == null || itemFilter.onItemOperation(action, type, mode));
    }

    private void run(final List<SpecStandards.SpecStandardOperation<S, I, R>> ops, final int index,
            final SpecRequestParams<S, I, R> params, final int type, final int current) {
        // Also checked before the next loader starts, so a cancel between two steps starts no
        // further AsyncTask.
        if (current != generation) {
            return;
        }
        // Past the last loader the request is done, and every loading indicator is reset whether
        // or not any result was shown.
        if (index >= ops.size()) {
            if (children != null) {
                children.setLoading(false);
                children.completePullDown();
                children.completePullUp();
            }
            return;
        }
        final SpecStandards.SpecStandardOperation<S, I, R> op = ops.get(index);
        new AsyncTask<Void, Void, DetailLoadResult>() {
            private Throwable failure;

            @Override
            protected DetailLoadResult doInBackground(Void... voids) {
                try {
                    return op.fetch(params);
                } catch (Throwable t) {
                    AppLogger.error(TAG, "detail request failed", t);
                    failure = t;
                    return op.fetchError(t);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(DetailLoadResult loaded) {
                // Runs on the UI thread; a result from a request that was replaced or cancelled
                // meanwhile is dropped without rendering and without starting the next loader.
                if (current != generation) {
                    return;
                }
                R result = (R) loaded;
                int mode = op.isFromServer() ? 2 : 1;
                // Only a local result is stored, null included, before the server loader reads it.
                if (!op.isFromServer()) {
                    params.localResult = result;
                }
                render(result, failure, params, type, mode);
                // The next loader starts only after this result was rendered, so the local output
                // shows before the server output.
                run(ops, index + 1, params, type, current);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressWarnings("unchecked")
    private void render(R result, Throwable failure, SpecRequestParams<S, I, R> params, int type, int mode) {
        R old = lastResult;
        // A non-null result that is not a ResultHolder is neither shown nor treated as an error,
        // yet it still becomes the last result and reaches both listeners.
        ResultHolder<?, I> holder = result instanceof ResultHolder ? (ResultHolder<?, I>) result : null;
        // There are two error cases: a ResultHolder that reports failure, or no result at all
        // after the loader threw. A null result from a loader that did not throw shows nothing.
        if ((holder != null && !holder.isSuccess()) || (result == null && failure != null)) {
            Throwable error = holder != null ? holder.getError() : failure;
            // The code is 0 when the result is not a GenericResult, as with the null result after
            // a throw.
            int code = result instanceof GenericResult ? ((GenericResult<?, ?>) result).getCode() : 0;
            // The not-exist text is set whether or not the filter then takes the failure.
            if (code == ErrorCodes.NO_CUSTMSEA && errorFilter != null && children != null) {
                // The main item no longer exists: the list's empty text says so.
                children.setEmptyText(errorFilter.getNotExistHint());
            }
            // If the filter takes the failure, nothing is logged and the error view stays as load
            // left it. Otherwise the retry view appears only over an empty list, for example it
            // stays hidden when a local page already filled the list and the server then fails.
            boolean taken = errorFilter != null && errorFilter.handleFirstPageError(code, error, type, mode);
            if (!taken && children != null) {
                if (error != null) {
                    AppLogger.logException(TAG, error);
                }
                children.setErrorVisible(children.getCount() == 0);
            }
        } else if (holder != null) {
            // The controller may ignore a mode its listener does not support, but the items below
            // are still put into the list.
            if (controller != null) {
                controller.setMainVo((S) holder.getData(), mode);
            }
            if (children != null) {
                // reload true makes each loader's page replace the list, so on a reload the server
                // page replaces the local page instead of being added after it.
                if (params.reload) {
                    children.setItems(holder.getItems());
                } else {
                    children.appendItems(holder.getItems());
                }
                children.notifyDataChanged();
                children.setErrorVisible(false);
            }
            if (errorFilter != null) {
                // The filter hears the mode only after a successful ResultHolder, never after
                // errors or other results.
                errorFilter.onTabSelected(mode);
            }
        }
        // A null result keeps the previous last result, yet the null result still goes to the task
        // updater along with the old one.
        if (result != null) {
            lastResult = result;
        }
        if (taskUpdater != null) {
            taskUpdater.onSpecResult(old, result, children, controller, type, mode);
        }
        // Called after every rendered step, success or failure, with the mode of the loader that
        // just finished.
        if (itemFilter != null) {
            itemFilter.onSpecStateChanged(children, controller, type, mode);
        }
    }
}
