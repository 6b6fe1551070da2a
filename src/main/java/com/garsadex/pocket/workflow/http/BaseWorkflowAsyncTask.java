/*
 * Runs one workflow request on an AsyncTask background thread, turns the JSON reply into a
 * BaseWorkflowResp, and hands it to a listener on the UI thread. doInBackground asks getMethod
 * which execute method to run. Each execute method strips the base prefix from url, wraps the rest
 * in a PB_WorkflowProxyReq, and sends it through a new WorkflowProxy with a fresh
 * WorkflowResultCallback. It reads that callback's fields as soon as sendRequest returns and feeds
 * them to parseResponse. Subclasses pick the method by overriding getMethod and supply the request
 * body through getPostBody.
 */
package com.garsadex.pocket.workflow.http;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_WorkflowProxyReq;
import com.garsadex.pocket.workflow.common.WorkflowOptionLookup;
import com.garsadex.pocket.workflow.entity.response.BaseWorkflowResp;
import com.garsadex.pocket.workflow.proto.WorkflowProxy;

import org.apache.http.ParseException;

public abstract class BaseWorkflowAsyncTask extends AsyncTask<Object, Object, Object> {
    private final String tag = BaseWorkflowAsyncTask.class.getSimpleName();
    protected String url;
    protected Gson gson = new Gson();

    public BaseWorkflowAsyncTask(String url) {
        super();
        this.url = url;
    }

    public enum HttpMethod {
        GET, POST, JSON
    }

    /**
     * Returns this so the call can be chained before execute. The listener must be set before the
     * task finishes, because onPostExecute reads the field only once.
     */
    public BaseWorkflowAsyncTask setCallback(OnResultListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * When this is null the parsed result is computed but dropped.
     */
    public OnResultListener callback;

    public interface OnResultListener {
        void onResult(Object result);
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object result = null;
        HttpMethod method = getMethod();
        if (method == HttpMethod.GET) {
            result = executeGet();

        } else if (method == HttpMethod.POST) {
            result = executePost();

        } else if (method == HttpMethod.JSON) {
            result = executeJson();
        }
        return result;
    }

    /**
     * Sends no body. Only the path and query that remain after stripBaseUrl travel in url_param.
     */
    protected Object executeGet() {
        Object result = null;
        if (TextUtils.isEmpty(url)) return result;
        PB_WorkflowProxyReq param = new PB_WorkflowProxyReq();
        param.url_param = this.stripBaseUrl(url);
        WorkflowResultCallback callback = new WorkflowResultCallback();
        WorkflowProxy wp = new WorkflowProxy();
        wp.sendRequest(param, callback);
        result = this.parseResponse(callback.result, callback.errorCode);
        return result;
    }

    /**
     * Matches the GET path except that it fills post_body from the subclass.
     */
    protected Object executePost() {
        Object result = null;
        if (TextUtils.isEmpty(url)) return result;
        PB_WorkflowProxyReq param = new PB_WorkflowProxyReq();
        param.url_param = this.stripBaseUrl(url);
        param.post_body = this.getPostBody();
        WorkflowResultCallback callback = new WorkflowResultCallback();
        WorkflowProxy wp = new WorkflowProxy();
        wp.sendRequest(param, callback);
        result = this.parseResponse(callback.result, callback.errorCode);
        return result;
    }

    /**
     * Builds exactly the same proxy request as executePost, because PB_WorkflowProxyReq is given
     * only url_param and post_body here and no method field.
     */
    protected Object executeJson() {
        Object result = null;
        if (TextUtils.isEmpty(url)) return result;
        PB_WorkflowProxyReq param = new PB_WorkflowProxyReq();
        param.url_param = this.stripBaseUrl(url);
        param.post_body = this.getPostBody();
        WorkflowResultCallback callback = new WorkflowResultCallback();
        WorkflowProxy wp = new WorkflowProxy();
        wp.sendRequest(param, callback);
        result = this.parseResponse(callback.result, callback.errorCode);
        return result;
    }

    /**
     * 去掉url里的基本url
     */
    protected String stripBaseUrl(String url) {
        if (url != null && url.contains(WorkflowOptionLookup.ApplyRequestHelper.getUrlPrefix())) {
            url = url.replace(WorkflowOptionLookup.ApplyRequestHelper.getUrlPrefix(), "");
        }
        return url;
    }


    @Override
    protected void onPostExecute(Object result) {
        if (this.callback != null) callback.onResult(result);
    }


    /**
     * A negative error code or an empty body skips parsing and yields a response that carries only
     * that errorCode, for example -2 with no body gives errorCode -2. Otherwise Gson fills the
     * response. If success is false, the transport code overwrites whatever errorCode came in the
     * JSON. If parsing throws, the exception is logged and null is returned.
     */
    protected Object parseResponse(String resultStr, int error) {
        BaseWorkflowResp baseResp = null;
        if (error < 0 || TextUtils.isEmpty(resultStr)) {
            baseResp = new BaseWorkflowResp();
            baseResp.errorCode = error;
            return baseResp;
        }
        try {
            baseResp = gson.fromJson(resultStr, BaseWorkflowResp.class);
            if (!baseResp.success) baseResp.errorCode = error;

        } catch (ParseException | JsonParseException e) {
            AppLogger.info(tag, Log.getStackTraceString(e));
        }
        return baseResp;
    }

    /**
     * Subclasses override this to select POST or JSON; the base class sends GET.
     */
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    /**
     * Only the POST and JSON paths call this, but every subclass must implement it.
     */
    protected abstract String getPostBody();
}
