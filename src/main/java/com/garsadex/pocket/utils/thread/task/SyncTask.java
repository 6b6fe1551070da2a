package com.garsadex.pocket.utils.thread.task;

/**
 * Work run on a thread of its own while the caller waits: execute() starts run() and returns when
 * it has ended. An exception of run() is caught by its thread and does not reach the caller.
 */
public abstract class SyncTask implements Runnable {

    /** Runs run() on a new thread and waits for it to end. */
    public void execute() throws InterruptedException {
        Thread t = new Thread(this, getClass().getSimpleName());
        t.start();
        t.join();
    }
}
