// Stands in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), which no registry serves.
// Billing stand-in: no payment can be made, every call answers as an unpaid, failed order.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** The answer Alipay gives when the order is not paid (status 4000: payment failed). */
    static final String UNPAID = "resultStatus={4000};memo={支付宝不可用，订单未支付};result={}";

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call and answers in Alipay's result format; never paid. */
    public String pay(String orderInfo) {
        return UNPAID;
    }
}
