/*
 * Wraps a shared BlockingQueue so callers can put items, blocking while the queue is full.
 */
package com.garsadex.pocket.job;

import java.util.concurrent.BlockingQueue;

/**
 * 队列生产者
 */
public class QueueProducer<T> {

    private BlockingQueue<T> queue;

    public QueueProducer(BlockingQueue<T> queue) {
        this.queue = queue;
    }

    public void put(T t) throws InterruptedException {
        queue.put(t);
    }
}
