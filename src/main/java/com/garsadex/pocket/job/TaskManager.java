/*
 * Feeds submitted tasks through a five-slot bounded queue to a dedicated consumer thread, which
 * hands each one to a TaskExecutor pool. Creating an instance through create starts both the pool
 * and the consumer thread at once. stop shuts the pool down and flags the loop to end. Callers of
 * submit block while five tasks are waiting to be dispatched.
 */
package com.garsadex.pocket.job;

import android.util.Log;

import com.garsadex.pocket.log.AppLogger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;

/**
 * 任务管理
 */
public class TaskManager {

    /**
     * Holds the requested pool thread count. A value of 0 or less makes TaskExecutor use its
     * default of 3.
     */
    public static class Counter {

        public int count;
    }

    String name = null;

    private BlockingQueue<Task2> queue;

    private TaskProducer producer;

    private TaskConsumer consumer;

    private TaskExecutor executor;

    private boolean running;

    private ConsumerLoop consumerThread;

    private TaskManager(String name, Counter counter) {
        // Capacity 5 bounds how far submitters can run ahead of the consumer thread.
        queue = new ArrayBlockingQueue<Task2>(5);
        producer = null;
        consumer = null;
        this.name = name;
        producer = new TaskProducer(queue);
        consumer = new TaskConsumer(queue);
        executor = new TaskExecutor();
        executor.start(counter.count, name);
        running = true;
        // 从容器中获取任务，交给线程池
        consumerThread = new ConsumerLoop();
        new Thread(consumerThread, name + "-consumer").start();
    }

    public static TaskManager create(String name, Counter counter) {
        return new TaskManager(name, counter);
    }

    public void submit(Task2 t) throws InterruptedException {
        if (producer != null) {
            producer.put(t);
        }
    }

    public void stop() {
        if (executor != null) {
            executor.shutdown();
        }
        // running becomes false when stop is called and is true before that.
        running = false;
        if (consumerThread != null) {
            consumerThread.setStopped(true);

        }
    }

    public boolean isRunning() {
        return running;
    }

    private class ConsumerLoop implements Runnable {

        private volatile boolean stopped = false;

        @Override
        public void run() {
            // A rejected submit, as happens once stop has shut the executor down, ends the loop.
            // An interrupt is only logged, and the loop then checks the stopped flag again.
            while (!stopped) {
                try {
                    Task2 task = consumer.take();
                    executor.submit(task);
                } catch (RejectedExecutionException e) {
                    AppLogger.error("TaskManager", Log.getStackTraceString(e));
                    break;
                } catch (InterruptedException e) {
                    AppLogger.error("TaskManager", Log.getStackTraceString(e));
                }
            }
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }
    }
}
