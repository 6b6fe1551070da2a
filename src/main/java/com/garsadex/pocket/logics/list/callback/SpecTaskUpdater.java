package com.garsadex.pocket.logics.list.callback;

import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.standards.ListStateHolder;

/**
 * 主数据加载任务的结果更新回调。
 */
public interface SpecTaskUpdater<S, I, R> {

    /**
     * A load task replaced the old result with a new one.
     */
    void onSchedulesChanged(R oldResult, R newResult, ListController<I> controller, ListStateHolder<S> holder,
            int type, int operation);
}
