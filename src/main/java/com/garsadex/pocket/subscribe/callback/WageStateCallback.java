/*
 * Retries marking a wage entry as read. When run, it sends the stored Long with the current did
 * and server id from ApplicationUtils to WageProtoNet.setReadStatus, passing itself as callback. A
 * null value or an exception removes it from the queue.
 */
package com.garsadex.pocket.subscribe.callback;

import android.support.annotation.NonNull;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.AsyncRequestCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.subscribe.model.WageProtoNet;

public class WageStateCallback extends AsyncRequestCallback<Long> {

    public WageStateCallback(int requestType, FailedRequest.OperateDetailType operateType, @NonNull Long longs) {
        super(requestType, operateType, longs);
    }

    public WageStateCallback(@NonNull FailedRequest req) {
        super(req);
    }

    @Override
    public void onCompleted() {
        AppLogger.debug("SendWageStateCallback.callAgain()调用");
        if (result == null) {
            removeFromQueue();
            AppLogger.debug("SendWageStateCallback.callAgain()param = null");
            return;
        }
        // did and uid are read when the retry runs, not when the request was queued, so they come
        // from the current session.
        long did = ApplicationUtils.getDid();
        long uid = ApplicationUtils.getServerId();
        try {
            WageProtoNet.setReadStatus(did, uid, result.longValue(), this);
        } catch (Exception e) {
            AppLogger.error("[SendWageStateCallback.callAgain]WageProtoNet.setReadStatus 异常", e);
            removeFromQueue();
        }
    }
}
