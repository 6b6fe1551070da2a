/*
 * Resubmits an invoice whose earlier request failed and was queued. onCompleted decodes the stored
 * request bytes as JSON into an Invoice. It then calls StoreService3.submitInvoice with the
 * invoice detail for type 1 or the domain info for type 2; other types are dropped. onSuccess and
 * removeFromQueue only defer to the base class.
 */
package com.garsadex.pocket.store.service;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.garsadex.pocket.common.callback.AsyncRequestCallback;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.store.entity.Invoice;

/**
 * 发票请求失败后的重试回调
 */
public class InvoiceRetryCallback extends AsyncRequestCallback {

    public InvoiceRetryCallback(@NonNull FailedRequest failedRequest) {
        super(failedRequest);
    }

    @Override
    public void onSuccess(Callback.CallbackInfo response) {
        super.onSuccess(response);
    }

    @Override
    protected void removeFromQueue() {
        super.removeFromQueue();
    }

    @Override
    public void onCompleted() {
        try {
            if (failedRequest != null && failedRequest.byteArray != null) {
                // Bytes are decoded with the platform default charset, so they must have been
                // written in a compatible encoding.
                String jsonStr = new String(failedRequest.byteArray);
                Gson gson = new Gson();
                Invoice invoice = gson.fromJson(jsonStr, Invoice.class);
                if (invoice.type == 1) {
                    StoreService3.submitInvoice(invoice.invoiceId, invoice.tradeId, 0, invoice.type, invoice.parseInvoiceDetail());
                } else if (invoice.type == 2) {
                    StoreService3.submitInvoice(invoice.invoiceId, invoice.tradeId, 0, invoice.type, invoice.parseDomainInfo());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
