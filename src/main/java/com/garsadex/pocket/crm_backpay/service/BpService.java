/*
 * Pages one customer's payments received from the server and relays each page to a listener
 * registered for that customer. getBpsByCustomer fills its returned result inside the request
 * callback, then reads the customer's listener under a lock and passes it the same rows.
 * registerCallback sets that listener or, given null, removes it, so each customer has at most
 * one, and a later registration replaces an earlier one.
 */
package com.garsadex.pocket.crm_backpay.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.crm_backpay.net.CrmReceivedPaymentRequests;
import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetByCustomerReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetByCustomerRsp;

import java.util.HashMap;
import java.util.Map;

/**
 * Payments received of one customer (the customer detail's payments tab).
 */
public class BpService extends BaseService {

    /** Listeners for a customer's pages, each told of the rows of every later page. */
    private static final Map<Long, Callback> CALLBACKS = new HashMap<Long, Callback>();

    /** A page of the customer's payments, newest first, after the given row (null: first page). */
    public static OnReturnResultWithCode<CrmBpLineVo> getBpsByCustomer(final long customerId, int count, CrmBpLineVo from) {
        // The callback fills this result before the method returns it.
        final OnReturnResultWithCode<CrmBpLineVo> result = new OnReturnResultWithCode<CrmBpLineVo>();
        PB_ReceivedPaymentsGetByCustomerReq req = new PB_ReceivedPaymentsGetByCustomerReq();
        req.customer_id = customerId;
        req.count = count;
        // The cursor is the created time of the row to continue after. With no row, or a row
        // without a backpay, create_time stays unset and the first page is asked for.
        if (from != null && from.backpay != null) {
            req.create_time = from.backpay.createdTime;
        }
        CrmReceivedPaymentRequests.getReceivedPaymentsByCustomer(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    // On error the listener is not told, and only the result carries the code.
                    logError("BpService", "getBpsByCustomer", "PB_ReceivedPaymentsGetByCustomerReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                    return;
                }
                PB_ReceivedPaymentsGetByCustomerRsp rsp = (PB_ReceivedPaymentsGetByCustomerRsp) info.data;
                // No local rows and no deletions are passed, so the merge only turns server rows
                // into line vos.
                CrmBpPvService.mergeLineResult(result, null, rsp == null ? null : rsp.receive_payments, null);
                if (rsp != null && rsp.total != null) {
                    // total is left unset when the response has none.
                    result.total = rsp.total.intValue();
                }
                Callback listener;
                // The lock covers only the map read, and the listener is called outside it.
                synchronized (CALLBACKS) {
                    listener = CALLBACKS.get(customerId);
                }
                if (listener != null) {
                    // The listener gets only the rows, not the total.
                    CallbackUtils.successCallback(listener, result.dataList);
                }
            }
        });
        return result;
    }

    /**
     * A null callback removes the customer's listener. Otherwise the new listener replaces any
     * earlier one for that id.
     */
    public static void registerCallback(long customerId, Callback callback) {
        synchronized (CALLBACKS) {
            if (callback == null) {
                CALLBACKS.remove(customerId);
            } else {
                CALLBACKS.put(customerId, callback);
            }
        }
    }
}
