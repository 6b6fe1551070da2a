package com.garsadex.pocket.customer.callback;

import android.support.annotation.NonNull;

import com.garsadex.pocket.common.callback.AsyncRequestCallback;
import com.garsadex.pocket.customer.net.CustomerRequests;
import com.garsadex.pocket.customer.net.ReturnVisitSmsParam;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;

/**
 * Sends a return-visit (promotion) SMS in the background. A failed first send is queued as a
 * failed request; onCompleted sends the queued one again (see SynFailedRequestManagement).
 */
public class PromoSmsRetryCallback extends AsyncRequestCallback<ReturnVisitSmsParam> {

    /** Retry of a queued send; the stored bytes hold the SMS parameters. */
    public PromoSmsRetryCallback(@NonNull FailedRequest request) {
        super(request);
    }

    /** First send; on failure the parameters are queued under this operation. */
    public PromoSmsRetryCallback(int operateType, FailedRequest.OperateDetailType detailType,
            @NonNull ReturnVisitSmsParam param) {
        super(operateType, detailType, param);
    }

    @Override
    public void onCompleted() {
        if (result == null) {
            removeFromQueue();
            return;
        }
        CustomerRequests.sendReturnVisitSms(result, this);
    }
}
