/*
 * Static wrappers for the order protocol, each of which sends the caller's protobuf message and
 * reports the outcome to a Callback. Every method builds an anonymous ProtoRequest2 whose
 * buildRequest returns the given message and calls send with a server number (81, or 82 for one
 * branch of setVerifyPerson) and a ProtocolCodes command. Except for createOrder, each response
 * goes through onResponse: a null response is reported as error code 10, a negative result as an
 * error with that code, and anything else as success carrying the whole response or one chosen
 * field. createOrder instead overrides parseResponse, decodes the bytes with Wire and treats any
 * nonzero result as an error. The push constants only name incoming codes; nothing in this class
 * sends them.
 */
package com.garsadex.pocket.crm_order.net;

import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.crm_order.req.OrderBatch;
import com.garsadex.pocket.protobuf.order.PB_GroupSelectReq;
import com.garsadex.pocket.protobuf.order.PB_GroupSelectRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisNRpReq;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisNRpRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisReq;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisRiskReq;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisRiskRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisRpReq;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisRpRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisTrendReq;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisTrendRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderCountGetByCustReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCountGetByCustRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderCreateReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCreateRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomSettingGetReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomSettingGetRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomSettingUpdateReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomSettingUpdateRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomerListGetReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomerListGetRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_OrderDeleteRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderGetByCustomerReq;
import com.garsadex.pocket.protobuf.order.PB_OrderGetByCustomerRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderGetDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_OrderGetDeleteRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderGetReq;
import com.garsadex.pocket.protobuf.order.PB_OrderGetRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderModifyReq;
import com.garsadex.pocket.protobuf.order.PB_OrderModifyRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderRecoveryReq;
import com.garsadex.pocket.protobuf.order.PB_OrderRecoveryRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderUndoReq;
import com.garsadex.pocket.protobuf.order.PB_OrderUndoRsp;
import com.garsadex.pocket.protobuf.order.PB_OrdersGetDetailPartReq;
import com.garsadex.pocket.protobuf.order.PB_OrdersGetDetailPartRsp;
import com.garsadex.pocket.protobuf.order.PB_OrdersGetDetailReq;
import com.garsadex.pocket.protobuf.order.PB_OrdersGetDetailRsp;
import com.garsadex.pocket.protobuf.order.PB_VerifyPersonGetReq;
import com.garsadex.pocket.protobuf.order.PB_VerifyPersonGetRsp;
import com.garsadex.pocket.protobuf.order.PB_VerifyPersonSetReq;
import com.garsadex.pocket.protobuf.order.PB_VerifyPersonSetRsp;
import com.garsadex.pocket.protobuf.order.PB_WorkFlowDefineGetReq;
import com.garsadex.pocket.protobuf.order.PB_WorkFlowDefineGetRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 客户订单相关协议
 *
 */
public class CrmOrderApi {

    /** Pushes of server 81 that ProtocolCodes does not name: an order changed, the order settings changed, the approvers changed. */
    public static final int ORDER_CHANGE_PUSH = 0x51000019; // 81/25
    /**
     * Same layout as the codes beside it: the top byte 0x51 is 81, the server number, and the low
     * bits 0x1A are 26, the command.
     */
    public static final int ORDER_SETTING_CHANGE_PUSH = 0x5100001A; // 81/26
    /**
     * The three push codes are consecutive, 0x19 to 0x1B, which is 25 to 27.
     */
    public static final int VERIFY_PERSON_CHANGE_PUSH = 0x5100001B; // 81/27


    /**
     * 获取订单详情
     *
     * @param req 待请求的proto
     * @throws Exception
     */
    public static void getOrder(final PB_OrderGetReq req, Callback callback)
            throws Exception {
        // Fetches one order, and on success delivers the whole PB_OrderGetRsp rather than a single
        // field.
        new ProtoRequest2<PB_OrderGetRsp>() {

            @Override
            public Message buildRequest() {
                // Returns the caller's message reference unchanged; any edit the caller makes to
                // req before sending shows up in what is sent.
                return req;
            }

            @Override
            public void onResponse(PB_OrderGetRsp res) throws IOException {
                // A missing response is never passed to the callback as data; it is mapped to
                // error code 10.
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res);
                }
            }

        }.send((short) 81, ProtocolCodes.ORDER_GET, callback);
    }

    /**
     * 获取公司订单配置
     *
     * @param req
     * @throws Exception
     */
    public static void getOrderCustomSetting(final PB_OrderCustomSettingGetReq req, Callback callback)
            throws Exception {
        // Reads the company's order configuration.
        new ProtoRequest2<PB_OrderCustomSettingGetRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrderCustomSettingGetRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    // Success delivers only res.setting, not the wrapping response, so callers
                    // cannot read result here.
                    CallbackUtils.successCallback(callback, res.setting);
                }
            }

        }.send((short) 81, ProtocolCodes.ORDER_CUSTOM_SETTING_GET, callback);
    }

    /**
     * 更新公司订单的配置
     *
     * @param req
     * @throws Exception
     */
    public static void updateOrderCustomSetting(final PB_OrderCustomSettingUpdateReq req, Callback callback)
            throws Exception {
        // Update call; on success it delivers the setting echoed back in the response, again as
        // the bare setting field.
        new ProtoRequest2<PB_OrderCustomSettingUpdateRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrderCustomSettingUpdateRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res.setting);
                }
            }

        }.send((short) 81, ProtocolCodes.ORDER_CUSTOM_SETTING_UPDATE, callback);
    }

    /**
     * 获取核算人相关配置
     *
     * @param req
     * @throws Exception
     */
    public static void getVerifyPerson(final PB_VerifyPersonGetReq req, Callback callback)
            throws Exception {
        // Reads the verifier configuration and delivers only the verify_person field on success.
        new ProtoRequest2<PB_VerifyPersonGetRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_VerifyPersonGetRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res.verify_person);
                }
            }

        }.send((short) 81, ProtocolCodes.VERIFY_PERSON_GET, callback);
    }

    /**
     * 设置核算人配置
     *
     * @param req
     * @param isNew 选择发送的协议
     * @throws Exception
     */
    public static void setVerifyPerson(final PB_VerifyPersonSetReq req, Callback callback, final boolean isNew)
            throws Exception {
        // The request is kept in a variable so that one response handler can be sent through
        // either of two routes chosen below.
        ProtoRequest2<PB_VerifyPersonSetRsp> protoRequest = new ProtoRequest2<PB_VerifyPersonSetRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_VerifyPersonSetRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    // Success carries no payload; the caller only learns that the set worked.
                    CallbackUtils.successCallback(callback);
                }
            }

        };
        // isNew true sends VERIFY_PERSON_SET to server 81, and false sends VERIFY_PERSON_UPDATE to
        // server 82, so both the command and the server number change.
        if (isNew) {
            protoRequest.send((short) 81, ProtocolCodes.VERIFY_PERSON_SET, callback);
        } else {
            protoRequest.send((short) 82, ProtocolCodes.VERIFY_PERSON_UPDATE, callback);
        }
    }

    /**
     * Unlike the onResponse-based methods, this one builds the CallbackInfo by hand.
     */
    public static void createOrder(final PB_OrderCreateReq req, Callback callback) throws Exception {
        // 创建订单
        new ProtoRequest2<PB_OrderCreateRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
                // Decodes the raw bytes with Wire; a malformed stream throws IOException out of
                // parseResponse.
                PB_OrderCreateRsp res = new Wire().parseFrom(in, PB_OrderCreateRsp.class);

                Callback.CallbackInfo<PB_OrderCreateRsp> info = new Callback.CallbackInfo<PB_OrderCreateRsp>();
                // data is set before the error check, so the caller still receives the decoded
                // response when the result marks a failure.
                info.data = res;
                if (res != null) {
                    // Any nonzero result is an error here, positive values included. For example,
                    // result 2 gives error true and errorCode 2, whereas getOrder would report 2
                    // as success; a null result counts as success.
                    info.error = res.result != null && res.result != 0;
                    if (info.error) {
                        info.errorCode = res.result;
                    }
                } else {
                    // A null response is reported as an error with errorCode 10.
                    info.error = true;
                    // Keeps the same code 10 that the other methods use for a null response, so
                    // callers can treat both paths alike.
                    info.errorCode = 10;
                }

                // Hands the filled CallbackInfo straight to the callback instead of going through
                // CallbackUtils.
                callback.deliver(info);
            }
        }.send((short) 81, ProtocolCodes.ORDER_CREATE, callback);
    }

    /**
     * Delivers the whole modify response on success.
     */
    public static void modifyOrder(final PB_OrderModifyReq req, Callback callback) throws Exception {
        // 修改订单
        new ProtoRequest2<PB_OrderModifyRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrderModifyRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res);
                }
            }
        }.send((short) 81, ProtocolCodes.ORDER_MODIFY, callback);
    }

    /**
     * 删除订单
     *
     * @param req
     * @param callback
     * @throws Exception
     */
    public static void deleteOrders(final PB_OrderDeleteReq req, Callback callback) throws Exception {
        // On success, delivers only rsp.fails rather than the whole response.
        new ProtoRequest2<PB_OrderDeleteRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrderDeleteRsp rsp) throws IOException {
                if (rsp == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (rsp.result != null && rsp.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, rsp.fails);
                }
            }

        }.send((short) 81, ProtocolCodes.ORDER_DELETE, callback);
    }

    /**
     * Delivers the whole undo response on success.
     */
    public static void undoOrder(final PB_OrderUndoReq req, Callback callback)
            throws Exception {
        // 撤销订单
        new ProtoRequest2<PB_OrderUndoRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrderUndoRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res);
                }
            }
        }.send((short) 81, ProtocolCodes.ORDER_UNDO, callback);
    }

    /**
     * Fetches details for several orders and delivers the whole response.
     */
    public static void getOrdersDetail(final PB_OrdersGetDetailReq req, Callback callback)
            throws Exception {
        // 获取订单详情
        new ProtoRequest2<PB_OrdersGetDetailRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrdersGetDetailRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res);
                }
            }
        }.send((short) 81, ProtocolCodes.ORDERS_GET_DETAIL, callback);
    }

    /**
     * Declares no checked exception, unlike the methods above it, so callers need no try block.
     */
    public static void analyzeOrders(final PB_OrderAnalysisReq req, Callback callback) {
        // 获取订单分析数据
        new ProtoRequest2<PB_OrderAnalysisRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrderAnalysisRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res);
                }
            }
        }.send((short) 81, ProtocolCodes.ORDER_ANALYSIS, callback);
    }

    /**
     * 获取部分订单详情
     *
     * @param req
     * @param callback
     */
    public static void getOrdersDetailPart(final PB_OrdersGetDetailPartReq req, Callback callback) {
        // Partial detail fetch; delivers the whole response on success.
        new ProtoRequest2<PB_OrdersGetDetailPartRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrdersGetDetailPartRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res);
                }
            }
        }.send((short) 81, ProtocolCodes.ORDERS_GET_DETAIL_PART, callback);
    }

    /**
     * 根据客户获取订单
     *
     * @param req
     * @param callback
     */
    public static void getOrdersByCustomer(final PB_OrderGetByCustomerReq req, Callback callback) {
        // On success, delivers only the orders field of the response.
        new ProtoRequest2<PB_OrderGetByCustomerRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrderGetByCustomerRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res.orders);
                }
            }
        }.send((short) 81, ProtocolCodes.ORDER_GET_BY_CUSTOMER, callback);
    }


    /**
     * 获取已收款分析订单
     *
     * @param req      请求参数
     * @param callback 回调
     */
    public static void analyzeOrdersWithRp(final PB_OrderAnalysisRpReq req, Callback callback) {
        // Wraps orders and total in an OrderBatch, so a paging caller gets the page and the
        // overall count in one success value.
        new ProtoRequest2<PB_OrderAnalysisRpRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrderAnalysisRpRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    // The fields are passed as they are; OrderBatch receives whatever orders and
                    // total the server returned.
                    CallbackUtils.successCallback(callback, new OrderBatch(res.orders, res.total));
                }
            }
        }.send((short) 81, ProtocolCodes.ORDER_ANALYSIS_RP, callback);
    }

    /**
     * 获取未收款分析订单
     *
     * @param req      请求参数
     * @param callback 回调
     */
    public static void analyzeOrdersWithoutRp(final PB_OrderAnalysisNRpReq req, Callback callback) {
        // Same OrderBatch packaging as analyzeOrdersWithRp, but for orders without receipts, on
        // the ORDER_ANALYSIS_NRP command.
        new ProtoRequest2<PB_OrderAnalysisNRpRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrderAnalysisNRpRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, new OrderBatch(res.orders, res.total));
                }
            }
        }.send((short) 81, ProtocolCodes.ORDER_ANALYSIS_NRP, callback);
    }

    /**
     * 获取风险分析订单
     *
     * @param req      请求参数
     * @param callback 回调
     */
    public static void analyzeOrdersRisk(final PB_OrderAnalysisRiskReq req, Callback callback) {
        // Risk list, packaged as an OrderBatch in the same way as the two methods above.
        new ProtoRequest2<PB_OrderAnalysisRiskRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrderAnalysisRiskRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, new OrderBatch(res.orders, res.total));
                }
            }
        }.send((short) 81, ProtocolCodes.ORDER_ANALYSIS_RISK, callback);
    }

    /**
     * 获取趋势分析订单
     *
     * @param req      请求参数
     * @param callback 回调
     */
    public static void analyzeOrdersTrend(final PB_OrderAnalysisTrendReq req, Callback callback) {
        // On success, delivers only the infos field, not orders and a total.
        new ProtoRequest2<PB_OrderAnalysisTrendRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrderAnalysisTrendRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res.infos);
                }
            }
        }.send((short) 81, ProtocolCodes.ORDER_ANALYSIS_TREND, callback);
    }

    /**
     * 撤销删除订单
     *
     * @param req
     * @param callback
     */
    public static void recoverOrders(final PB_OrderRecoveryReq req, final Callback callback) {
        // Restores deleted orders; on success, delivers only res.fails, like deleteOrders.
        new ProtoRequest2<PB_OrderRecoveryRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrderRecoveryRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res.fails);
                }
            }
        }.send((short) 81, ProtocolCodes.ORDER_RECOVERY, callback);
    }

    /**
     * 获取删除的订单列表
     *
     * @param req
     * @param callback
     */
    public static void getDeletedOrder(final PB_OrderGetDeleteReq req, final Callback callback) {
        // Delivers the whole response listing deleted orders.
        new ProtoRequest2<PB_OrderGetDeleteRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrderGetDeleteRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res);
                }
            }
        }.send((short) 81, ProtocolCodes.ORDER_GET_DELETE, callback);
    }

    /**
     * 获取可管理的客户
     *
     * @param req
     * @param callback
     */
    public static void getOrderCustomerList(final PB_OrderCustomerListGetReq req, final Callback callback) {
        // Delivers the whole customer-list response on success.
        new ProtoRequest2<PB_OrderCustomerListGetRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrderCustomerListGetRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res);
                }
            }
        }.send((short) 81, ProtocolCodes.ORDER_CUSTOMER_LIST_GET, callback);
    }

    /**
     * 获取客户拥有的订单数/合同数
     *
     * @param req
     * @param callback
     */
    public static void getOrderCountByCustomer(final PB_OrderCountGetByCustReq req, final boolean callbackWholeRsp, final boolean isOrder, final Callback callback) {
        // Two flags shape the success payload: callbackWholeRsp decides between the full response
        // and one count, and isOrder decides which count.
        new ProtoRequest2<PB_OrderCountGetByCustRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_OrderCountGetByCustRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    // When callbackWholeRsp is true, isOrder is ignored and the whole
                    // PB_OrderCountGetByCustRsp is delivered.
                    if (callbackWholeRsp) {
                        CallbackUtils.successCallback(callback, res);
                    } else {
                        // With callbackWholeRsp false, isOrder true delivers order_cnt and false
                        // delivers contract_cnt. For example, (false, false) gives the contract
                        // count.
                        CallbackUtils.successCallback(callback, isOrder ? res.order_cnt : res.contract_cnt);
                    }
                }
            }
        }.send((short) 81, ProtocolCodes.ORDER_COUNT_GET_BY_CUST, callback);
    }

    /**
     * 选择分群
     *
     * @param req
     * @param callback
     */
    public static void selectGroup(final PB_GroupSelectReq req, Callback callback) {
        // Delivers the whole group-selection response on success.
        new ProtoRequest2<PB_GroupSelectRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_GroupSelectRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res);
                }
            }
        }.send((short) 81, ProtocolCodes.GROUP_SELECT, callback);
    }

    /**
     * 获取审批流程
     *
     * @param req
     * @param callback
     */
    public static void getWorkFlowDefine(final PB_WorkFlowDefineGetReq req, Callback callback) {
        // Delivers the whole workflow-definition response on success.
        new ProtoRequest2<PB_WorkFlowDefineGetRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_WorkFlowDefineGetRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res);
                }
            }
        }.send((short) 81, ProtocolCodes.WORK_FLOW_DEFINE_GET, callback);
    }
}
