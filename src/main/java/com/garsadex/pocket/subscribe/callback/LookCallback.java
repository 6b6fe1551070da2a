/*
 * Retries a request that carries one CommentData. When run, it wraps the data in a one-item list
 * and hands it to LookProto.getLook with itself as callback. It removes itself from the queue when
 * there is no data or the call throws.
 */
package com.garsadex.pocket.subscribe.callback;

import android.support.annotation.NonNull;

import com.garsadex.pocket.common.callback.AsyncRequestCallback;
import com.garsadex.pocket.look.proto.LookProto;
import com.garsadex.pocket.comment.model.CommentData;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;

import java.util.ArrayList;
import java.util.List;

public class LookCallback extends AsyncRequestCallback<CommentData> {

    public LookCallback(int requestType, FailedRequest.OperateDetailType operateType, @NonNull CommentData lookData) {
        super(requestType, operateType, lookData);
    }

    public LookCallback(@NonNull FailedRequest req) {
        super(req);
    }

    @Override
    public void onCompleted() {
        AppLogger.debug("SendWageToLookCallback.callAgain()调用");
        // A null result has nothing to send, so the request is dropped from the queue instead of
        // calling getLook.
        if (result == null) {
            removeFromQueue();
            return;
        }
        try {
            LookProto.getLook(getLooks(), this);
        } catch (Exception e) {
            AppLogger.error("[SendWageToLookCallback.callAgain]LookProto.getLook 异常", e);
            removeFromQueue();
        }
    }

    public List<CommentData> getLooks(){
        List<CommentData> dataList = new ArrayList<CommentData>();
        dataList.add(result);
        return dataList;
    }
}
