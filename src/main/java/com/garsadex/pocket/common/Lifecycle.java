package com.garsadex.pocket.common;

/**
 * Start and stop hooks for a component, plus a query for whether it is running.
 */
public interface Lifecycle {

    /**
     * 启动器
     */
    void onStart2();

    /**
     * 停止器
     */
    void onStop2();

    /**
     * 判断本组件是否处于running状态
     * 
     * @return
     */
    boolean isRunning();

}
