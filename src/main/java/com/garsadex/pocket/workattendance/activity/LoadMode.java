package com.garsadex.pocket.workattendance.activity;

/**
 * 列表加载的方式: 首次进入, 下拉刷新, 上拉加载更多.
 */
public enum LoadMode {
    CREATE,
    PULLDOWN,
    LOADMORE
}
