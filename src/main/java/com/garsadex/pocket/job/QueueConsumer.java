/*
 * Wraps a shared BlockingQueue so callers can take items, blocking until one is available.
 */
package com.garsadex.pocket.job;

import java.util.concurrent.BlockingQueue;

/**
 * 队列消费者
 */
public class QueueConsumer<T> {

    private BlockingQueue<T> queue;

    public QueueConsumer(BlockingQueue<T> queue) {
        this.queue = queue;
    }

    public T take() throws InterruptedException {
        return queue.take();
    }
}
