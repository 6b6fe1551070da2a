package com.garsadex.pocket.common.service;

import android.util.Log;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.config.ErrorCodes;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the module services: a shared worker pool for the work they do off the main thread,
 * and trace helpers that log "Class.method: detail". The services name the same helpers in
 * several ways (logStart/logBegin/logEnter, logEnd/logExit/logResult ...); all write one line.
 */
public class BaseService {

    private static final String TAG = "Service";

    /** Worker pool shared by every service. */
    protected static final ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Runs task on the worker pool. When it throws, callback (a Callback or a ResultCallback; may
     * be null) gets an error, so the caller is never left waiting.
     */
    public static void runAsync(final Runnable task, final Object callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    Log.e(TAG, "background task failed", e);
                    deliverError(callback);
                }
            }
        });
    }

    public static void runInBackground(Runnable task, Object callback) {
        runAsync(task, callback);
    }

    public static void executeAsync(Runnable task, Object callback) {
        runAsync(task, callback);
    }

    public static void executeTask(Runnable task, Object callback) {
        runAsync(task, callback);
    }

    private static void deliverError(Object callback) {
        if (callback instanceof Callback) {
            Callback.CallbackInfo<Object> info = new Callback.CallbackInfo<Object>();
            info.error = true;
            info.errorCode = ErrorCodes.DEFAULT_ERROR;
            ((Callback) callback).deliver(info);
        } else if (callback instanceof ResultCallback) {
            ((ResultCallback<?>) callback).onError(ErrorCodes.DEFAULT_ERROR);
        }
    }

    // ---- 日志 ----

    public static void log(String cls, String method, Object detail) {
        Log.d(TAG, cls + "." + method + ": " + detail);
    }

    public static void logStart(String cls, String method, Object detail) {
        log(cls, method, "start " + detail);
    }

    public static void logBegin(String cls, String method, Object detail) {
        logStart(cls, method, detail);
    }

    public static void logEnter(String cls, String method, Object detail) {
        logStart(cls, method, detail);
    }

    public static void logCallStart(String cls, String method, Object detail) {
        logStart(cls, method, detail);
    }

    public static void logParams(String cls, String method, Object detail) {
        log(cls, method, "params " + detail);
    }

    public static void logRequest(String cls, String method, Object detail) {
        log(cls, method, "request " + detail);
    }

    public static void logEnd(String cls, String method, Object result) {
        log(cls, method, "end " + result);
    }

    public static void logExit(String cls, String method, Object result) {
        logEnd(cls, method, result);
    }

    public static void logResult(String cls, String method, Object result) {
        logEnd(cls, method, result);
    }

    public static void logCallEnd(String cls, String method, Object result) {
        logEnd(cls, method, result);
    }

    public static void logCallResult(String cls, String method, Object result) {
        logEnd(cls, method, result);
    }

    public static void logInfo(String cls, String method, Object detail) {
        log(cls, method, detail);
    }

    public static void logDetail(String cls, String method, Object detail) {
        log(cls, method, detail);
    }

    public static void logMessage(String cls, String method, Object detail) {
        log(cls, method, detail);
    }

    public static void logMethodCall(String cls, String method, Object detail) {
        log(cls, method, detail);
    }

    public static void logPush(String cls, String method, int code, String detail) {
        log(cls, method, "push " + code + " " + detail);
    }

    public static void logWarn(String cls, String method, Object detail) {
        Log.w(TAG, cls + "." + method + ": " + detail);
    }

    public static void logError(String cls, String method, Object detail) {
        Log.e(TAG, cls + "." + method + ": " + detail);
    }

    /** cause is an error code or an exception. */
    public static void logError(String cls, String method, String detail, Object cause) {
        if (cause instanceof Throwable) {
            Log.e(TAG, cls + "." + method + ": " + detail, (Throwable) cause);
        } else {
            logError(cls, method, detail + " (" + cause + ")");
        }
    }

    public static void logErrorCode(String cls, String method, String detail, int code) {
        logError(cls, method, detail, code);
    }

    public static void logNetError(String cls, String method, String detail, int code) {
        logError(cls, method, "net " + detail, code);
    }

    public static void logFailure(String cls, String method, String detail, Object cause) {
        logError(cls, method, detail, cause);
    }

    public static void logException(String cls, String method, String detail, Exception e) {
        logError(cls, method, detail, e);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
