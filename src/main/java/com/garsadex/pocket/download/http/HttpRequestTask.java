/*
 * Runs one request on a worker thread and takes its handler through onStart, prepareRequest, the
 * request itself and handleResponse, with onError for any throwable and onFinish always last. With
 * a null handler the request is just sent.
 */
package com.garsadex.pocket.download.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * 在线程池中执行一个请求，并把结果交给handler
 */
class HttpRequestTask implements Runnable {
    private final AbstractHttpClient client;
    private final HttpContext context;
    private final HttpUriRequest request;
    private final DownloadResponseHandler handler;

    HttpRequestTask(AbstractHttpClient client, HttpContext context, HttpUriRequest request,
                    DownloadResponseHandler handler) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (handler != null) {
            handler.onStart();
        }
        try {
            if (handler != null) {
                handler.prepareRequest(request);
            }
            HttpResponse response = client.execute(request, context);
            // On an interrupted thread handleResponse is skipped, so the response is dropped with
            // neither onSuccess nor onError; onFinish still runs.
            if (handler != null && !Thread.currentThread().isInterrupted()) {
                handler.handleResponse(response);
            }
        } catch (Throwable e) {
            if (handler != null) {
                handler.onError(e);
            }
        } finally {
            if (handler != null) {
                handler.onFinish();
            }
        }
    }
}
