package com.garsadex.pocket.utils.tools.task;

import com.garsadex.pocket.utils.thread.task.SyncTask;

/**
 * A {@link SyncTask}: run() on its own thread, execute() waiting for it.
 */
public abstract class BlockingTask extends SyncTask {
}
