/*
 * Holds the context, request params and reply callback shared by each H5-to-native call. onResult
 * passes a result through the subclass's buildResult and getCallbackName and hands both strings to
 * the JsCallback, doing nothing when no callback was supplied.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;

import org.json.JSONObject;

/**
 * H5和native交互时抽取的公共父类
 */
public abstract class BaseJsCall implements JsCallable {

    protected Context context;
    protected JSONObject params;
    protected JsCallback callback;

    public BaseJsCall(Context context, JSONObject params, JsCallback callback) {
        this.context = context;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void onResult(Object result) {
        if (callback != null) {
            callback.onResult(getCallbackName(), buildResult(result));
        }
    }

    protected abstract String buildResult(Object result);

    protected abstract String getCallbackName();


    public abstract static class JsCallback {
        public abstract void onResult(String callback, String result);
    }
}
