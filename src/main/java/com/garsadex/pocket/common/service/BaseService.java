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

    public static void logParams(String cls, String method, Object detail) {
        log(cls, method, "params " + detail);
    }

    public static void logRequest(String cls, String method, Object detail) {
        log(cls, method, "request " + detail);
    }

    public static void logEnd(String cls, String method, Object result) {
        log(cls, method, "end " + result);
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

    public static void logNetError(String cls, String method, String detail, int code) {
        logError(cls, method, "net " + detail, code);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
