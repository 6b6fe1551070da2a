package com.garsadex.pocket.common.interfaces;

import android.os.Handler;
import android.os.Looper;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.ResultCallback.CallbackResult;

/**
 * Callback carrying a status chosen by its creator, taking the outcome as a CallbackResult on the
 * main thread: onResult(status, result).
 */
public abstract class ResultCallback implements Callback {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final int status;

    public ResultCallback(int status) {
        this.status = status;
    }

    public abstract void onResult(int status, CallbackResult<?> result);

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        CallbackResult<T> result = new CallbackResult<T>();
        boolean failed = info == null || info.error;
        result.isError = failed;
        if (info != null) {
            result.errorCode = info.errorCode;
            result.data = info.data;
            result.dataList = info.dataList;
        }
        deliver(result);
    }

    /** Hands the outcome to onResult on the main thread. */
    public void deliver(final CallbackResult<?> result) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onResult(status, result);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    onResult(status, result);
                }
            });
        }
    }
}
