package com.garsadex.pocket.utils.task;

/**
 * Receives what a task or registry posts: update(source, data) passes data, on the calling thread, to the
 * hook a subclass overrides. The hooks default to one another in the order onResult, onNotify, onChanged,
 * onCallback, so whichever name a subclass uses is the one that runs.
 */
public abstract class TaskCallback {

    public void update(Object source, Object data) {
        onResult(data);
    }

    public void onResult(Object data) {
        onNotify(data);
    }

    public void onNotify(Object data) {
        onChanged(data);
    }

    public void onChanged(Object data) {
        onCallback(data);
    }

    public void onCallback(Object data) {
    }
}
