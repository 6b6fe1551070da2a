/*
 * Decides for the HTTP client whether a request that failed with an IOException is sent again,
 * sleeping 1.5 s on the calling thread before each retry.
 */
package com.garsadex.pocket.download.http;

import android.os.SystemClock;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

/**
 * 网络错误时重试，最多maxRetries次，每次间隔1.5秒；未知主机和中断不重试
 */
class RetryHandler implements HttpRequestRetryHandler {
    private static final int RETRY_SLEEP_MILLIS = 1500;
    private final int maxRetries;

    RetryHandler(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // executionCount counts the attempts made so far, starting at 1, so with maxRetries 3 a
        // request can be sent up to 4 times.
        boolean retry = executionCount <= maxRetries
                && !(exception instanceof UnknownHostException)
                && !(exception instanceof InterruptedIOException);
        if (retry) {
            SystemClock.sleep(RETRY_SLEEP_MILLIS);
        }
        return retry;
    }
}
