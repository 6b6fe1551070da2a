package com.garsadex.pocket.common.interfaces;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.pocket.common.callback.Callback;

/**
 * Callback carrying a type chosen by its creator (the request it answers), delivered on the main
 * thread so that screens may update their views in it. Senders call deliver or onResult with the
 * result; the screens override onResult(int, CallbackInfo).
 */
public abstract class CallbackWithType implements Callback {

    private final int type;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onResult(msg.what, (CallbackInfo<?>) msg.obj);
        }
    };

    public CallbackWithType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        onResult(info);
    }

    public void onResult(CallbackInfo<?> info) {
        if (Looper.myLooper() == handler.getLooper()) {
            onResult(type, info);
        } else {
            handler.obtainMessage(type, info).sendToTarget();
        }
    }

    /** Hook for the screens; the result is dropped otherwise. */
    public void onResult(int type, CallbackInfo<?> info) {
    }

    /** Download progress: downSize of size bytes of the file hashCode have arrived. */
    public void onProgress(String hashCode, long size, long downSize) {
    }
}
