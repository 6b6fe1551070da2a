/*
 * Sends the product protocol requests of server 84 and turns their replies into callbacks. Each
 * method wraps a request message in an anonymous ProtoRequest2 whose buildRequest returns it, then
 * sends it with SERVER_PRODUCT, a command code and the caller's callback. The fetch and set
 * methods, both checks, the customer list, search, getList, getProducts and deleteProducts examine
 * the reply themselves; the analysis, share, order, stat, create and modify methods override only
 * buildRequest and leave the reply to ProtoRequest2. The class keeps no state between calls.
 */
package com.garsadex.pocket.crm_product.net;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.search.result.SearchResult2;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.garsadex.pocket.ApplicationUtils;
import com.squareup.wire.Message;

import com.garsadex.pocket.protobuf.product.PB_PdCusGetListReq;
import com.garsadex.pocket.protobuf.product.PB_PdCusGetListRsp;
import com.garsadex.pocket.protobuf.product.PB_PdGetClassReq;
import com.garsadex.pocket.protobuf.product.PB_PdGetListReq;
import com.garsadex.pocket.protobuf.product.PB_PdGetReq;
import com.garsadex.pocket.protobuf.product.PB_PdDeleteReq;
import com.garsadex.pocket.protobuf.product.PB_PdDeleteRsp;
import com.garsadex.pocket.protobuf.product.PB_PdGetRsp;
import com.garsadex.pocket.protobuf.product.PB_PdGetListRsp;
import com.garsadex.pocket.protobuf.product.PB_PdGetClassRsp;
import com.garsadex.pocket.protobuf.product.PB_PdGetPropReq;
import com.garsadex.pocket.protobuf.product.PB_PdGetPropRsp;
import com.garsadex.pocket.protobuf.product.PB_PdGetUnitReq;
import com.garsadex.pocket.protobuf.product.PB_PdGetUnitRsp;
import com.garsadex.pocket.protobuf.product.PB_PdOnSaleCheckReq;
import com.garsadex.pocket.protobuf.product.PB_PdOnSaleCheckRsp;
import com.garsadex.pocket.protobuf.product.PB_PdSearchReq;
import com.garsadex.pocket.protobuf.product.PB_PdSearchRsp;
import com.garsadex.pocket.protobuf.product.PB_PdSetClassReq;
import com.garsadex.pocket.protobuf.product.PB_PdSetClassRsp;
import com.garsadex.pocket.protobuf.product.PB_PdSetPropReq;
import com.garsadex.pocket.protobuf.product.PB_PdSetPropRsp;
import com.garsadex.pocket.protobuf.product.PB_PdSetUnitReq;
import com.garsadex.pocket.protobuf.product.PB_PdSetUnitRsp;
import com.garsadex.pocket.protobuf.product.PB_PdUnitCheckReq;
import com.garsadex.pocket.protobuf.product.PB_PdUnitCheckRsp;
import com.garsadex.pocket.protobuf.product.PB_PdAnalysisReq;
import com.garsadex.pocket.protobuf.product.PB_PdAnalysisRsp;
import com.garsadex.pocket.protobuf.product.PB_PdAnaSalesReq;
import com.garsadex.pocket.protobuf.product.PB_PdAnaSalesRsp;
import com.garsadex.pocket.protobuf.product.PB_PdAnaRegionReq;
import com.garsadex.pocket.protobuf.product.PB_PdAnaRegionRsp;
import com.garsadex.pocket.protobuf.product.PB_PdAnaCustmReq;
import com.garsadex.pocket.protobuf.product.PB_PdAnaCustmRsp;
import com.garsadex.pocket.protobuf.product.PB_PdAnaOrderReq;
import com.garsadex.pocket.protobuf.product.PB_PdAnaOrderRsp;
import com.garsadex.pocket.protobuf.product.PB_PdTrendAnaReq;
import com.garsadex.pocket.protobuf.product.PB_PdTrendAnaRsp;
import com.garsadex.pocket.protobuf.product.PB_PdGetRiskNumReq;
import com.garsadex.pocket.protobuf.product.PB_PdGetRiskNumRsp;
import com.garsadex.pocket.protobuf.product.PB_PdSalesRiskAnaReq;
import com.garsadex.pocket.protobuf.product.PB_PdSalesRiskAnaRsp;
import com.garsadex.pocket.protobuf.product.PB_PdCusRiskAnaReq;
import com.garsadex.pocket.protobuf.product.PB_PdCusRiskAnaRsp;
import com.garsadex.pocket.protobuf.product.PB_PdShareGetUrlReq;
import com.garsadex.pocket.protobuf.product.PB_PdShareGetUrlRsp;
import com.garsadex.pocket.protobuf.product.PB_PdOrderListReq;
import com.garsadex.pocket.protobuf.product.PB_PdOrderListRsp;
import com.garsadex.pocket.protobuf.product.PB_PdGetStatReq;
import com.garsadex.pocket.protobuf.product.PB_PdGetStatRsp;
import com.garsadex.pocket.protobuf.product.PB_PdCreateReq;
import com.garsadex.pocket.protobuf.product.PB_PdCreateRsp;
import com.garsadex.pocket.protobuf.product.PB_PdModifyReq;
import com.garsadex.pocket.protobuf.product.PB_PdModifyRsp;

import java.io.IOException;

/**
 * 客户产品相关协议 (server 84)。
 * A null response reports error code 10, a negative result reports that code; otherwise the part of
 * the response the callers read is delivered.
 */
public class CrmProductNetApi {

    /**
     * Server number given as the first argument of every send in this class.
     */
    private static final short SERVER_PRODUCT = 84;

    /**
     * Each code holds the server number 84 (0x54) in its top byte and the command number in its
     * low bits, so 0x5400000A is command 10 and 0x5400001B is command 27.
     */
    static final int PD_GET_CLASS = 0x54000002; // 84/2
    static final int PD_SET_CLASS = 0x54000003; // 84/3
    static final int PD_GET_PROP = 0x54000004; // 84/4
    static final int PD_SET_PROP = 0x54000005; // 84/5
    static final int PD_GET_UNIT = 0x54000006; // 84/6
    static final int PD_SET_UNIT = 0x54000007; // 84/7
    static final int PD_UNIT_CHECK = 0x54000008; // 84/8
    static final int PD_ON_SALE_CHECK = 0x54000009; // 84/9
    static final int PD_SEARCH = 0x5400000A; // 84/10
    static final int PD_GET_LIST = 0x5400000B; // 84/11
    static final int PD_GET = 0x5400000C; // 84/12
    static final int PD_DELETE = 0x5400000D; // 84/13
    /**
     * Codes 14 to 27 belong to methods that override only buildRequest; codes 2 to 13 belong to
     * methods that check the reply themselves.
     */
    static final int PD_ANALYSIS = 0x5400000E; // 84/14
    static final int PD_ANA_SALES = 0x5400000F; // 84/15
    static final int PD_ANA_REGION = 0x54000010; // 84/16
    static final int PD_ANA_CUSTM = 0x54000011; // 84/17
    static final int PD_ANA_ORDER = 0x54000012; // 84/18
    static final int PD_TREND_ANA = 0x54000013; // 84/19
    static final int PD_GET_RISK_NUM = 0x54000014; // 84/20
    static final int PD_SALES_RISK_ANA = 0x54000015; // 84/21
    static final int PD_CUS_RISK_ANA = 0x54000016; // 84/22
    static final int PD_SHARE_GET_URL = 0x54000017; // 84/23
    static final int PD_ORDER_LIST = 0x54000018; // 84/24
    static final int PD_GET_STAT = 0x54000019; // 84/25
    static final int PD_CREATE = 0x5400001A; // 84/26
    static final int PD_MODIFY = 0x5400001B; // 84/27

    /** 产品分类 */
    public static void getClasses(final PB_PdGetClassReq req, final Callback callback) {
        // The caller builds the request and it is sent unchanged; buildRequest returns the same
        // message each time it is asked.
        new ProtoRequest2<PB_PdGetClassRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdGetClassRsp res) throws IOException {
                // No reply at all is reported as error code 10.
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    // class_doc is passed as it arrived; nothing here checks whether it is empty.
                    CallbackUtils.successCallback(callback, res.class_doc);
                }
            }
        }.send(SERVER_PRODUCT, PD_GET_CLASS, callback);
    }

    /** 设置产品分类 */
    public static void setClasses(final PB_PdSetClassReq req, final Callback callback) {
        // Same flow as getClasses with the set command; success also hands over the reply's
        // class_doc.
        new ProtoRequest2<PB_PdSetClassRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdSetClassRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res.class_doc);
                }
            }
        }.send(SERVER_PRODUCT, PD_SET_CLASS, callback);
    }

    /** 产品字段 */
    public static void getProps(final PB_PdGetPropReq req, final Callback callback) {
        // Product fields are fetched the same way, with prop_doc as the payload.
        new ProtoRequest2<PB_PdGetPropRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdGetPropRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res.prop_doc);
                }
            }
        }.send(SERVER_PRODUCT, PD_GET_PROP, callback);
    }

    /** 设置产品字段 */
    public static void setProps(final PB_PdSetPropReq req, final Callback callback) {
        // Set counterpart of getProps; a successful reply delivers its prop_doc.
        new ProtoRequest2<PB_PdSetPropRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdSetPropRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res.prop_doc);
                }
            }
        }.send(SERVER_PRODUCT, PD_SET_PROP, callback);
    }

    /** 产品单位 */
    public static void getUnits(final PB_PdGetUnitReq req, final Callback callback) {
        // Units follow the same pattern, with unit_doc as the payload.
        new ProtoRequest2<PB_PdGetUnitRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdGetUnitRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res.unit_doc);
                }
            }
        }.send(SERVER_PRODUCT, PD_GET_UNIT, callback);
    }

    /** 设置产品单位 */
    public static void setUnits(final PB_PdSetUnitReq req, final Callback callback) {
        // Set counterpart of getUnits; a successful reply delivers its unit_doc.
        new ProtoRequest2<PB_PdSetUnitRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdSetUnitRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res.unit_doc);
                }
            }
        }.send(SERVER_PRODUCT, PD_SET_UNIT, callback);
    }

    /** 单位是否被产品使用 */
    public static void checkUnit(final PB_PdUnitCheckReq req, final Callback callback) {
        // Same error handling as the fetches, but the payload is a single flag.
        new ProtoRequest2<PB_PdUnitCheckRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdUnitCheckRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    // A missing used field counts as false, so the callback always receives a
                    // non-null Boolean.
                    CallbackUtils.successCallback(callback, Boolean.valueOf(res.used != null && res.used));
                }
            }
        }.send(SERVER_PRODUCT, PD_UNIT_CHECK, callback);
    }

    /** 是否有在售产品 */
    public static void checkOnSale(final PB_PdOnSaleCheckReq req, final Callback callback) {
        // Same shape as checkUnit, reading on_sale instead of used.
        new ProtoRequest2<PB_PdOnSaleCheckRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdOnSaleCheckRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    // As in checkUnit, a reply without on_sale is read as false.
                    CallbackUtils.successCallback(callback, Boolean.valueOf(res.on_sale != null && res.on_sale));
                }
            }
        }.send(SERVER_PRODUCT, PD_ON_SALE_CHECK, callback);
    }

    /** 客户购买过的产品 */
    public static void getCustomerProducts(final PB_PdCusGetListReq req, final Callback callback) {
        // The command code comes from ProtocolCodes rather than the table above; on success the
        // whole reply is delivered so callers read its fields themselves.
        new ProtoRequest2<PB_PdCusGetListRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdCusGetListRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res);
                }
            }
        }.send(SERVER_PRODUCT, ProtocolCodes.PD_CUS_GET_LIST, callback);
    }

    /**
     * 搜索产品: keyword from the from-th match, count at most, status the search's sub type.
     * The callback's data is a SearchResult2 of CrmProductLineVo.
     */
    public static void search(String keyword, int from, int count, int status, final Callback callback) {
        // Unlike the other methods, search builds its own request: did and pid come from
        // ApplicationUtils, the rest from the arguments.
        final PB_PdSearchReq req = new PB_PdSearchReq();
        req.did = ApplicationUtils.getDid();
        req.pid = ApplicationUtils.getServerId();
        req.keyword = keyword;
        // from and count page through the matches; with count 20, a second page would pass from
        // 20.
        req.from = from;
        req.count = count;
        req.status = status;
        new ProtoRequest2<PB_PdSearchRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdSearchRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    // More results exist only when the reply carries end and it is false; a
                    // missing end is read as the last page. end false gives more true, end true or
                    // absent gives more false.
                    boolean more = res.end != null && !res.end;
                    // The products are converted to CrmProductLineVo before being wrapped together
                    // with the more flag.
                    CallbackUtils.successCallback(callback,
                            new SearchResult2<CrmProductLineVo>(CrmProductLineVo.fromPbList(res.products), Boolean.valueOf(more)));
                }
            }
        }.send(SERVER_PRODUCT, PD_SEARCH, callback);
    }

    /** 产品列表: the callback's data is the whole response (updates, dels, sales_infos). */
    public static void getList(final PB_PdGetListReq req, final Callback callback) {
        // Error handling matches getClasses; on success nothing is unpacked here, the reply object
        // itself is the payload.
        new ProtoRequest2<PB_PdGetListRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdGetListRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res);
                }
            }
        }.send(SERVER_PRODUCT, PD_GET_LIST, callback);
    }

    /** 产品详情: the callback's data is the whole response (products, fails). */
    public static void getProducts(final PB_PdGetReq req, final Callback callback) {
        // A non-negative result is delivered as success even when the reply lists fails, so
        // partial failures surface only through that list.
        new ProtoRequest2<PB_PdGetRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdGetRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res);
                }
            }
        }.send(SERVER_PRODUCT, PD_GET, callback);
    }

    /** 删除产品: the callback's data is the fails list. */
    public static void deleteProducts(final PB_PdDeleteReq req, final Callback callback) {
        // Only fails is handed over; a non-negative result with entries in fails still goes
        // through successCallback, so callers must check that list to learn which deletions
        // failed.
        new ProtoRequest2<PB_PdDeleteRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdDeleteRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.successCallback(callback, res.fails);
                }
            }
        }.send(SERVER_PRODUCT, PD_DELETE, callback);
    }

    /** 销售额与回款合计: the callback's data is the whole response. */
    public static void analysis(final PB_PdAnalysisReq req, final Callback callback) {
        // Only buildRequest is overridden, so this class makes no null or result check here; what
        // reaches the callback on reply or failure is decided by ProtoRequest2.
        new ProtoRequest2<PB_PdAnalysisRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
        }.send(SERVER_PRODUCT, PD_ANALYSIS, callback);
    }

    /** 产品销售排行: the callback's data is the whole response. */
    public static void analyzeSales(final PB_PdAnaSalesReq req, final Callback callback) {
        // Same shape as analysis: the request passes through unchanged and PD_ANA_SALES selects
        // the command.
        new ProtoRequest2<PB_PdAnaSalesRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
        }.send(SERVER_PRODUCT, PD_ANA_SALES, callback);
    }

    /** 销售区域分布: the callback's data is the whole response. */
    public static void analyzeRegions(final PB_PdAnaRegionReq req, final Callback callback) {
        // Sent unchanged with PD_ANA_REGION; no reply check is made in this class.
        new ProtoRequest2<PB_PdAnaRegionRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
        }.send(SERVER_PRODUCT, PD_ANA_REGION, callback);
    }

    /** 客户分布: the callback's data is the whole response. */
    public static void analyzeCustomers(final PB_PdAnaCustmReq req, final Callback callback) {
        // Sent unchanged with PD_ANA_CUSTM; reply handling is left to ProtoRequest2.
        new ProtoRequest2<PB_PdAnaCustmRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
        }.send(SERVER_PRODUCT, PD_ANA_CUSTM, callback);
    }

    /** 相关订单: the callback's data is the whole response. */
    public static void analyzeOrders(final PB_PdAnaOrderReq req, final Callback callback) {
        // Sent unchanged with PD_ANA_ORDER; no result code is examined here.
        new ProtoRequest2<PB_PdAnaOrderRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
        }.send(SERVER_PRODUCT, PD_ANA_ORDER, callback);
    }

    /** 销售趋势: the callback's data is the whole response. */
    public static void analyzeTrend(final PB_PdTrendAnaReq req, final Callback callback) {
        // Sent unchanged with PD_TREND_ANA; reply handling is left to ProtoRequest2.
        new ProtoRequest2<PB_PdTrendAnaRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
        }.send(SERVER_PRODUCT, PD_TREND_ANA, callback);
    }

    /** 智能推荐数目: the callback's data is the whole response. */
    public static void getRiskNum(final PB_PdGetRiskNumReq req, final Callback callback) {
        // Sent unchanged with PD_GET_RISK_NUM; no result code is examined here.
        new ProtoRequest2<PB_PdGetRiskNumRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
        }.send(SERVER_PRODUCT, PD_GET_RISK_NUM, callback);
    }

    /** 智能推荐 (按销量): the callback's data is the whole response. */
    public static void analyzeSalesRisk(final PB_PdSalesRiskAnaReq req, final Callback callback) {
        // Sent unchanged with PD_SALES_RISK_ANA; reply handling is left to ProtoRequest2.
        new ProtoRequest2<PB_PdSalesRiskAnaRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
        }.send(SERVER_PRODUCT, PD_SALES_RISK_ANA, callback);
    }

    /** 智能推荐 (按客户数): the callback's data is the whole response. */
    public static void analyzeCustomerRisk(final PB_PdCusRiskAnaReq req, final Callback callback) {
        // Sent unchanged with PD_CUS_RISK_ANA; no result code is examined here.
        new ProtoRequest2<PB_PdCusRiskAnaRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
        }.send(SERVER_PRODUCT, PD_CUS_RISK_ANA, callback);
    }

    /** 产品分享链接: the callback's data is the whole response. */
    public static void getShareUrl(final PB_PdShareGetUrlReq req, final Callback callback) {
        // Sent unchanged with PD_SHARE_GET_URL; reply handling is left to ProtoRequest2.
        new ProtoRequest2<PB_PdShareGetUrlRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
        }.send(SERVER_PRODUCT, PD_SHARE_GET_URL, callback);
    }

    /** 产品的销售订单: the callback's data is the whole response. */
    public static void getOrders(final PB_PdOrderListReq req, final Callback callback) {
        // Sent unchanged with PD_ORDER_LIST; no result code is examined here.
        new ProtoRequest2<PB_PdOrderListRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
        }.send(SERVER_PRODUCT, PD_ORDER_LIST, callback);
    }

    /** 产品月销量: the callback's data is the whole response. */
    public static void getStat(final PB_PdGetStatReq req, final Callback callback) {
        // Sent unchanged with PD_GET_STAT; reply handling is left to ProtoRequest2.
        new ProtoRequest2<PB_PdGetStatRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
        }.send(SERVER_PRODUCT, PD_GET_STAT, callback);
    }

    /** 新建产品: the callback's data is the whole response. */
    public static void createProduct(final PB_PdCreateReq req, final Callback callback) {
        // The caller's creation request is sent as is; unlike the fetch and set methods, its
        // result code is not examined in this class.
        new ProtoRequest2<PB_PdCreateRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
        }.send(SERVER_PRODUCT, PD_CREATE, callback);
    }

    /** 修改产品: the callback's data is the whole response. */
    public static void modifyProduct(final PB_PdModifyReq req, final Callback callback) {
        // The caller's modify request is sent as is under PD_MODIFY; as with createProduct, the
        // reply is not checked in this class.
        new ProtoRequest2<PB_PdModifyRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
        }.send(SERVER_PRODUCT, PD_MODIFY, callback);
    }
}
