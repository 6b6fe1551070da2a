/*
 * Specializes the blocking queue producer to Task2 items, adding no behavior of its own.
 */
package com.garsadex.pocket.job;

import java.util.concurrent.BlockingQueue;

/**
 * 生产者，加载任务到队列
 */
public class TaskProducer extends QueueProducer<Task2> {

    public TaskProducer(BlockingQueue<Task2> queue) {
        super(queue);
    }
}
