/*
 * Runs order analysis queries for a home screen: each public method builds a protobuf request from
 * an optional time range and a viewer (LookPerson) and sends it through CrmOrderApi. The reply
 * goes to an anonymous Callback that fills an OnReturnResultWithCode holder, and that holder is
 * returned as soon as the API call returns. A holder therefore carries data or an error only if
 * its callback has already run by then. getOrderLines sends TOTAL_LIST to CrmOrderDataProvider and
 * sends the other filters to fetchOrderLinesNet, which picks one of three request types.
 */
package com.garsadex.pocket.crm_order.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.crm_order.net.CrmOrderApi;
import com.garsadex.pocket.crm_order.req.CrmOrderAnalyReq;
import com.garsadex.pocket.crm_order.req.LookPerson;
import com.garsadex.pocket.crm_order.req.OrderBatch;
import com.garsadex.pocket.crm_order.req.OrderLineReq;
import com.garsadex.pocket.crm_order.req.TimeParam;
import com.garsadex.pocket.crm_order.vo.CrmOrderAnalysisVo;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.crm_order.vo.CrmOrderTrendVo;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisNRpReq;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisReq;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisRiskReq;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisRpReq;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisTrendReq;
import com.garsadex.pocket.protobuf.order.PB_OrderTrendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单分析接口
 */
public class CrmOrderAnalysisService extends BaseService {

    /**
     * 获得首页的趋势分析
     */
    public static CallbackInfo<CrmOrderTrendVo> getTrendAnalysis(TimeParam timeParam, LookPerson lookPerson) {
        // 1 参数构造
        PB_OrderAnalysisTrendReq trendReq = new PB_OrderAnalysisTrendReq();
        // Without a time range, begin_time and end_time stay at the request's defaults, so the
        // server gets no explicit window.
        if (timeParam != null) {
            trendReq.begin_time = timeParam.beginTime;
            trendReq.end_time = timeParam.endTime;
        }
        // A null viewer is replaced before conversion. getMainAnalysis does it the other way
        // round: it converts first and then falls back to LookPerson.defaultPbPerson() when the
        // converted value is null.
        trendReq.look_person = LookPerson.toPb(lookPerson == null ? LookPerson.defaultGroupPerson() : lookPerson);
        // 2 请求远程数据
        final OnReturnResultWithCode<CrmOrderTrendVo> result = new OnReturnResultWithCode<CrmOrderTrendVo>();
        CrmOrderApi.analyzeOrdersTrend(trendReq, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                // On failure, only the error flag and code are copied into result, and dataList
                // stays unset.
                if (callbackInfo.error) {
                    logNetError("CrmOrderAnalyService", "getTrendAna", "CrmOrderProtoNet.PB_OrderAnalysisTrendReq", callbackInfo.errorCode);
                    CallbackUtils.setError(result, callbackInfo.errorCode);
                    return;
                }
                // 数据回调
                List<PB_OrderTrendInfo> trendInfos = (List<PB_OrderTrendInfo>) callbackInfo.dataList;
                result.dataList = CrmOrderTrendVo.fromPbList(trendInfos);
            }
        });
        // The holder is logged and returned right after analyzeOrdersTrend returns.
        logEnd("CrmOrderAnalyService", "getTrendAna", result);
        return result;
    }

    /**
     * 首页的分析接口
     */
    public static CallbackInfo<CrmOrderAnalysisVo> getMainAnalysis(CrmOrderAnalyReq req) {
        // 0 参数定义
        PB_OrderAnalysisReq orderAnalysisReq = new PB_OrderAnalysisReq();
        // req itself is dereferenced without a check, so a null req throws here instead of
        // producing an error result.
        if (req.timeParam != null) {
            orderAnalysisReq.begin_time = req.timeParam.beginTime;
            orderAnalysisReq.end_time = req.timeParam.endTime;
        }
        orderAnalysisReq.look_person = LookPerson.toPb(req.lookPerson);
        // A viewer that converts to null, for example a null req.lookPerson, falls back to
        // LookPerson.defaultPbPerson().
        if (orderAnalysisReq.look_person == null) {
            orderAnalysisReq.look_person = LookPerson.defaultPbPerson();
        }
        final OnReturnResultWithCode<CrmOrderAnalysisVo> result = new OnReturnResultWithCode<CrmOrderAnalysisVo>();
        CrmOrderApi.analyzeOrders(orderAnalysisReq, new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                if (callbackInfo.error) {
                    logNetError("CrmOrderAnalyService", "getMainAnalyNet", "CrmOrderProtoNet.PB_OrderCustomerGetReq", callbackInfo.errorCode);
                    CallbackUtils.setError(result, callbackInfo.errorCode);
                    return;
                }
                PB_OrderAnalysisRsp pbOrderAnalysisRsp = (PB_OrderAnalysisRsp) callbackInfo.data;
                // 组装返回结果
                result.data = CrmOrderAnalysisVo.fromPb(pbOrderAnalysisRsp);
            }
        });
        logEnd("CrmOrderAnalyService", "getMainAnalyNet", result);
        return result;
    }

    /**
     * 分析列表
     */
    public static OnReturnResultWithCode<CrmOrderLineVo> getOrderLines(CrmOrderAnalyReq req, final CrmOrderAnalyReq.OrderFilterType filterType) {
        // TOTAL_LIST is handled before the null check below, so getTotalList reads req's fields
        // directly and req must be non-null for that filter.
        if (filterType == CrmOrderAnalyReq.OrderFilterType.TOTAL_LIST) {
            return getTotalList(req);
        }
        final OnReturnResultWithCode<CrmOrderLineVo> holder = new OnReturnResultWithCode<CrmOrderLineVo>();
        // A null req for the other filters gives an INVALID_PARAM error without any network call.
        if (req == null) {
            holder.error = true;
            holder.errorCode = ErrorCodes.INVALID_PARAM;
            return holder;
        }
        fetchOrderLinesNet(req, filterType, new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                if (callbackInfo.error) {
                    holder.error = true;
                    holder.errorCode = callbackInfo.errorCode;
                    return;
                }
                // A successful reply carries an OrderBatch whose orders are converted into line
                // view objects.
                OrderBatch orderBatch = (OrderBatch) callbackInfo.data;
                holder.dataList = CrmOrderLineVo.fromPbOrders(orderBatch.orders);
                // extra carries the batch's lastOrderId alongside the list.
                holder.extra = orderBatch.lastOrderId;
            }
        });
        return holder;
    }

    /**
     * Maps the analysis request onto a plain order-line query: pageIndex becomes count and lineVo
     * becomes the last order, as in fetchOrderLinesNet.
     */
    private static OnReturnResultWithCode<CrmOrderLineVo> getTotalList(CrmOrderAnalyReq req) {
        OrderLineReq orderLineReq = new OrderLineReq();
        orderLineReq.orderedTime = req.timeParam;
        orderLineReq.lookPerson = req.lookPerson;
        orderLineReq.count = req.pageIndex;
        orderLineReq.lastCrmOrderVo = req.lineVo;
        // pageSize selects the sort type instead of sizing a page. For example, pageSize 0 gives
        // sortType 0, and pageSize 20 (or any other non-zero value) gives sortType 2.
        if (req.pageSize == 0) {
            orderLineReq.sortType = 0;
        } else {
            orderLineReq.sortType = 2;
        }
        orderLineReq.statusList = new ArrayList<Integer>();
        // The query is limited to the single order status 2.
        orderLineReq.statusList.add(2);
        return CrmOrderDataProvider.fetchOrderLines(orderLineReq);
    }

    /**
     * 网络请求
     */
    private static void fetchOrderLinesNet(CrmOrderAnalyReq req, CrmOrderAnalyReq.OrderFilterType filterType, Callback callback) {
        try {
            // A null filterType throws NullPointerException at this switch; the catch below turns
            // it into error code 12. A value that matches no case sends nothing and leaves the
            // callback uncalled, so the caller's holder stays empty.
            switch (filterType) {
                case HAS_RP: {
                    PB_OrderAnalysisRpReq rpReq = new PB_OrderAnalysisRpReq();
                    if (req.timeParam != null) {
                        rpReq.begin_time = req.timeParam.beginTime;
                        rpReq.end_time = req.timeParam.endTime;
                    }
                    rpReq.look_person = LookPerson.toPb(req.lookPerson);
                    if (rpReq.look_person == null) {
                        rpReq.look_person = LookPerson.defaultPbPerson();
                    }
                    // As in getTotalList, pageSize is sent as sort_type and pageIndex as count.
                    // last_order is converted from req.lineVo.
                    rpReq.sort_type = req.pageSize;
                    rpReq.count = req.pageIndex;
                    rpReq.last_order = CrmOrderAnalyReq.toPbOrder(req.lineVo);
                    CrmOrderApi.analyzeOrdersWithRp(rpReq, callback);
                    break;
                }
                case NO_RP: {
                    PB_OrderAnalysisNRpReq nRpReq = new PB_OrderAnalysisNRpReq();
                    if (req.timeParam != null) {
                        nRpReq.begin_time = req.timeParam.beginTime;
                        nRpReq.end_time = req.timeParam.endTime;
                    }
                    nRpReq.look_person = LookPerson.toPb(req.lookPerson);
                    if (nRpReq.look_person == null) {
                        nRpReq.look_person = LookPerson.defaultPbPerson();
                    }
                    nRpReq.sort_type = req.pageSize;
                    nRpReq.count = req.pageIndex;
                    nRpReq.last_order = CrmOrderAnalyReq.toPbOrder(req.lineVo);
                    CrmOrderApi.analyzeOrdersWithoutRp(nRpReq, callback);
                    break;
                }
                // Unlike the two cases above, the risk request carries no time range.
                case HAS_RISK: {
                    PB_OrderAnalysisRiskReq riskReq = new PB_OrderAnalysisRiskReq();
                    riskReq.look_person = LookPerson.toPb(req.lookPerson);
                    if (riskReq.look_person == null) {
                        riskReq.look_person = LookPerson.defaultPbPerson();
                    }
                    riskReq.sort_type = req.pageSize;
                    riskReq.count = req.pageIndex;
                    riskReq.last_order = CrmOrderAnalyReq.toPbOrder(req.lineVo);
                    CrmOrderApi.analyzeOrdersRisk(riskReq, callback);
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception thrown while building or sending a request is reported through the
            // same callback as error code 12, so getOrderLines marks its holder as failed.
            logException(e);
            CallbackUtils.errorCallback(callback, 12);
        }
    }

}
