package com.garsadex.pocket.common.interfaces;

import android.os.Handler;
import android.os.Looper;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.ResultCallback.CallbackResult;
import com.garsadex.pocket.common.callback.SingleCallback;

/**
 * Callback for a request with one result, delivered on the main thread so that the screens may
 * update their views in it. The screens override the result hook under several names; each hook
 * hands the result on to the next one until one of them is overridden:
 * onResult(CallbackInfo), onSingleResult(CallbackInfo), handleResult, onCallback, onResponse, b,
 * then the same result as a CallbackResult (onResult, onSingleResult) and as a SingleCallback.Result.
 */
public abstract class RequestSingleCallbackImpl implements Callback, SingleCallback {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public <T> void deliver(final CallbackInfo<T> info) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onResult(info);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    onResult(info);
                }
            });
        }
    }

    public void onResult(CallbackInfo<?> info) {
        onSingleResult(info);
    }

    public void onSingleResult(CallbackInfo<?> info) {
        handleResult(info);
    }

    public void handleResult(CallbackInfo<?> info) {
        onCallback(info);
    }

    public void onCallback(CallbackInfo<?> info) {
        onResponse(info);
    }

    public void onResponse(CallbackInfo<?> info) {
        b(info);
    }

    public void b(CallbackInfo<?> info) {
        onResult(toResult(info));
    }

    public void onResult(CallbackResult<?> result) {
        onSingleResult(result);
    }

    public void onSingleResult(CallbackResult<?> result) {
        onResult(new SingleCallback.Result<Object>(result.failed, result.errorCode, result.data));
    }

    @Override
    public void onResult(SingleCallback.Result<?> result) {
    }

    @SuppressWarnings("unchecked")
    private static CallbackResult<Object> toResult(CallbackInfo<?> info) {
        CallbackResult<Object> result = new CallbackResult<Object>();
        result.isError = info.error;
        result.hasError = info.error;
        result.failed = info.error;
        result.error = info.error;
        result.errorCode = info.errorCode;
        result.errorInfo = info.errorCode;
        result.data = info.data;
        result.dataList = (java.util.List<Object>) info.dataList;
        result.list = result.dataList;
        return result;
    }
}
