package com.garsadex.pocket.logics.list.callback;

import java.util.List;

/**
 * 列表页面回调：列表数据刷新、加载、追加、清空后通知页面。Each hook gets the list and the range
 * (start, count) that changed. Pages override the hooks they need, under either name of a pair.
 */
public interface ListActionListener<I> {

    default void onDataRefreshed(List<I> list, int start, int count) {
        onItemsPresented(list, start, count);
    }

    default void onDataLoaded(List<I> list, int start, int count) {
        onCacheItemsLoaded(list, start, count);
    }

    default void onDataAppended(List<I> list, int start, int count) {
        onItemsUpdated(list, start, count);
    }

    default void onDataCleared(List<I> list, int start, int count) {
    }

    default void onItemsPresented(List<I> list, int start, int count) {
    }

    default void onCacheItemsLoaded(List<I> list, int start, int count) {
    }

    default void onItemsUpdated(List<I> list, int start, int count) {
    }
}
