/*
 * Specializes the blocking queue consumer to Task2 items, adding no behavior of its own.
 */
package com.garsadex.pocket.job;

import java.util.concurrent.BlockingQueue;

/**
 * 消费者，只是从队列中获取成员执行
 */
public class TaskConsumer extends QueueConsumer<Task2> {

    public TaskConsumer(BlockingQueue<Task2> queue) {
        super(queue);
    }
}
