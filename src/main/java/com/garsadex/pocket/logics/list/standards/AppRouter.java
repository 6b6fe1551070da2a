package com.garsadex.pocket.logics.list.standards;

import android.content.Context;

import com.garsadex.pocket.common.ValueListener;
import com.garsadex.pocket.common.callback.GenericResult;
import com.garsadex.pocket.common.interfaces.Enabled;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.callback.ListActionListener;
import com.garsadex.pocket.logics.list.callback.SpecTaskUpdater;
import com.garsadex.pocket.logics.list.filter.ListFilter;
import com.garsadex.pocket.logics.list.request.SpecRequestParams;
import com.garsadex.pocket.logics.list.task.SpecTask;

import java.util.List;

/**
 * Puts the results of spec requests into the screen: the main data goes to the task's state
 * holder, the items into its list, and the task updater hears about every result together with the
 * one before it.
 */
public class AppRouter<S extends Enabled, I, R extends GenericResult<S, I>> {

    private static final String TAG = "AppRouter";

    protected Context appContext;
    protected ValueListener userSession;
    protected SpecTaskUpdater<S, I, R> taskUpdater;
    protected ListActionListener<I> pageCallback;
    protected ListFilter filter;
    private R lastResult;

    public AppRouter(Context appContext) {
        this.appContext = appContext;
    }

    public void setUserSession(ValueListener userSession) {
        this.userSession = userSession;
    }

    public void setTaskUpdater(SpecTaskUpdater<S, I, R> taskUpdater) {
        this.taskUpdater = taskUpdater;
    }

    public void setPageCallback(ListActionListener<I> pageCallback) {
        this.pageCallback = pageCallback;
    }

    /** The filter that may take over failed loads, so the list shows no error for them. */
    public void setFilter(ListFilter filter) {
        this.filter = filter;
    }

    /** The result rendered last, or null. */
    public R getLastResult() {
        return lastResult;
    }

    /** Called when a request finished, before the next waiting one starts. */
    public void onItemChanged(SpecTask<S, I, R> task) {
    }

    /**
     * Renders one result of the task. dataType is 1 for a local result and 2 for a server one. A
     * null result changes nothing on screen; the task updater still hears about it.
     */
    public void render(SpecTask<S, I, R> task, R result, int dataType) {
        ListController<I> children = task.getListController();
        StateHolder<S> holder = task.getStateHolder();
        SpecRequestParams<S, I, R> params = task.getParams();
        int type = task.getType();
        int start = params == null || params.reload ? 0 : children.getCount();
        R old = lastResult;
        if (result != null && !result.isSuccess()) {
            Throwable error = result.getError();
            boolean taken = filter != null && filter.intercept(result.getCode(), error, type, start);
            if (!taken) {
                AppLogger.error(TAG, "error code : " + result.getCode());
                if (error != null) {
                    AppLogger.logException(TAG, error);
                }
                // The retry view is only shown over an empty list.
                children.setErrorVisible(children.getCount() == 0);
            }
        } else if (result != null) {
            lastResult = result;
            if (holder != null) {
                holder.setMainVo(result.getData(), dataType);
            }
            List<I> items = result.getItems();
            if (pageCallback != null) {
                pageCallback.beforeAddItems(items, start, type);
            }
            if (start == 0) {
                children.setItems(items);
            } else {
                children.appendItems(items);
            }
            if (pageCallback != null) {
                pageCallback.afterAddItems(children.getItems(), start, type);
                pageCallback.onItemsLoaded(children.getItems(), dataType, type);
            }
            children.notifyDataChanged();
        }
        if (taskUpdater != null) {
            taskUpdater.onSpecResult(old, result, children, holder, type, dataType);
        }
    }
}
