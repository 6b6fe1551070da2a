package com.garsadex.pocket.webapp;

/**
 * Native side of one JS bridge function.
 */
public interface Caller {
    /** Runs the call; the outcome (possibly several, for progress) goes to the callback. */
    void execute(ResultCallback callback);
}
