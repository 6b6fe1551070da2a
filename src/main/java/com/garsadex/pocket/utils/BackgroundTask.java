package com.garsadex.pocket.utils;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.job.AsyncJob;

/**
 * Runs its work off the main thread and delivers the result on the main thread: an {@link AsyncJob} under
 * the names its callers use. Subclasses override AsyncJob's hooks: doInBackground(Params...) or the
 * parameterless run() for the work, onPostExecute for the result.
 */
public class BackgroundTask<Params, Progress, Result> extends AsyncJob<Params, Progress, Result> {

    private Object request;

    public final boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }

    public void setTaskRequest(Object request) {
        this.request = request;
    }

    public Object getRequest() {
        return request;
    }

    /** Runs the task on the default executor. */
    public final AsyncJob<Params, Progress, Result> start(Params... params) {
        return executeOnExecutor(DEFAULT_EXECUTOR, params);
    }

    public final long submit() {
        return submit(null);
    }
}
