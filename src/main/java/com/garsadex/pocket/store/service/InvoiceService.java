/*
 * Sends an askForInvoice store-proxy request built from the order, invoice type, business type,
 * beneficiary and serialized detail. On success it marks orders as updated in AccountService
 * before passing the server's invoice on; errors pass straight through.
 */
package com.garsadex.pocket.store.service;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.entity.Invoice;
import com.garsadex.pocket.store.entity.InvoiceDetailBase;

/**
 * 发票申请
 */
public class InvoiceService extends StoreService {

    /**
     * 为订单申请发票，成功时回调服务端记录的发票
     *
     * @param type 1 普通发票（InvoiceDetail），2 增值税专用发票（DomainInfo）
     */
    public static void applyInvoice(String beneficiary, String tradeId, int businessType, int type,
                                    InvoiceDetailBase detail, final LoadCallback<Invoice> callback) {
        JsonObject json = buildRequestJson("askForInvoice");
        json.addProperty("tradeId", tradeId);
        json.addProperty("type", type);
        json.addProperty("businessType", businessType);
        json.addProperty("beneficiary", beneficiary);
        // A null detail is added as JSON null, so the field is still present in the request.
        json.add("detail", detail == null ? null : new Gson().toJsonTree(detail));
        StoreService3.call(json, Invoice.class, new LoadCallback<Invoice>() {
            @Override
            public void onSuccess(Invoice invoice) {
                // The flag is set before the caller is notified, so anything the caller refreshes
                // in onSuccess already sees it.
                AccountService.setOrderUpdate(true);
                callback.onSuccess(invoice);
            }

            @Override
            public void onError(int errorCode, String tip) {
                callback.onError(errorCode, tip);
            }
        });
    }
}
