/*
 * Fetches customer analysis reports from the server and turns each protobuf response into view
 * objects for the screens. Every method works the same way: it logs its parameters, creates an
 * empty result holder, and passes a request built from the filter to a CustomerAnalysisApi call.
 * The callback then fills the holder, with either the error code or the converted data, and the
 * holder is logged and returned once the API call comes back. What the caller sees therefore
 * depends on the callback having run by the time the call returns. The two customer-list methods
 * also write the received customers to the local database before building sorted lines.
 */
package com.garsadex.pocket.customer.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.net.CustomerAnalysisApi;
import com.garsadex.pocket.customer.net.CustomerConverter;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.vo.CustomerAnalysisTrendVo;
import com.garsadex.pocket.customer.vo.CustomerAnalysisTurnoverVo;
import com.garsadex.pocket.customer.vo.CustomerAnalysisVo;
import com.garsadex.pocket.customer.vo.CustomerIrVo;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisGetListRsp;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisGetTrendRsp;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisIrListRsp;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisIrRsp;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisStatRsp;
import com.garsadex.pocket.protobuf.PB_CustmOrderAnalysisRsp;

import java.sql.SQLException;
import java.util.List;

/**
 * 客户分析统计
 */
public class CustomerAnalysisService extends BaseService {

    private static final String TAG = "CustomerAnalysisService";

    /**
     * Fetches the summary statistics for the filter and copies the counts, the turnover block and
     * the token into one CustomerAnalysisVo.
     */
    public static OnReturnResultWithCode<CustomerAnalysisVo> getInfoReport(CustomerAnalysisFilterReq req) {

        final String methodName = "getInfoReport";
        logParams(TAG, methodName, "req=" + req);

        // The callback writes into this holder through its captured reference, and the same object
        // is returned to the caller.
        final OnReturnResultWithCode<CustomerAnalysisVo> result = new OnReturnResultWithCode<CustomerAnalysisVo>();

        CustomerAnalysisApi.getAnalysisStat(req.buildStatReq(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // On failure only the error code is recorded, and data stays unset.
                if (info.error) {
                    logNetError(TAG, methodName, "CustomerAnalysisProtobuf.PB_CustmAnalysisStatReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    PB_CustmAnalysisStatRsp rsp = (PB_CustmAnalysisStatRsp) info.data;


                    CustomerAnalysisVo vo = new CustomerAnalysisVo();
                    // The vo is attached before it is filled, so the holder exposes the same
                    // object that the following checks populate.
                    result.data = vo;

                    // Each count is copied only when the response sets it; an unset field keeps
                    // the value a new CustomerAnalysisVo starts with.
                    if (rsp.new_custm_cnt != null) {
                        vo.countCustomers = rsp.new_custm_cnt;
                    }

                    if (rsp.lw_cnt != null) {
                        vo.countNew = rsp.lw_cnt;
                    }

                    if (rsp.follow_cnt != null) {
                        vo.countFollowed = rsp.follow_cnt;
                    }

                    if (rsp.nit_cnt != null) {
                        vo.countVisit = rsp.nit_cnt;
                    }

                    if (rsp.order_cnt != null) {
                        vo.countClosing = rsp.order_cnt;
                    }

                    if (rsp.money_back_cnt != null) {
                        vo.countOrder = rsp.money_back_cnt;
                    }

                    // Uses the same converter as getTurnoverReport, here applied to the
                    // order_analysis block carried inside the stat response.
                    vo.dateRange = CustomerAnalysisTurnoverVo.TurnoverVoConverter.fromProto(rsp.order_analysis);

                    // The token is stored in the vo's time field, and only when present.
                    if (rsp.token != null) {
                        vo.time = rsp.token;
                    }
                }
            }
        });

        // Logs the holder as it stands when the API call has returned.
        logEnd(TAG, methodName, result);
        return result;
    }


    /**
     * Fetches the IR summary; count and ir_token are copied only when set, so missing fields leave
     * the CustomerIrVo defaults.
     */
    public static OnReturnResultWithCode<CustomerIrVo> getIrReport(CustomerAnalysisFilterReq req) {

        final String methodName = "getIrReport";
        logParams(TAG, methodName, "req=" + req);

        final OnReturnResultWithCode<CustomerIrVo> result = new OnReturnResultWithCode<CustomerIrVo>();

        CustomerAnalysisApi.getAnalysisIr(req.buildIrReq(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logNetError(TAG, methodName, "CustomerAnalysisProtobuf.PB_CustmAnalysisIrReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    PB_CustmAnalysisIrRsp rsp = (PB_CustmAnalysisIrRsp) info.data;

                    CustomerIrVo vo = new CustomerIrVo();
                    result.data = vo;

                    if (rsp.count != null) {
                        vo.count = rsp.count;
                    }

                    if (rsp.ir_token != null) {
                        vo.token = rsp.ir_token;
                    }
                }
            }
        });

        logEnd(TAG, methodName, result);
        return result;
    }


    /**
     * Fetches the order turnover report; on success the whole data value is the converter's output
     * for the response's order_analysis block.
     */
    public static OnReturnResultWithCode<CustomerAnalysisTurnoverVo> getTurnoverReport(CustomerAnalysisFilterReq req) {

        final String methodName = "getTurnoverReport";
        logParams(TAG, methodName, "req=" + req);

        final OnReturnResultWithCode<CustomerAnalysisTurnoverVo> result = new OnReturnResultWithCode<CustomerAnalysisTurnoverVo>();

        CustomerAnalysisApi.getOrderAnalysis(req.buildOrderReq(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logNetError(TAG, methodName, "CustomerAnalysisProtobuf.PB_CustmOrderAnalysisReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    PB_CustmOrderAnalysisRsp rsp = (PB_CustmOrderAnalysisRsp) info.data;

                    result.data = CustomerAnalysisTurnoverVo.TurnoverVoConverter.fromProto(rsp.order_analysis);
                }
            }
        });

        logEnd(TAG, methodName, result);
        return result;
    }


    /**
     * Fetches a page of analysed customers, strips contacts, stores them locally and returns them
     * as list lines.
     */
    public static OnReturnResultWithCode<CustomerLineVo> getCustomerLine(CustomerAnalysisFilterReq req) {

        final String methodName = "getCustomerLine";
        logParams(TAG, methodName, "req=" + req);

        final OnReturnResultWithCode<CustomerLineVo> result = new OnReturnResultWithCode<CustomerLineVo>();

        CustomerAnalysisApi.getAnalysisList(req.buildListReq(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logNetError(TAG, methodName, "CustomerAnalysisProtobuf.PB_CustmAnalysisGetListReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    PB_CustmAnalysisGetListRsp rsp = (PB_CustmAnalysisGetListRsp) info.data;

                    List<Customer> customers = CustomerConverter.toCustomers(rsp.custms);

                    // Applied before saving and before building lines, so the stored rows and the
                    // returned lines come from the same list.
                    CustomerService.removeContacts(customers);

                    // A failed save is only logged; the lines are still built and returned, so the
                    // caller gets data even when the local copy was not updated.
                    try {
                        CustomerDaoImpl.INSTANCE.saveAll(customers);
                    } catch (SQLException e) {
                        logError(TAG, methodName, "CustomerDaoImpl.dao.batchInsertOrUpdate", e);
                    }

                    // Always sorted by last follow time, whatever sort the filter carries.
                    result.dataList = CustomerLineVo.CustomerLineVoFactory.buildSortedLines(customers, CustomerSortType.LAST_FOLLOW_TIME);
                }
            }
        });

        logEnd(TAG, methodName, result);
        return result;
    }


    /**
     * Same pipeline as getCustomerLine: convert, strip contacts, save, sort by last follow time.
     * The only difference is the IR list request and response type.
     */
    public static OnReturnResultWithCode<CustomerLineVo> getIrCustomerLine(CustomerAnalysisFilterReq req) {

        final String methodName = "getIrCustomerLine";
        logParams(TAG, methodName, "req=" + req);

        final OnReturnResultWithCode<CustomerLineVo> result = new OnReturnResultWithCode<CustomerLineVo>();

        CustomerAnalysisApi.getAnalysisIrList(req.buildIrListReq(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logNetError(TAG, methodName, "CustomerAnalysisProtobuf.PB_CustmAnalysisIrListReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    PB_CustmAnalysisIrListRsp rsp = (PB_CustmAnalysisIrListRsp) info.data;

                    List<Customer> customers = CustomerConverter.toCustomers(rsp.custms);

                    CustomerService.removeContacts(customers);

                    try {
                        CustomerDaoImpl.INSTANCE.saveAll(customers);
                    } catch (SQLException e) {
                        logError(TAG, methodName, "CustomerDaoImpl.dao.batchInsertOrUpdate", e);
                    }

                    result.dataList = CustomerLineVo.CustomerLineVoFactory.buildSortedLines(customers, CustomerSortType.LAST_FOLLOW_TIME);
                }
            }
        });

        logEnd(TAG, methodName, result);
        return result;
    }


    /**
     * Fetches trend points; on success they fill dataList, and data stays unset.
     */
    public static OnReturnResultWithCode<CustomerAnalysisTrendVo> getTrendReport(CustomerAnalysisFilterReq req) {

        final String methodName = "getTrendReport";
        logParams(TAG, methodName, "req=" + req);

        final OnReturnResultWithCode<CustomerAnalysisTrendVo> result = new OnReturnResultWithCode<CustomerAnalysisTrendVo>();

        CustomerAnalysisApi.getAnalysisTrend(req.buildTrendReq(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logNetError(TAG, methodName, "CustomerAnalysisProtobuf.PB_CustmAnalysisGetTrendReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                } else {
                    PB_CustmAnalysisGetTrendRsp rsp = (PB_CustmAnalysisGetTrendRsp) info.data;

                    result.dataList = CustomerAnalysisTrendVo.TrendConverter.convert(rsp.points);
                }
            }
        });

        logEnd(TAG, methodName, result);
        return result;
    }

}
