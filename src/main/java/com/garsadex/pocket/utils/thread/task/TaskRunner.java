package com.garsadex.pocket.utils.thread.task;

/**
 * A {@link SyncTask}: run() on its own thread, execute() waiting for it.
 */
public abstract class TaskRunner extends SyncTask {
}
