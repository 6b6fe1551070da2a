package com.garsadex.pocket.utils;

/**
 * The step timer of {@link PerfTracker} under the name some callers use.
 */
public class TraceRecorder {

    private TraceRecorder() {
    }

    public static PerfTracker getInstance() {
        return PerfTracker.getInstance();
    }
}
