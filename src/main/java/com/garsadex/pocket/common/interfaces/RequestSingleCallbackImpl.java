package com.garsadex.pocket.common.interfaces;

import android.os.Handler;
import android.os.Looper;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.SingleCallback;

/**
 * Callback for a request with one result, delivered on the main thread so that the screens may
 * update their views in it. Screens override onResult(CallbackInfo), or onResult(SingleCallback.Result)
 * for the result in SingleCallback's form.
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
        onResult(new SingleCallback.Result<Object>(info.error, info.errorCode, info.data));
    }

    @Override
    public void onResult(SingleCallback.Result<?> result) {
    }
}
