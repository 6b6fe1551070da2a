/*
 * Handles the outcome of approving a join request. When the result is an error with a code of zero
 * or above and params was set beforehand, params is serialized and queued with
 * FailedRequestManager under ProtocolCodes.dX for a later retry. ApplyRequestCallback handles the
 * retry's result. Success, negative codes and missing params leave nothing queued.
 */
package com.garsadex.pocket.roster.callback;

import android.app.Activity;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * 审批加入单位申请的结果：因网络等原因失败（错误码大于 0）时把请求存起来，稍后由失败请求重试发出。
 */
public class ApplyCallback implements Callback {
    private static final String TAG = "ApplyCallback";

    /** 存起来待重试的审批：申请 id 与结果（大于 0 同意，否则拒绝） */
    public static class ApplyRequestParams implements Serializable {
        private static final long serialVersionUID = 1L;
        public long appId;
        public int status;
    }

    private final Activity activity;
    /**
     * Must be assigned before the result arrives; while it is null, nothing is queued.
     */
    public ApplyRequestParams params;

    public ApplyCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        // Only negative codes are treated as final; e.g. code -3 is dropped, while code 0 or 5 is
        // queued.
        if (info == null || !info.error || info.errorCode < 0 || params == null) {
            return;
        }
        try {
            new FailedRequestManager().addRequest(ProtocolCodes.dX, FailedRequest.OperateDetailType.UPDATE,
                    DatabaseUtils.serialize(params));
        } catch (SQLException e) {
            AppLogger.error(TAG, "save failed apply: " + e);
        } catch (IOException e) {
            AppLogger.error(TAG, "save failed apply: " + e);
        }
    }
}
