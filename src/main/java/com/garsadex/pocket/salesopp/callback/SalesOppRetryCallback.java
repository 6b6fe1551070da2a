/*
 * Decides, for a replayed sales-opportunity request, whether the stored failed-request row named
 * by requestId is removed.
 */
package com.garsadex.pocket.salesopp.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;

import java.sql.SQLException;

/**
 * 商机阶段修改重试的结果: 成功, 或服务端明确拒绝 (负的错误码) 时, 删掉失败请求记录;
 * 其他错误保留记录, 下次再试.
 */
public class SalesOppRetryCallback implements Callback {

    /** 失败请求记录的 id */
    public int requestId;

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        // The row is removed on success or on a negative error code such as -3; an error with code
        // 0 or above, say 5, keeps it for the next retry. A database failure during removal is
        // only logged.
        if (!info.error || info.errorCode < 0) {
            try {
                new FailedRequestManager().deleteRequest(requestId);
            } catch (SQLException e) {
                AppLogger.error("SalesOppRetryCallback", "delete failed request " + requestId, e);
            }
        }
    }
}
