/*
 * Loads a raw response string for a support-library Loader. HttpLoaderBuilder creates and
 * configures the only instance, and loadInBackground calls fetchData on a worker thread. For GET,
 * fetchData appends params to url and sends the result through WorkflowProxy. The lifecycle
 * overrides deliver a held result on start, cancel on stop, and pass results to clients only while
 * the loader is started.
 */
package com.garsadex.pocket.workflow.http;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.protobuf.PB_WorkflowProxyReq;
import com.garsadex.pocket.utils.UrlParamEncoder;
import com.garsadex.pocket.workflow.proto.WorkflowProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用的异步加载器
 */
public class MyHttpAsyncLoader extends AsyncTaskLoader {

    protected String tag = MyHttpAsyncLoader.class.getSimpleName();


    protected String url;
    protected Map<String, String> headers = new HashMap<>();
    /**
     * Appended to url as query parameters by fetchFromUrl; filled only through
     * HttpLoaderBuilder.putParam.
     */
    protected Map<String, Object> params = new HashMap<>();
    /**
     * Stays null unless the builder sets it, and then fetchData returns null.
     */
    protected HttpVerb httpVerb;

    protected String cachedResult;


    @Override
    public void deliverResult(Object data) {
        handleDelivery((String) data);
    }

    @Override
    public Object loadInBackground() {
        return fetchData();

    }

    @Override
    public void onCanceled(Object data) {
        handleCanceled((String) data);
    }

    /**
     * Private, so HttpLoaderBuilder is the only way to obtain an instance.
     */
    private MyHttpAsyncLoader(Context context) {
        super(context);
    }


    public enum HttpVerb {
        GET, POST, PUT, DELETE
    }

    /**
     * Setters change the one loader created in the constructor, and build returns that same object
     * on every call.
     */
    public static class HttpLoaderBuilder {
        private MyHttpAsyncLoader loader;

        public HttpLoaderBuilder(Context context) {
            loader = new MyHttpAsyncLoader(context);
        }

        public void putParam(String key, Object value) {
            // A null or empty key throws, but a null value is stored as is.
            if (TextUtils.isEmpty(key)) throw new NullPointerException("key is null");
            loader.params.put(key, value);
        }

        public void setHttpVerb(HttpVerb httpVerb) {
            loader.httpVerb = httpVerb;
        }

        public void setUrl(String url) {
            loader.url = url;
        }

        public MyHttpAsyncLoader build() {
            return loader;
        }
    }


    public String fetchData() {
        // Only GET sends a request. Any other verb, or no current user bytes, returns null.
        String result = null;
        if (MoaApplication.getInstance2().getCurrentUserBytes() != null) {
            if (HttpVerb.GET == httpVerb) {
                result = fetchFromUrl();

            } else if (HttpVerb.POST == httpVerb) {

            } else if (HttpVerb.PUT == httpVerb) {

            } else if (HttpVerb.DELETE == httpVerb) {

            }
        }
        return result;
    }


    private String fetchFromUrl() {
        String url = this.url;
        // An empty url throws here on the background thread rather than returning null.
        if (TextUtils.isEmpty(url)) throw new NullPointerException("Url is null");
        String newUrl = UrlParamEncoder.appendParams(url, params);
        PB_WorkflowProxyReq param = new PB_WorkflowProxyReq();
        param.url_param = newUrl;
        WorkflowResultCallback callback = new WorkflowResultCallback();
        WorkflowProxy wp = new WorkflowProxy();
        wp.sendRequest(param, callback);
        // This is the callback's raw string, which is null when the proxy reported an error.
        return callback.result;
    }


    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // A held result is delivered without reloading; otherwise forceLoad starts
        // loadInBackground.
        if (this.cachedResult != null) {
            super.deliverResult(cachedResult);
        } else {
            forceLoad();
        }
    }


    @Override
    protected void onStopLoading() {
        super.onStopLoading();

        // Cancels any running load, so its result arrives through onCanceled instead of
        // deliverResult.
        this.cancelLoad();

    }

    public void handleCanceled(String data) {
        super.onCanceled(data);

        cacheResult(data);
    }


    public void handleDelivery(String data) {
        if (isReset()) {//已经是重置状态
            if (data != null) cacheResult(data);
        }

        // Data reaches registered clients only while the loader is started and is otherwise not
        // delivered.
        if (isStarted()) {//loader开始后,
            super.deliverResult(data);
        }

        if (data != null) cacheResult(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Stops any running load before the held result is dropped, so the next start loads again.
        onStopLoading();

        if (cachedResult != null) {
            cacheResult(cachedResult);
            cachedResult = null;
        }
    }


    private void cacheResult(String result) {
    }
}
