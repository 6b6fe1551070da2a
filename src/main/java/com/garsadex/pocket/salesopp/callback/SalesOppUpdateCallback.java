/*
 * Adds a change notification for the updated opportunity to the failed-request cleanup.
 */
package com.garsadex.pocket.salesopp.callback;

import com.garsadex.pocket.salesopp.activity.SalesOppBaseActivity;

/**
 * 商机更新重试的结果: 同 SalesOppRetryCallback 处理失败请求记录, 成功时通知商机列表刷新该商机.
 */
public class SalesOppUpdateCallback extends SalesOppRetryCallback {

    /** 更新的商机 serverId */
    public long salesOppId;

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        // Cleanup runs first, so the row is removed on a negative code even though no notification
        // follows.
        super.deliver(info);
        // Only a successful update notifies the list.
        if (!info.error) {
            SalesOppBaseActivity.notifyOppChanged(salesOppId, 3, false);
        }
    }
}
