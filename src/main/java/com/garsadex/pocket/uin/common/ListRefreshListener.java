/*
 * Both callbacks default to no-ops, so implementers override only what they use.
 */
package com.garsadex.pocket.uin.common;

public interface ListRefreshListener {
    /**
     * 要执行分页，执行上拉刷新的加载
     */
    default void onRefresh2() {
    }

    /***
     * 所有数据刷新结束
     */
    default void hideFloatingView() {
    }
}
