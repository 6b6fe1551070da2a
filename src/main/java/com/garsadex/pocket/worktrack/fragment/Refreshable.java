package com.garsadex.pocket.worktrack.fragment;

/**
 * 实时定位页面,统一刷新接口
 *
 */
public interface Refreshable {
    /**
     * 刷新
     */
    public void refresh();
}
