package com.garsadex.pocket.job;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.log.AppLogger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs a job off the main thread and delivers on the main thread, in the manner of AsyncTask:
 * onPreExecute, doInBackground, onProgressUpdate, onPostExecute / onCancelled. A job runs once.
 * <p>
 * Jobs with no result override the parameterless work hook run(). A job started with a Callback
 * reports a runtime exception of its work through it instead of crashing.
 */
public class AsyncJob<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /** Job kinds that must run one after another on their own thread. */
    public enum JobType {
        IM_SEND
    }

    public static final Executor DEFAULT_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
    public static final Executor SERIAL_EXECUTOR = AsyncTask.SERIAL_EXECUTOR;

    private static final Executor IM_SEND_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private volatile Status status = Status.PENDING;
    private volatile boolean cancelled;
    private volatile Thread worker;
    private boolean cancelable = true;
    private Callback callback;

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /** A job made not cancelable ignores cancel(). */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public final AsyncJob<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute job: the job is already " + status);
        }
        status = Status.RUNNING;
        onPreExecute();
        final Params[] args = params != null && params.getClass() == Object[].class && params.length == 0 ? noParams() : params;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                worker = Thread.currentThread();
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Result result = null;
                try {
                    if (!cancelled) {
                        result = doInBackground(args);
                    }
                } catch (RuntimeException e) {
                    if (callback == null) {
                        throw e;
                    }
                    AppLogger.logException("AsyncJob", e);
                    CallbackUtils.exceptionCallback(callback);
                } finally {
                    worker = null;
                    postResult(result);
                }
            }
        });
        return this;
    }

    /**
     * The no-argument starts pass an Object[] made in this generic class; a subclass's work hook
     * declared with its own Params type casts to that type's array. This gives an empty array of the
     * Params type the subclass names (Object[] when it names none).
     */
    @SuppressWarnings("unchecked")
    private Params[] noParams() {
        for (Class<?> c = getClass(); c != null && c != AsyncJob.class; c = c.getSuperclass()) {
            java.lang.reflect.Type t = c.getGenericSuperclass();
            if (t instanceof java.lang.reflect.ParameterizedType) {
                java.lang.reflect.Type p = ((java.lang.reflect.ParameterizedType) t).getActualTypeArguments()[0];
                if (p instanceof Class) {
                    return (Params[]) java.lang.reflect.Array.newInstance((Class<?>) p, 0);
                }
                break;
            }
        }
        return (Params[]) new Object[0];
    }

    private void postResult(final Result result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                status = Status.FINISHED;
                if (cancelled) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
            }
        });
    }

    /** Runs the job on the serial executor, one job after another, as AsyncTask.execute does. */
    public final AsyncJob<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    /** Starts the job on the serial executor unless it has been started already. */
    public void execute() {
        if (status == Status.PENDING) {
            executeOnExecutor(SERIAL_EXECUTOR);
        }
    }

    /** Runs the job on the default (parallel) executor. */
    public final void start() {
        executeOnExecutor(DEFAULT_EXECUTOR);
    }

    /** Runs the job on the default executor; a runtime exception of the work is reported to callback. */
    public final void start(Callback callback) {
        this.callback = callback;
        executeOnExecutor(DEFAULT_EXECUTOR);
    }

    /** As start(callback), but jobs of one type run one after another on that type's own thread. */
    public final void start(Callback callback, JobType type) {
        this.callback = callback;
        executeOnExecutor(type == JobType.IM_SEND ? IM_SEND_EXECUTOR : DEFAULT_EXECUTOR);
    }

    /** As start(callback), on the serial executor. */
    public final void enqueue(Callback callback) {
        this.callback = callback;
        executeOnExecutor(SERIAL_EXECUTOR);
    }

    /** As start(callback); returns an id for the job, distinct within the process. */
    public final long submit(Callback callback) {
        start(callback);
        return NEXT_ID.getAndIncrement();
    }

    /** As enqueue(callback); returns an id for the job, distinct within the process. */
    public final long submitQueued(Callback callback) {
        enqueue(callback);
        return NEXT_ID.getAndIncrement();
    }

    /** Skips the result hooks (onCancelled runs instead); mayInterrupt also interrupts running work. */
    public final boolean cancel(boolean mayInterrupt) {
        if (!cancelable || cancelled || status == Status.FINISHED) {
            return false;
        }
        cancelled = true;
        Thread t = worker;
        if (mayInterrupt && t != null) {
            t.interrupt();
        }
        return true;
    }

    /** Called from the work: onProgressUpdate gets values on the main thread. */
    protected final void publishProgress(final Progress... values) {
        if (cancelled) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    onProgressUpdate(values);
                }
            }
        });
    }

    protected void onPreExecute() {
    }

    /** Background thread; by default runs the parameterless work hook and gives no result. */
    protected Result doInBackground(Params... params) {
        run();
        return null;
    }

    protected void run() {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }
}
