/*
 * Callbacks for one HTTP request run by HttpRequestTask: onStart, then prepareRequest before
 * sending, then handleResponse with the answer, onError for any throwable, and onFinish at the end
 * in every case.
 */
package com.garsadex.pocket.download.http;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * AsyncHttpClient请求的回调；回调在执行请求的线程中调用
 */
public abstract class DownloadResponseHandler {

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(String content) {
    }

    public void onError(Throwable e) {
    }

    /**
     * 发送请求前调用，子类可以加请求头
     */
    protected void prepareRequest(HttpUriRequest request) {
    }

    /**
     * 处理响应：默认把响应体读成字符串交给onSuccess，状态码300以上当作错误
     */
    protected void handleResponse(HttpResponse response) throws IOException {
        StatusLine status = response.getStatusLine();
        HttpEntity entity = response.getEntity();
        // The body is read before the status check, so a status of 300 or above is thrown only
        // after its entity has been read; HttpRequestTask passes that exception to onError.
        String content = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
        if (status.getStatusCode() >= 300) {
            throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
        }
        onSuccess(content);
    }
}
