/*
 * Handles a retried approval: queued request requestId is deleted unless the result is an error
 * with code zero or above, which stays queued. A null info also deletes it.
 */
package com.garsadex.pocket.roster.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;

import java.sql.SQLException;

/**
 * 重试审批的结果：成功或服务器拒绝（错误码小于 0）时删除存着的失败请求，其它错误留待下次重试。
 */
public class ApplyRequestCallback implements Callback {
    /**
     * Must be set to the queued request's id before delivery.
     */
    public int requestId;

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        if (info != null && info.error && info.errorCode >= 0) {
            return;
        }
        try {
            new FailedRequestManager().deleteRequest(requestId);
        } catch (SQLException e) {
            AppLogger.error("ApplyRequestCallback", "delete: " + e);
        }
    }
}
