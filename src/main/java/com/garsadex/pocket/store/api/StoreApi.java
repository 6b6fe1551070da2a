/*
 * Wraps four protobuf calls to service 26 in anonymous ProtoRequest2 objects: each builds its
 * request in buildRequest, sends it with send, and decodes the reply with Wire in parseResponse.
 * Every reply follows one rule: a negative result code goes to CallbackUtils.errorCallback, and
 * anything else, including a missing code, counts as success. The proxy and status calls deliver
 * the whole reply as data, the config call delivers its list as dataList, and the bought check
 * turns the status reply into an empty success or an ERROR_NOT_BOUGHT error.
 */
package com.garsadex.pocket.store.api;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_DcGetProductConfigReq;
import com.garsadex.pocket.protobuf.PB_DcGetProductConfigRsp;
import com.garsadex.pocket.protobuf.PB_DcGetProductStatusReq;
import com.garsadex.pocket.protobuf.PB_DcGetProductStatusRsp;
import com.garsadex.pocket.protobuf.PB_StoreProxyReq;
import com.garsadex.pocket.protobuf.PB_StoreProxyRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 商店模块的网络接口（服务类型 26）
 */
public class StoreApi {

    /** 服务类型：数据中心/商店 */
    private static final short SERVER_TYPE = 26;

    /**
     * 商店代理请求：JSON 请求串放在 req_data，应答 JSON 在 rsp_data。
     * 协议码表里没有这一项，取 26 号服务的下一个序号。
     */
    public static final int STORE_PROXY = 0x1A00000C; // 26/12

    /** 商品未购买时的错误码 */
    public static final int ERROR_NOT_BOUGHT = 1;

    /**
     * 发送商店代理请求，成功时 data 为 PB_StoreProxyRsp
     *
     * @param reqJson 由 StoreService.buildRequestJson 构建的请求 JSON
     */
    public static void requestStoreProxy(final String reqJson, Callback callback) {
        // reqJson is captured by the anonymous request and only read when buildRequest runs.
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_StoreProxyReq req = new PB_StoreProxyReq();
                req.req_data = reqJson;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream is, Callback callback) throws IOException {
                PB_StoreProxyRsp rsp = new Wire().parseFrom(is, PB_StoreProxyRsp.class);
                // Worked case: result -2 reports error -2 with no data; result 0 or an absent
                // result delivers the reply, even if rsp_data is empty.
                if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                    return;
                }
                CallbackInfo<PB_StoreProxyRsp> info = new CallbackInfo<PB_StoreProxyRsp>();
                info.data = rsp;
                callback.deliver(info);
            }
        }.send(SERVER_TYPE, STORE_PROXY, callback);
    }

    /**
     * 读取商品配置，成功时 dataList 为 PB_ProductConfig 列表
     */
    public static void getProductConfigs(final String functionName, Callback callback) {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_DcGetProductConfigReq req = new PB_DcGetProductConfigReq();
                // singletonList is immutable, so it is copied into an ArrayList to give the
                // request a modifiable list.
                req.product_name = new ArrayList<String>(Collections.singletonList(functionName));
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream is, Callback callback) throws IOException {
                PB_DcGetProductConfigRsp rsp = new Wire().parseFrom(is, PB_DcGetProductConfigRsp.class);
                if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                    return;
                }
                CallbackInfo<PB_DcGetProductConfigRsp.PB_ProductConfig> info = new CallbackInfo<PB_DcGetProductConfigRsp.PB_ProductConfig>();
                // configs is handed over as is, with no check for null or empty.
                info.dataList = rsp.configs;
                callback.deliver(info);
            }
        }.send(SERVER_TYPE, ProtocolCodes.DC_GET_PRODUCT_CONFIG, callback);
    }

    /**
     * 查询商品的购买状态，成功时 data 为 PB_DcGetProductStatusRsp
     */
    public static void getProductStatus(final List<String> productNames, Callback callback) {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_DcGetProductStatusReq req = new PB_DcGetProductStatusReq();
                // The names are copied into a new list when the request is built; a null list
                // makes that copy throw.
                req.product_name = new ArrayList<String>(productNames);
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream is, Callback callback) throws IOException {
                PB_DcGetProductStatusRsp rsp = new Wire().parseFrom(is, PB_DcGetProductStatusRsp.class);
                if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                    return;
                }
                CallbackInfo<PB_DcGetProductStatusRsp> info = new CallbackInfo<PB_DcGetProductStatusRsp>();
                info.data = rsp;
                callback.deliver(info);
            }
        }.send(SERVER_TYPE, ProtocolCodes.DC_GET_PRODUCT_STATUS, callback);
    }

    /**
     * 查询商品是否已购买：已购买且未过期时成功，否则以 ERROR_NOT_BOUGHT 报错
     */
    public static void requestProductBought(final String productName, long contactId, Callback callback) {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_DcGetProductStatusReq req = new PB_DcGetProductStatusReq();
                req.product_name = new ArrayList<String>(Collections.singletonList(productName));
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream is, Callback callback) throws IOException {
                PB_DcGetProductStatusRsp rsp = new Wire().parseFrom(is, PB_DcGetProductStatusRsp.class);
                if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                    return;
                }
                // A missing pstatus list skips the loop and ends in ERROR_NOT_BOUGHT.
                if (rsp.pstatus != null) {
                    for (PB_DcGetProductStatusRsp.PB_ProductStatus ps : rsp.pstatus) {
                        // status null or 0 means not bought; end_time null or 0 means no expiry,
                        // so only a positive end time already in the past marks it expired.
                        // Example: status 1 with end_time 0 succeeds, status 1 with an end time an
                        // hour ago does not.
                        boolean bought = ps.status != null && ps.status != 0;
                        boolean expired = ps.end_time != null && ps.end_time > 0
                                && ps.end_time < System.currentTimeMillis();
                        // Entries for other names are skipped and a null productName never
                        // matches; the first valid matching entry wins, so an expired duplicate
                        // does not hide a valid one.
                        if (productName != null && productName.equals(ps.product_name) && bought && !expired) {
                            // Success carries an empty CallbackInfo; the caller only learns that
                            // the product is bought.
                            callback.deliver(new CallbackInfo<Boolean>());
                            return;
                        }
                    }
                }
                // ERROR_NOT_BOUGHT is 1, apart from the negative codes passed on above, so callers
                // can tell not bought from a server error.
                CallbackUtils.errorCallback(callback, ERROR_NOT_BOUGHT);
            }
        }.send(SERVER_TYPE, ProtocolCodes.DC_GET_PRODUCT_STATUS, callback);
    }
}
