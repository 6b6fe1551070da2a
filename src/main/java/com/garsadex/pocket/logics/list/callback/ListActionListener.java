package com.garsadex.pocket.logics.list.callback;

import java.util.List;

/**
 * 列表页面回调：列表数据刷新、加载、追加、清空后通知页面。Each hook gets the list and the range
 * (start, count) that changed. Pages override the hooks they need.
 */
public interface ListActionListener<I> {

    default void onDataRefreshed(List<I> list, int start, int count) {
    }

    default void onDataLoaded(List<I> list, int start, int count) {
    }

    default void onDataAppended(List<I> list, int start, int count) {
    }

    default void onDataCleared(List<I> list, int start, int count) {
    }

    /** A page is about to be added at the end (page, start index, action type). */
    default void beforeAddItems(List<I> page, int start, int type) {
    }

    /** A page was added at the end; all is the whole list now. */
    default void afterAddItems(List<I> all, int start, int type) {
        if (start == 0) {
            onDataRefreshed(all, start, all == null ? 0 : all.size());
        } else {
            onDataAppended(all, start, all == null ? 0 : all.size() - start);
        }
    }

    default void beforeAddItemsAtFront(List<I> page, int start, int type) {
    }

    /** A page was put before the list; all is the whole list now. */
    default void afterAddItemsAtFront(List<I> all, int start, int type) {
        onDataLoaded(all, 0, all == null ? 0 : all.size());
    }

    /**
     * A spec request put its items into the list: all items now shown, the data type they came
     * from (1 local, 2 server) and the request type.
     */
    default void onItemsLoaded(List<I> items, int dataType, int operation) {
    }
}
