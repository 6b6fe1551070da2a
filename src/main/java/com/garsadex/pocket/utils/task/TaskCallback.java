package com.garsadex.pocket.utils.task;

/**
 * Receives what a task or registry posts: update(source, data) passes data, on the calling thread, to
 * onResult, the hook a subclass overrides.
 */
public abstract class TaskCallback {

    public void update(Object source, Object data) {
        onResult(data);
    }

    public void onResult(Object data) {
    }
}
