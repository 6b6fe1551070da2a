/*
 * Base for runnable tasks that carry a priority value given at construction.
 */
package com.garsadex.pocket.job;

/**
 * 定义任务
 */
public abstract class Task2 implements Runnable {

    protected long priority;

    public Task2(long pri) {
        priority = pri;
    }
}
