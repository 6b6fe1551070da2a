/*
 * Wraps the received-payment analysis requests. Each public method logs, builds a protobuf request
 * from a CrmBpLineReq, sends it through CrmReceivedPaymentRequests and turns the callback's
 * response into an OnReturnResultWithCode. The callback either records the error code with
 * CallbackUtils.setError or fills data or dataList through the matching builder or converter. Each
 * method creates result before the request and returns that same object after the request call, so
 * it carries data only once the callback has run. Customer-level lines reuse
 * CrmBpPvService.mergeLineResult and prefetch customers through CustomerService, while getBpLine
 * hands the whole job to BackpayService.
 */
package com.garsadex.pocket.crm_backpay.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.crm_backpay.net.CrmReceivedPaymentRequests;
import com.garsadex.pocket.crm_backpay.vo.BackpaySummary;
import com.garsadex.pocket.crm_backpay.vo.CrmBpAnalysisCustomerLineVo;
import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.crm_backpay.vo.CrmBpTrendVo;
import com.garsadex.pocket.crm_order.service.CrmOrderConverter;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.protobuf.order.PB_CustomerReceivedPaymentListRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentAnalysisRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentCustomerInfo;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentCustomerRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentOrderRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentTrendAnalysisRsp;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CrmBpAnalysisService extends BaseService {
    /**
     * Summary report: on success the whole analysis response becomes a single BackpaySummary in
     * result.data, and dataList is not touched.
     */
    public static OnReturnResultWithCode<BackpaySummary> getAnalysisReport(final CrmBpLineReq req) {
        logStart("CrmBpAnalysisService", "getAnalysisReport", "req=" + req);
        final OnReturnResultWithCode<BackpaySummary> result = new OnReturnResultWithCode<BackpaySummary>();

        CrmReceivedPaymentRequests.getReceivedPaymentAnalysis(req.toAnalysisRequest(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // An error leaves result.data unset, so only the code set by
                // CallbackUtils.setError tells the caller the request failed.
                if (info.error) {
                    CrmBpAnalysisService.logError("CrmBpAnalysisService", "getAnalysisReport", "CrmBpProtobufNet.PB_ReceivedPaymentAnalysisReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    // info.data is cast to the response type that belongs to this request, so a
                    // response of another type would throw ClassCastException here.
                    PB_ReceivedPaymentAnalysisRsp rsp = (PB_ReceivedPaymentAnalysisRsp) info.data;
                    result.data = BackpaySummary.Builder.fromProto(rsp);
                }
            }
        });

        logEnd("CrmBpAnalysisService", "getAnalysisReport", result);
        return result;
    }

    /**
     * Trend report: same flow as getAnalysisReport, but the request comes from
     * req.toTrendRequest() and the response is turned into one CrmBpTrendVo.
     */
    public static OnReturnResultWithCode<CrmBpTrendVo> getAnalysisTrend(final CrmBpLineReq req) {
        logStart("CrmBpAnalysisService", "getAnalysisTrend", "req=" + req);
        final OnReturnResultWithCode<CrmBpTrendVo> result = new OnReturnResultWithCode<CrmBpTrendVo>();

        CrmReceivedPaymentRequests.getReceivedPaymentTrendAnalysis(req.toTrendRequest(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    CrmBpAnalysisService.logError("CrmBpAnalysisService", "getAnalysisTrend", "CrmBpProtobufNet.PB_ReceivedPaymentTrendAnalysisReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    PB_ReceivedPaymentTrendAnalysisRsp rsp = (PB_ReceivedPaymentTrendAnalysisRsp) info.data;
                    result.data = CrmBpTrendVo.Builder.fromProto(rsp);
                }
            }
        });

        logEnd("CrmBpAnalysisService", "getAnalysisTrend", result);
        return result;
    }

    /**
     * Delegates the whole query to BackpayService.getNetList with the same request and returns its
     * result object unchanged; only the start is logged here.
     */
    public static OnReturnResultWithCode<CrmBpLineVo> getBpLine(CrmBpLineReq req) {
        logStart("CrmBpAnalysisService", "getBpLine", "req=" + req);
        return BackpayService.getNetList(req);
    }

    /**
     * Per-customer payment lines from the server. mergeLineResult gets no local list and no
     * deleted ids, so dataList ends up holding only the server rows, converted, saved to the local
     * store and filled with details, in server order because the sort runs only when local lines
     * exist.
     */
    public static OnReturnResultWithCode<CrmBpLineVo> getCustomerBpLine(CrmBpLineReq req) {
        logStart("CrmBpAnalysisService", "getCustomerBpLine", "req=" + req);
        final OnReturnResultWithCode<CrmBpLineVo> result = new OnReturnResultWithCode<CrmBpLineVo>();
        // The refunds value from the request is copied into result.code before the call, so a
        // successful response keeps it. On error, CallbackUtils.setError sets the code instead.
        result.code = req.refunds;
        CrmReceivedPaymentRequests.getCustomerReceivedPaymentList(req.toCustomerListRequest(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    CrmBpAnalysisService.logError("CrmBpAnalysisService", "getCustomerBpLine", "CrmBpProtobufNet.PB_CustomerReceivedPaymentListReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    PB_CustomerReceivedPaymentListRsp rsp = (PB_CustomerReceivedPaymentListRsp) info.data;
                    CrmBpPvService.mergeLineResult(result, null, rsp.infos, null);
                }
            }
        });
        logEnd("CrmBpAnalysisService", "getCustomerBpLine", result);
        return result;
    }

    /**
     * Per-customer analysis lines. Before the rows are converted, the positive customer ids found
     * in the response are gathered and passed to CustomerService.fetchCustomersQuiet.
     */
    public static OnReturnResultWithCode<CrmBpAnalysisCustomerLineVo> getCustomerLine(final CrmBpLineReq req) {
        logStart("CrmBpAnalysisService", "getCustomerLine", "req=" + req);
        final OnReturnResultWithCode<CrmBpAnalysisCustomerLineVo> result = new OnReturnResultWithCode<CrmBpAnalysisCustomerLineVo>();
        result.code = req.refunds;
        CrmReceivedPaymentRequests.getReceivedPaymentCustomer(req.toCustomerRequest(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    CrmBpAnalysisService.logError("CrmBpAnalysisService", "getCustomerLine", "CrmBpProtobufNet.PB_ReceivedPaymentCustomerReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    PB_ReceivedPaymentCustomerRsp rsp = (PB_ReceivedPaymentCustomerRsp) info.data;
                    if (CollectionUtils.isNotEmpty(rsp.infos)) {
                        // A set drops repeated ids, so a customer appearing in several rows is
                        // requested once; null rows, null ids and ids of zero or below are left
                        // out.
                        Set<Long> customerIds = new HashSet<Long>();
                        for (PB_ReceivedPaymentCustomerInfo pb : rsp.infos) {
                            if (pb != null && pb.customer_id != null && pb.customer_id > 0) {
                                customerIds.add(pb.customer_id);
                            }
                        }
                        CustomerService.fetchCustomersQuiet(customerIds, true);
                        result.dataList = CrmBpAnalysisCustomerLineVo.Builder.fromProtoList(rsp.infos);
                    } else {
                        result.dataList = new ArrayList<CrmBpAnalysisCustomerLineVo>();
                    }
                }
            }
        });
        logEnd("CrmBpAnalysisService", "getCustomerLine", result);
        return result;
    }

    /**
     * Orders linked to the received payments: the response rows go through
     * CrmOrderConverter.fromProtoList into dataList, and the refunds value is kept in result.code
     * as in the other customer queries.
     */
    public static OnReturnResultWithCode<CrmOrderLineVo> getCustomerOrderLine(final CrmBpLineReq req) {
        logStart("CrmBpAnalysisService", "getCustomerLine", "req=" + req);
        final OnReturnResultWithCode<CrmOrderLineVo> result = new OnReturnResultWithCode<CrmOrderLineVo>();
        result.code = req.refunds;
        CrmReceivedPaymentRequests.getReceivedPaymentOrder(req.toOrderRequest(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    CrmBpAnalysisService.logError("CrmBpAnalysisService", "getCustomerLine", "CrmBpProtobufNet.PB_ReceivedPaymentOrderReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    PB_ReceivedPaymentOrderRsp rsp = (PB_ReceivedPaymentOrderRsp) info.data;
                    result.dataList = CrmOrderConverter.fromProtoList(rsp.infos);
                }
            }
        });
        logEnd("CrmBpAnalysisService", "getCustomerLine", result);
        return result;
    }
}
