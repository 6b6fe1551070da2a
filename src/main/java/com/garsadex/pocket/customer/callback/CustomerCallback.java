package com.garsadex.pocket.customer.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.log.AppLogger;

/**
 * Answer of a customer modify request sent in the background: the customer the server returns
 * (or, when it returns none, the customer that was sent) is saved locally.
 */
public class CustomerCallback implements Callback {
    private static final String TAG = "CustomerCallback";

    /** The customer that was sent. */
    public Customer customer;

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        if (info.error) {
            AppLogger.info(TAG, "modify customer failed: " + info.errorCode);
            onFailed(info.errorCode);
            return;
        }
        Customer saved = info.data instanceof Customer ? (Customer) info.data : customer;
        if (saved != null) {
            try {
                CustomerDaoImpl.INSTANCE.saveOrUpdate(saved, saved.serverId);
            } catch (Exception e) {
                AppLogger.error(TAG, e);
            }
        }
        onSaved(saved);
    }

    protected void onSaved(Customer saved) {
    }

    protected void onFailed(int errorCode) {
    }
}
