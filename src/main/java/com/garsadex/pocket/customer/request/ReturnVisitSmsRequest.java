package com.garsadex.pocket.customer.request;

import com.garsadex.pocket.customer.callback.PromoSmsRetryCallback;
import com.garsadex.pocket.customer.net.ReturnVisitSmsParam;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;

/**
 * A return-visit SMS to send in the background; if the send fails it goes to the failed-request
 * queue under the given operation and is sent again later.
 */
public class ReturnVisitSmsRequest {
    private final PromoSmsRetryCallback callback;

    public ReturnVisitSmsRequest(int operateType, FailedRequest.OperateDetailType detailType, ReturnVisitSmsParam param) {
        callback = new PromoSmsRetryCallback(operateType, detailType, param);
    }

    /**
     * Writes the send to the app log before it goes out; smsType 1 is a legwork visit, any other a talk.
     */
    public static void record(int smsType, long customerServerId) {
        AppLogger.info("ReturnVisitSms", "send " + (smsType == 1 ? "legwork" : "talk")
                + " return-visit sms, customer=" + customerServerId);
    }

    public void send() {
        callback.onCompleted();
    }
}
