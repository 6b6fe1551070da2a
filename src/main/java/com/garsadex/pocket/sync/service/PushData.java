/*
 * Resends locally cached failed requests through SynFailedRequestManagement, but only when the
 * network is reported available; otherwise the call does nothing.
 */
package com.garsadex.pocket.sync.service;

import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.requestfailed.retry.SynFailedRequestManagement;

public class PushData {

    private final String tag = PushData.class.getSimpleName();

    /**
     * 重发缓存在本地的数据
     */
    public void pushPendingRequests() {
        if (NetChangeReciver.isNetworkAvailable()) {
            SynFailedRequestManagement.getInstance().retryFailedRequests();
        }
    }

}
