/*
 * Runs Task2 instances on a fixed-size pool of named, non-daemon threads. start creates the pool,
 * so it must be called before submit or shutdown, which delegate to it.
 */
package com.garsadex.pocket.job;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务执行器
 */
public class TaskExecutor {

    private class NamedThreadFactory implements ThreadFactory {

        /**
         * Numbers threads from 1, so a factory made with name "sync" yields pool-sync-thread-1,
         * then pool-sync-thread-2.
         */
        private final AtomicInteger counter = new AtomicInteger(1);

        private final ThreadGroup group;

        private final String namePrefix;

        NamedThreadFactory(String name) {
            SecurityManager securitymanager = System.getSecurityManager();
            group = securitymanager == null ? Thread.currentThread().getThreadGroup() :
                    securitymanager.getThreadGroup();
            namePrefix = "pool-" + name + "-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // A stack size of 0 lets the JVM choose. New threads inherit daemon status and
            // priority from the thread that creates them, so both are reset below.
            Thread thread = new Thread(group, runnable, namePrefix + counter.getAndIncrement(), 0);
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }

    private final int poolSize;

    private ExecutorService pool;

    public TaskExecutor() {
        poolSize = 3;
    }

    /**
     * A threadCount of 0 or less falls back to 3, so start(0, "x") gives three threads. Core and
     * maximum sizes match and the queue is unbounded, so extra tasks wait in the queue instead of
     * growing the pool.
     */
    public void start(int threadCount, String name) {
        int count = threadCount;
        if (count <= 0) {
            count = poolSize;
        }
        pool = new ThreadPoolExecutor(count, count,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory(name),
                new ThreadPoolExecutor.AbortPolicy());
    }

    public void shutdown() {
        pool.shutdown();
    }

    public Future<?> submit(Task2 t) {
        return pool.submit(t);
    }
}
