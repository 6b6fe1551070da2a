package com.garsadex.pocket.webapp;

/**
 * Receives the outcome of one JS bridge call; the bridge turns it into a call back into the page.
 */
public abstract class ResultCallback {

    public abstract void onResult(CallResult result);
}
