package com.garsadex.pocket.customer.callback;

import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;

/**
 * Answer of a retried customer modify request: once the server has answered the customer is
 * saved and the stored failed request is dropped. A refusal (negative code) also drops it; other
 * errors keep it for the next retry.
 */
public class ModifyCustomerCallback extends CustomerCallback {
    private static final String TAG = "ModifyCustomerCallback";

    /** Id of the stored failed request this retry belongs to. */
    public int requestId;

    @Override
    protected void onSaved(Customer saved) {
        deleteRequest();
    }

    @Override
    protected void onFailed(int errorCode) {
        if (errorCode < 0) {
            deleteRequest();
        }
    }

    private void deleteRequest() {
        try {
            new FailedRequestManager().deleteRequest(requestId);
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        }
    }
}
