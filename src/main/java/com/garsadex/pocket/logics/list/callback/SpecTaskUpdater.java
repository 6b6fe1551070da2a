package com.garsadex.pocket.logics.list.callback;

import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.standards.ListStateHolder;
import com.garsadex.pocket.logics.list.standards.StandardsController;
import com.garsadex.pocket.logics.list.standards.StateHolder;

/**
 * 主数据加载任务的结果更新回调。
 *
 * The router calls onSpecResult for every result; by default it passes the result on under the
 * name that fits the screen's holder: onSchedulesChanged and onTaskFinished for a
 * ListStateHolder, onSpecDataLoaded for a StandardsController. A screen overrides the ones it
 * uses. type is the request type, operation the data type (1 local, 2 server).
 */
public interface SpecTaskUpdater<S, I, R> {

    default void onSpecResult(R oldResult, R newResult, ListController<I> controller, StateHolder<S> holder,
            int type, int operation) {
        if (holder instanceof StandardsController) {
            onSpecDataLoaded(newResult, oldResult, controller, (StandardsController<S>) holder, type, operation);
        } else {
            ListStateHolder<S> listHolder = holder instanceof ListStateHolder ? (ListStateHolder<S>) holder : null;
            onSchedulesChanged(oldResult, newResult, controller, listHolder, type, operation);
            onTaskFinished(controller, listHolder, type, operation);
        }
    }

    /**
     * A load task replaced the old result with a new one.
     */
    default void onSchedulesChanged(R oldResult, R newResult, ListController<I> controller, ListStateHolder<S> holder,
            int type, int operation) {
    }

    /** A load task is done with one result. */
    default void onTaskFinished(ListController<I> controller, ListStateHolder<S> holder, int type, int operation) {
    }

    /** The main data came in (newResult, then the one it replaces) for a screen kept by a StandardsController. */
    default void onSpecDataLoaded(R newResult, R oldResult, ListController<I> controller,
            StandardsController<S> holder, int type, int operation) {
    }
}
