/*
 * Keeps the custom pay ways in a CrmConfigCache and offers a read path and a write path.
 * getPayWayNet asks the cache to fetch, which sends a request carrying the cached version through
 * getOrderCustomPayWay and stores the returned list and version; the result then copies the cached
 * list. setPayWay hands its work to runAsync, sends the whole list to the server and, on success,
 * replaces the cache with the server's returned list and version, so a later read sees what the
 * server accepted.
 */
package com.garsadex.pocket.crm_backpay.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.CrmConfigCache;
import com.garsadex.pocket.crm_backpay.net.CrmReceivedPaymentRequests;
import com.garsadex.pocket.crm_backpay.pojo.CrmBpPayWay;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomPayWayGetReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomPayWayGetRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomPayWaySetReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomPayWaySetRsp;
import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.List;

public class CrmBpPayWayService extends BaseService {
    private static CrmConfigCache<CrmBpPayWay> payWayCache = new CrmConfigCache<CrmBpPayWay>(
            "CrmBpManageService.cmGetPayWay", 3, "crm_contract_sync_pay_way_failed",
            CrmBpPayWay.class, CrmBpPayWay[].class, true) {
        @Override
        public Message buildMessage() {
            PB_OrderCustomPayWayGetReq req = new PB_OrderCustomPayWayGetReq();
            int version = this.getVersion();
            // A version of -1 means the cache holds none, so the version field is left unset in
            // the request.
            if(version != -1){
                req.version = version;
            }
            return req;
        }

        @Override
        protected void sendRequest(Callback cb) {
            CrmReceivedPaymentRequests.getOrderCustomPayWay((PB_OrderCustomPayWayGetReq) buildMessage(), cb);
        }

        @Override
        protected <T> void handleResponse(Callback.CallbackInfo<T> info, Callback cb) {
            if (!info.error) {
                PB_OrderCustomPayWayGetRsp rsp = (PB_OrderCustomPayWayGetRsp) info.data;
                // Starts from the cached version and replaces it only when the response carries
                // one; a null response passes a null list with the old version.
                int version = this.getVersion();
                List<CrmBpPayWay> bean = null;
                if (rsp != null) {
                    bean = CrmBpPayWay.fromProtoList(rsp.pay_ways);
                    if (rsp.version != null) {
                        version = rsp.version;
                    }
                }
                this.callbackResult(cb, null, bean, version);
            } else {
                this.callbackError(cb, info.errorCode);
            }
        }
    };

    public static OnReturnResultWithCode<CrmBpPayWay> getPayWayNet() {
        logStart("CrmBpManageService", "getPayWayNet", "");
        final OnReturnResultWithCode<CrmBpPayWay> result = new OnReturnResultWithCode<CrmBpPayWay>();
        payWayCache.fetch(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    // A fresh list is filled from payWayCache.getList(), so a null cache list
                    // gives an empty dataList and the caller never holds the cache's own list
                    // object.
                    result.dataList = new ArrayList<CrmBpPayWay>();
                    List<CrmBpPayWay> data = payWayCache.getList();
                    if (data != null) {
                        result.dataList.addAll(data);
                    }
                }
            }
        }, false);
        logEnd("CrmBpManageService", "getPayWayNet", result);
        return result;
    }

    public static void setPayWay(final List<CrmBpPayWay> payWays, final Callback callback) {
        logStart("CrmBpManageService", "setPayWay", "payWays=" + payWays);
        runAsync(new Runnable() {
            @Override
            public void run() {
                PB_OrderCustomPayWaySetReq req = new PB_OrderCustomPayWaySetReq();
                // Sort ids are reset on the caller's own list objects before conversion, so
                // toProtoList sees the reset values.
                CrmBpPayWay.resetSortIds(payWays);
                req.pay_ways = CrmBpPayWay.toProtoList(payWays);
                CrmReceivedPaymentRequests.setOrderCustomPayWay(req, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (info.error) {
                            // Errors go to the caller's callback unchanged, and the cache keeps
                            // its previous content.
                            CrmBpPayWayService.logError("CrmBpManageService", "setPayWay", "CrmBpProtobufNet.PB_OrderCustomPayWaySetReq", info.errorCode);
                            CallbackUtils.errorCallback(callback, info.errorCode);
                        } else {
                            PB_OrderCustomPayWaySetRsp rsp = (PB_OrderCustomPayWaySetRsp) info.data;
                            // The cache is overwritten with the server's reply rather than the
                            // list that was sent, which keeps the cached version in step with the
                            // server.
                            payWayCache.saveValue(CrmBpPayWay.fromProtoList(rsp.pay_ways), rsp.version);

                            CrmBpPayWayService.logEnd("CrmBpManageService", "setPayWay", null);
                            CallbackUtils.successCallback(callback);
                        }
                    }
                });
            }
        }, callback);
    }
}
