/*
 * Wraps six customer-analysis calls (stat, list, trend, order analysis, IR and IR list) in
 * anonymous ProtoRequest2 objects and sends them. Each method takes a request message the caller
 * has already built and a Callback. buildRequest hands that message back unchanged. onResponse
 * receives the typed response and passes it to CallbackUtils.handleResp with the same callback.
 * The methods share no state and can be called in any order, each on its own. They differ only in
 * the ProtocolCodes constant and the request and response message types.
 */
package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisGetListReq;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisGetListRsp;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisGetTrendReq;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisGetTrendRsp;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisIrListReq;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisIrListRsp;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisIrReq;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisIrRsp;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisStatReq;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisStatRsp;
import com.garsadex.pocket.protobuf.PB_CustmOrderAnalysisReq;
import com.garsadex.pocket.protobuf.PB_CustmOrderAnalysisRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;

import java.io.IOException;

/**
 * 客户简单查询分析相关网络请求
 */
public class CustomerAnalysisApi {
    /**
     * The generic argument to ProtoRequest2 fixes the response type that onResponse receives, so
     * it has to be changed together with the request type and protocol code.
     */
    public static void getAnalysisStat(final PB_CustmAnalysisStatReq req, final Callback callback) {
        ProtoRequest2<PB_CustmAnalysisStatRsp> request = new ProtoRequest2<PB_CustmAnalysisStatRsp>() {

            @Override
            public Message buildRequest() {
                // The captured req goes out exactly as the caller built it, so any field the
                // caller set, or left unset, is sent without defaults or checks.
                return req;
            }

            @Override
            public void onResponse(PB_CustmAnalysisStatRsp rsp) throws IOException {
                // Checking the result code and delivering the response are both left to
                // handleResp. The declared IOException lets a failure raised there pass up to
                // whatever invokes onResponse.
                CallbackUtils.handleResp(callback, rsp);
            }
        };

        // Every method in this class passes the same (short) 54 as the first argument. The
        // callback goes to send as well as being captured for onResponse.
        request.send((short) 54, ProtocolCodes.CUSTM_ANALYSIS_STAT, callback);
    }

    /**
     * Same flow as getAnalysisStat, but sent under CUSTM_ANALYSIS_GET_LIST and parsed as
     * PB_CustmAnalysisGetListRsp.
     */
    public static void getAnalysisList(final PB_CustmAnalysisGetListReq req, final Callback callback) {
        ProtoRequest2<PB_CustmAnalysisGetListRsp> request = new ProtoRequest2<PB_CustmAnalysisGetListRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_CustmAnalysisGetListRsp rsp) throws IOException {
                CallbackUtils.handleResp(callback, rsp);
            }
        };

        request.send((short) 54, ProtocolCodes.CUSTM_ANALYSIS_GET_LIST, callback);
    }

    /**
     * Same flow as getAnalysisStat, but sent under CUSTM_ANALYSIS_GET_TREND and parsed as
     * PB_CustmAnalysisGetTrendRsp.
     */
    public static void getAnalysisTrend(final PB_CustmAnalysisGetTrendReq req, final Callback callback) {
        ProtoRequest2<PB_CustmAnalysisGetTrendRsp> request = new ProtoRequest2<PB_CustmAnalysisGetTrendRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_CustmAnalysisGetTrendRsp rsp) throws IOException {
                CallbackUtils.handleResp(callback, rsp);
            }
        };

        request.send((short) 54, ProtocolCodes.CUSTM_ANALYSIS_GET_TREND, callback);
    }

    /**
     * Same flow as getAnalysisStat, but sent under CUSTM_ORDER_ANALYSIS and parsed as
     * PB_CustmOrderAnalysisRsp.
     */
    public static void getOrderAnalysis(final PB_CustmOrderAnalysisReq req, final Callback callback) {
        ProtoRequest2<PB_CustmOrderAnalysisRsp> request = new ProtoRequest2<PB_CustmOrderAnalysisRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_CustmOrderAnalysisRsp rsp) throws IOException {
                CallbackUtils.handleResp(callback, rsp);
            }
        };

        request.send((short) 54, ProtocolCodes.CUSTM_ORDER_ANALYSIS, callback);
    }

    /**
     * Same flow as getAnalysisStat, but sent under CUSTM_ANALYSIS_IR and parsed as
     * PB_CustmAnalysisIrRsp.
     */
    public static void getAnalysisIr(final PB_CustmAnalysisIrReq req, final Callback callback) {
        ProtoRequest2<PB_CustmAnalysisIrRsp> request = new ProtoRequest2<PB_CustmAnalysisIrRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_CustmAnalysisIrRsp rsp) throws IOException {
                CallbackUtils.handleResp(callback, rsp);
            }
        };

        request.send((short) 54, ProtocolCodes.CUSTM_ANALYSIS_IR, callback);
    }

    /**
     * Same flow as getAnalysisStat, but sent under CUSTM_ANALYSIS_IR_LIST and parsed as
     * PB_CustmAnalysisIrListRsp.
     */
    public static void getAnalysisIrList(final PB_CustmAnalysisIrListReq req, final Callback callback) {
        ProtoRequest2<PB_CustmAnalysisIrListRsp> request = new ProtoRequest2<PB_CustmAnalysisIrListRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_CustmAnalysisIrListRsp rsp) throws IOException {
                CallbackUtils.handleResp(callback, rsp);
            }
        };

        request.send((short) 54, ProtocolCodes.CUSTM_ANALYSIS_IR_LIST, callback);
    }
}
