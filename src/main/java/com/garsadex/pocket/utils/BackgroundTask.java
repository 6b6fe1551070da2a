package com.garsadex.pocket.utils;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.job.AsyncJob;

import java.util.concurrent.Executor;

/**
 * Runs its work off the main thread and delivers the result on the main thread: an {@link AsyncJob} under
 * the names its callers use. Subclasses override one of the work hooks and one of the result hooks; each
 * hook's default passes on to the next name, so whichever name a subclass uses is the one that runs.
 */
public class BackgroundTask<Params, Progress, Result> extends AsyncJob<Params, Progress, Result> {

    public static final Executor PARALLEL_EXECUTOR = DEFAULT_EXECUTOR;
    public static final Executor threadPool = DEFAULT_EXECUTOR;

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

    public final AsyncJob<Params, Progress, Result> executeOn(Executor executor, Params... params) {
        return executeOnExecutor(executor, params);
    }

    /** Runs the task on the parallel executor. */
    public final AsyncJob<Params, Progress, Result> start(Params... params) {
        return executeOnExecutor(PARALLEL_EXECUTOR, params);
    }

    public final AsyncJob<Params, Progress, Result> executeTask(Params... params) {
        return start(params);
    }

    public final void startWithCallback(Callback callback) {
        start(callback);
    }

    public final long submit() {
        return submit(null);
    }

    public final boolean cancelTask(boolean mayInterrupt) {
        return cancel(mayInterrupt);
    }

    // ---- main thread, before the work

    @Override
    protected void onPreExecute() {
        onTaskStart();
    }

    protected void onTaskStart() {
    }

    // ---- work hooks, background thread

    @Override
    protected Result doInBackground(Params... params) {
        return runInBackground(params);
    }

    protected Result runInBackground(Params... params) {
        return loadInBackground(params);
    }

    protected Result loadInBackground(Params... params) {
        return background(params);
    }

    /** Last of the hooks with parameters: runs the parameterless work hooks, which give no result. */
    protected Result background(Params... params) {
        doInBackground();
        return null;
    }

    protected void doInBackground() {
        run();
    }

    @Override
    protected void run() {
        runTask();
    }

    protected void runTask() {
        doTask();
    }

    protected void doTask() {
        onRun();
    }

    /** Passes on to AsyncJob's work hooks: work, doWork, doJob, execute. */
    protected void onRun() {
        super.run();
    }

    // ---- main thread, after the work

    @Override
    protected void onPostExecute(Result result) {
        onPostResult(result);
    }

    protected void onPostResult(Result result) {
        onFinished(result);
    }

    protected void onFinished(Result result) {
        onTaskFinished(result);
    }

    protected void onTaskFinished(Result result) {
        onResult(result);
    }

    protected void onResult(Result result) {
        onTaskDone(result);
    }

    protected void onTaskDone(Result result) {
        onMembersLoaded(result);
    }

    protected void onMembersLoaded(Result result) {
    }
}
