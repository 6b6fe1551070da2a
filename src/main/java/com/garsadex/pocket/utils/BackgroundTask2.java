package com.garsadex.pocket.utils;

import android.os.AsyncTask;

/**
 * AsyncTask whose subclasses override its own hooks (doInBackground, onPostExecute, onPreExecute).
 * Published progress goes to progressFromObjects; outside code hands one value to it with postResult.
 * executeTask runs the task on the shared thread pool.
 */
public abstract class BackgroundTask2<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected void onProgressUpdate(Progress... values) {
        progressFromObjects(values);
    }

    /** Progress hook receiving the published values. */
    protected void progressFromObjects(Object[] values) {
    }

    /** Hands one result (such as a page of cached rows) to onProgressUpdate on the main thread. */
    @SuppressWarnings("unchecked")
    public void postResult(Object result) {
        publishProgress((Progress[]) new Object[] { result });
    }

    /** Runs the task on the shared thread pool. */
    public void executeTask(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
