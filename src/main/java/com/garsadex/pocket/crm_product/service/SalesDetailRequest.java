/*
 * Builds server requests for the product analysis page from a CrmPdAnalyFilter or from loose
 * filter values, sends each through CrmProductNetApi and turns the protobuf answer into view
 * objects. Every request is answered through a Waiter whose result is read as soon as the net call
 * returns, so the call must have delivered its answer by then. An error answer becomes an error
 * result carrying the server's code. loadAnalysis runs up to five requests one after another
 * against one shared filter and merges them into one result. Each public paging method runs a
 * single request and returns its page.
 */
package com.garsadex.pocket.crm_product.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.crm_order.req.LookPerson;
import com.garsadex.pocket.crm_product.net.CrmProductNetApi;
import com.garsadex.pocket.crm_product.req.CrmPdAnalyFilter;
import com.garsadex.pocket.crm_product.req.ProductAnalysisRequest;
import com.garsadex.pocket.crm_product.vo.CrmPbSaleOrderVo;
import com.garsadex.pocket.crm_product.vo.CrmPdIntelRecInfoVo;
import com.garsadex.pocket.crm_product.vo.ProductAnalysisResult;
import com.garsadex.pocket.crm_product.vo.ProductAnalysisVo;
import com.garsadex.pocket.crm_product.vo.ProductTrendVo;
import com.garsadex.pocket.protobuf.product.PB_PdAnaCustmReq;
import com.garsadex.pocket.protobuf.product.PB_PdAnaCustmRsp;
import com.garsadex.pocket.protobuf.product.PB_PdAnaOrderReq;
import com.garsadex.pocket.protobuf.product.PB_PdAnaOrderRsp;
import com.garsadex.pocket.protobuf.product.PB_PdAnaRegionReq;
import com.garsadex.pocket.protobuf.product.PB_PdAnaRegionRsp;
import com.garsadex.pocket.protobuf.product.PB_PdAnaSalesReq;
import com.garsadex.pocket.protobuf.product.PB_PdAnaSalesRsp;
import com.garsadex.pocket.protobuf.product.PB_PdAnalysisReq;
import com.garsadex.pocket.protobuf.product.PB_PdAnalysisRsp;
import com.garsadex.pocket.protobuf.product.PB_PdCusRiskAnaReq;
import com.garsadex.pocket.protobuf.product.PB_PdCusRiskAnaRsp;
import com.garsadex.pocket.protobuf.product.PB_PdFilter;
import com.garsadex.pocket.protobuf.product.PB_PdGetRiskNumReq;
import com.garsadex.pocket.protobuf.product.PB_PdGetRiskNumRsp;
import com.garsadex.pocket.protobuf.product.PB_PdSalesRiskAnaReq;
import com.garsadex.pocket.protobuf.product.PB_PdSalesRiskAnaRsp;
import com.garsadex.pocket.protobuf.product.PB_PdTrendAnaReq;
import com.garsadex.pocket.protobuf.product.PB_PdTrendAnaRsp;

/**
 * 产品分析的请求: totals, rankings, distributions, trend, related orders and smart recommendations.
 * Each call waits for the server's answer and returns it as a result; an error carries the code.
 */
public class SalesDetailRequest extends BaseService {

    /** Rows of each ranking shown on the analysis page. */
    private static final int TOP_COUNT = 3;

    /** The server filter for the page's time range, product, catalog and viewers. */
    static PB_PdFilter toPb(CrmPdAnalyFilter filter) {
        PB_PdFilter pb = new PB_PdFilter();
        // A null filter gives an empty filter with no time range, product, catalog or viewers set.
        // Any other filter goes through the loose-value overload, so both entry points apply the
        // same rules.
        if (filter == null) {
            return pb;
        }
        return toPb(filter.startTime, filter.endTime, filter.productId, filter.catalogId, filter.lookPerson);
    }

    /**
     * Times are copied as given, while product and catalog ids are only set when above zero.
     * Example: productId 0 and catalogId 12 give a filter with class_id 12 and no pdid, which
     * covers every product of that catalog.
     */
    private static PB_PdFilter toPb(long startTime, long endTime, long productId, long catalogId, LookPerson person) {
        PB_PdFilter pb = new PB_PdFilter();
        pb.start_time = startTime;
        pb.end_time = endTime;
        // 0 stands for all products and all catalogs and is not sent.
        if (productId > 0) {
            pb.pdid = productId;
        }
        if (catalogId > 0) {
            pb.class_id = catalogId;
        }
        // Without viewers the default viewer set from LookPerson is sent, so on this path the
        // field is never left unset.
        pb.look_person = person != null ? LookPerson.toPb(person) : LookPerson.defaultPbPerson();
        return pb;
    }

    /** Receives one answer; error and code are copied into the result, the data is kept. */
    private static class Waiter implements Callback {
        final OnReturnResultWithCode<Object> result = new OnReturnResultWithCode<Object>();

        @Override
        public <T> void deliver(CallbackInfo<T> info) {
            // On error the data stays null, which is why every caller checks failed before
            // casting.
            if (info.error) {
                CallbackUtils.setError(result, info.errorCode);
            } else {
                result.data = info.data;
            }
        }

        /**
         * Logs the error code under the calling method's name and answers whether the request
         * failed. The method name is only used for the log line.
         */
        boolean failed(String method) {
            if (result.error) {
                logError("SalesDetailRequest", method, "error", result.errorCode);
            }
            return result.error;
        }
    }

    /**
     * The sections of the analysis page the request asks for. A section that failed is left null,
     * so the page hides it; when every section failed the result is an error.
     */
    public static Callback.CallbackInfo<ProductAnalysisResult> loadAnalysis(CrmPdAnalyFilter filter, int areaType,
                                                                          ProductAnalysisRequest request) {
        OnReturnResultWithCode<ProductAnalysisResult> out = new OnReturnResultWithCode<ProductAnalysisResult>();
        ProductAnalysisResult data = new ProductAnalysisResult();
        // lastError keeps the code of the most recent failed section, and each later failure
        // overwrites it. anyOk records whether at least one section succeeded.
        int lastError = 0;
        boolean anyOk = false;
        // Converted once and shared by every section below. rankSales is called with sort type 0
        // here, so it leaves this shared filter unchanged.
        PB_PdFilter pbFilter = toPb(filter);

        // A null request asks for every section, so each of the five blocks below runs.
        if (request == null || request.showTop) {
            PB_PdAnalysisReq req = new PB_PdAnalysisReq();
            req.filter = pbFilter;
            Waiter w = new Waiter();
            CrmProductNetApi.analysis(req, w);
            if (w.failed("loadAnalysis")) {
                lastError = w.result.errorCode;
            } else {
                anyOk = true;
                PB_PdAnalysisRsp rsp = (PB_PdAnalysisRsp) w.result.data;
                // The summary is created whenever the request succeeds, so a null answer still
                // gives a summary of zeros.
                data.summary = new ProductAnalysisResult.ProductSummary();
                if (rsp != null) {
                    // Boxed fields are unboxed with 0 as the fallback, and the amount takes
                    // new_sales when present, else sales, else 0. Example: new_sales null and
                    // sales 900 give an amount of 900.
                    data.summary.count = rsp.money != null ? rsp.money : 0L;
                    data.summary.amount = rsp.new_sales != null ? rsp.new_sales
                            : (rsp.sales != null ? rsp.sales : 0L);
                }
            }
        }
        if (request == null || request.showSales) {
            // Each ranking asks for the first TOP_COUNT rows with skip 0.
            OnReturnResultWithCode<ProductAnalysisVo> r = rankSales(pbFilter, 0, TOP_COUNT, 0);
            if (r.error) {
                lastError = r.errorCode;
            } else {
                anyOk = true;
                data.topSales = r.dataList;
            }
        }
        if (request == null || request.showArea) {
            OnReturnResultWithCode<ProductAnalysisVo> r = rankRegions(pbFilter, areaType, TOP_COUNT, 0);
            if (r.error) {
                lastError = r.errorCode;
            } else {
                anyOk = true;
                data.topCustomers = r.dataList;
            }
        }
        if (request == null || request.showCustom) {
            OnReturnResultWithCode<ProductAnalysisVo> r = rankCustomers(pbFilter, TOP_COUNT, 0);
            if (r.error) {
                lastError = r.errorCode;
            } else {
                anyOk = true;
                data.topProducts = r.dataList;
            }
        }
        if (request == null || request.showRecommend) {
            Waiter w = new Waiter();
            // Sent with an empty request, so the page's filter does not apply to this section.
            CrmProductNetApi.getRiskNum(new PB_PdGetRiskNumReq(), w);
            if (w.failed("loadAnalysis")) {
                lastError = w.result.errorCode;
            } else {
                anyOk = true;
                PB_PdGetRiskNumRsp rsp = (PB_PdGetRiskNumRsp) w.result.data;
                data.total = new ProductAnalysisResult.ProductRankEntry();
                if (rsp != null) {
                    // The page shows the first number as the count of recommendations.
                    data.total.productId = rsp.total != null ? rsp.total : 0L;
                    data.total.customerId = rsp.cus_total != null ? rsp.cus_total : 0L;
                    data.total.orderId = rsp.sales_total != null ? rsp.sales_total : 0L;
                }
            }
        }
        // Example: the summary fails with code 7 and sales succeeds, so anyOk is true and the
        // result carries data with summary null. When no section was asked for, or every failure
        // had code 0, lastError stays 0 and the result is data with all sections null rather than
        // an error.
        if (!anyOk && lastError != 0) {
            CallbackUtils.setError(out, lastError);
        } else {
            out.data = data;
        }
        return out;
    }

    /**
     * Answers one page of count rows after skip rows. A sort type of 0 keeps whatever sort the
     * filter holds; any other value is written into the filter object passed in, so every holder
     * of that object sees the change.
     */
    private static OnReturnResultWithCode<ProductAnalysisVo> rankSales(PB_PdFilter filter, long sortType, int count,
                                                                       int skip) {
        OnReturnResultWithCode<ProductAnalysisVo> out = new OnReturnResultWithCode<ProductAnalysisVo>();
        PB_PdAnaSalesReq req = new PB_PdAnaSalesReq();
        req.filter = filter;
        if (sortType != 0) {
            req.filter.sort_type = sortType;
        }
        req.count = count;
        req.skip = skip;
        Waiter w = new Waiter();
        CrmProductNetApi.analyzeSales(req, w);
        if (w.failed("rankSales")) {
            CallbackUtils.setError(out, w.result.errorCode);
        } else {
            PB_PdAnaSalesRsp rsp = (PB_PdAnaSalesRsp) w.result.data;
            // A null answer passes null to buildList. Its second argument is false here and in the
            // region ranking, and true only for the customer ranking.
            out.dataList = ProductAnalysisVo.buildList(rsp != null ? rsp.pd_anas : null, false);
        }
        return out;
    }

    /**
     * areaType goes to the server as ctype, and count and skip page the ranking.
     */
    private static OnReturnResultWithCode<ProductAnalysisVo> rankRegions(PB_PdFilter filter, int areaType, int count,
                                                                         int skip) {
        OnReturnResultWithCode<ProductAnalysisVo> out = new OnReturnResultWithCode<ProductAnalysisVo>();
        PB_PdAnaRegionReq req = new PB_PdAnaRegionReq();
        req.filter = filter;
        req.ctype = areaType;
        req.count = count;
        req.skip = skip;
        Waiter w = new Waiter();
        CrmProductNetApi.analyzeRegions(req, w);
        if (w.failed("rankRegions")) {
            CallbackUtils.setError(out, w.result.errorCode);
        } else {
            PB_PdAnaRegionRsp rsp = (PB_PdAnaRegionRsp) w.result.data;
            out.dataList = ProductAnalysisVo.buildList(rsp != null ? rsp.region_anas : null, false);
        }
        return out;
    }

    private static OnReturnResultWithCode<ProductAnalysisVo> rankCustomers(PB_PdFilter filter, int count, int skip) {
        OnReturnResultWithCode<ProductAnalysisVo> out = new OnReturnResultWithCode<ProductAnalysisVo>();
        PB_PdAnaCustmReq req = new PB_PdAnaCustmReq();
        req.filter = filter;
        req.count = count;
        req.skip = skip;
        Waiter w = new Waiter();
        CrmProductNetApi.analyzeCustomers(req, w);
        if (w.failed("rankCustomers")) {
            CallbackUtils.setError(out, w.result.errorCode);
        } else {
            PB_PdAnaCustmRsp rsp = (PB_PdAnaCustmRsp) w.result.data;
            out.dataList = ProductAnalysisVo.buildList(rsp != null ? rsp.custm_anas : null, true);
        }
        return out;
    }

    /** A page of the sales-region distribution (areaType: the kind of region). */
    public static Callback.CallbackInfo<ProductAnalysisVo> request(CrmPdAnalyFilter filter, int areaType, int count,
                                                                   int offset) {
        // The request overloads differ only by parameter list. This one, with areaType, pages the
        // region distribution; the one with only count and offset pages the customer distribution.
        // In both, offset is sent as skip.
        return rankRegions(toPb(filter), areaType, count, offset);
    }

    /** A page of the customer distribution. */
    public static Callback.CallbackInfo<ProductAnalysisVo> request(CrmPdAnalyFilter filter, int count, int offset) {
        return rankCustomers(toPb(filter), count, offset);
    }

    /** A page of the product sales ranking in the given sort order. */
    public static Callback.CallbackInfo<ProductAnalysisVo> fetchSalesDetail(CrmPdAnalyFilter filter, long sortOrder,
                                                                           int count, int offset) {
        // A sortOrder of 0 leaves the sort unset, because rankSales only writes non-zero sort
        // types.
        return rankSales(toPb(filter), sortOrder, count, offset);
    }

    /** The month by month sales trend of a product (0: all) for the given viewers. */
    public static Callback.CallbackInfo<ProductTrendVo> request(long startTime, long endTime, long productId,
                                                                LookPerson lookPerson) {
        OnReturnResultWithCode<ProductTrendVo> out = new OnReturnResultWithCode<ProductTrendVo>();
        PB_PdTrendAnaReq req = new PB_PdTrendAnaReq();
        // Catalog 0 is passed so no catalog is sent. A productId of 0 likewise sends no product id
        // and so covers all products.
        req.filter = toPb(startTime, endTime, productId, 0L, lookPerson);
        Waiter w = new Waiter();
        CrmProductNetApi.analyzeTrend(req, w);
        if (w.failed("request")) {
            CallbackUtils.setError(out, w.result.errorCode);
        } else {
            PB_PdTrendAnaRsp rsp = (PB_PdTrendAnaRsp) w.result.data;
            // A null answer passes null to fromList.
            out.dataList = ProductTrendVo.fromList(rsp != null ? rsp.trend_anas : null);
        }
        return out;
    }

    /** A page of the orders behind the analysis. */
    public static Callback.CallbackInfo<CrmPbSaleOrderVo> querySaleOrders(CrmPdAnalyFilter filter, int count,
                                                                          int offset) {
        OnReturnResultWithCode<CrmPbSaleOrderVo> out = new OnReturnResultWithCode<CrmPbSaleOrderVo>();
        PB_PdAnaOrderReq req = new PB_PdAnaOrderReq();
        // The filter and paging work as in the rankings, with offset sent as skip.
        req.filter = toPb(filter);
        req.count = count;
        req.skip = offset;
        Waiter w = new Waiter();
        CrmProductNetApi.analyzeOrders(req, w);
        if (w.failed("querySaleOrders")) {
            CallbackUtils.setError(out, w.result.errorCode);
        } else {
            PB_PdAnaOrderRsp rsp = (PB_PdAnaOrderRsp) w.result.data;
            out.dataList = CrmPbSaleOrderVo.fromPbList(rsp != null ? rsp.sales : null);
        }
        return out;
    }

    /** A page of smart recommendations ranked by the number of customers. */
    public static OnReturnResultWithCode<CrmPdIntelRecInfoVo> queryRecommendNum(int count, int from) {
        // Unlike the rankings, neither recommendation list takes a filter. Paging uses from rather
        // than skip, and it is passed through unchanged.
        OnReturnResultWithCode<CrmPdIntelRecInfoVo> out = new OnReturnResultWithCode<CrmPdIntelRecInfoVo>();
        PB_PdCusRiskAnaReq req = new PB_PdCusRiskAnaReq();
        req.count = count;
        req.from = from;
        Waiter w = new Waiter();
        CrmProductNetApi.analyzeCustomerRisk(req, w);
        if (w.failed("queryRecommendNum")) {
            CallbackUtils.setError(out, w.result.errorCode);
        } else {
            PB_PdCusRiskAnaRsp rsp = (PB_PdCusRiskAnaRsp) w.result.data;
            out.dataList = CrmPdIntelRecInfoVo.buildVoList(rsp != null ? rsp.infos : null);
        }
        return out;
    }

    /** A page of smart recommendations ranked by sales. */
    public static OnReturnResultWithCode<CrmPdIntelRecInfoVo> queryRecommendSales(int count, int from) {
        // Same request pattern as queryRecommendNum, using the sales risk request and answer.
        OnReturnResultWithCode<CrmPdIntelRecInfoVo> out = new OnReturnResultWithCode<CrmPdIntelRecInfoVo>();
        PB_PdSalesRiskAnaReq req = new PB_PdSalesRiskAnaReq();
        req.count = count;
        req.from = from;
        Waiter w = new Waiter();
        CrmProductNetApi.analyzeSalesRisk(req, w);
        if (w.failed("queryRecommendSales")) {
            CallbackUtils.setError(out, w.result.errorCode);
        } else {
            PB_PdSalesRiskAnaRsp rsp = (PB_PdSalesRiskAnaRsp) w.result.data;
            out.dataList = CrmPdIntelRecInfoVo.buildVoList(rsp != null ? rsp.infos : null);
        }
        return out;
    }
}
