package com.garsadex.pocket.logics.list.callback;

import com.garsadex.pocket.logics.list.ListController;

/**
 * 列表数据监听：列表状态变化与一次加载得到的数据。
 */
public interface ListDataListener<I, R> {

    void onListStateChanged(ListController<I> controller, int action, int mode);

    /**
     * @param fetched  本次加载的结果
     * @param incoming 合并进列表的结果
     */
    void onListDataLoaded(R fetched, R incoming, ListController<I> controller, int action, int mode);

    /** Whether the list view is refreshed after a page starting at startIndex was added. */
    default boolean shouldRefresh(int startIndex) {
        return true;
    }
}
