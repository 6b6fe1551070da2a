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

import java.io.IOException;

/**
 * 客户产品相关协议 (server 84)。
 * A null response reports error code 10, a negative result reports that code; otherwise the part of
 * the response the callers read is delivered.
 */
public class CrmProductNetApi {

    private static final short SERVER_PRODUCT = 84;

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

    /** 产品分类 */
    public static void getClasses(final PB_PdGetClassReq req, final Callback callback) {
        new ProtoRequest2<PB_PdGetClassRsp>() {
            @Override
            public Message getRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdGetClassRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.dataCallback(callback, res.class_doc);
                }
            }
        }.send(SERVER_PRODUCT, PD_GET_CLASS, callback);
    }

    /** 设置产品分类 */
    public static void setClasses(final PB_PdSetClassReq req, final Callback callback) {
        new ProtoRequest2<PB_PdSetClassRsp>() {
            @Override
            public Message getRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdSetClassRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.dataCallback(callback, res.class_doc);
                }
            }
        }.send(SERVER_PRODUCT, PD_SET_CLASS, callback);
    }

    /** 产品字段 */
    public static void getProps(final PB_PdGetPropReq req, final Callback callback) {
        new ProtoRequest2<PB_PdGetPropRsp>() {
            @Override
            public Message getRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdGetPropRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.dataCallback(callback, res.prop_doc);
                }
            }
        }.send(SERVER_PRODUCT, PD_GET_PROP, callback);
    }

    /** 设置产品字段 */
    public static void setProps(final PB_PdSetPropReq req, final Callback callback) {
        new ProtoRequest2<PB_PdSetPropRsp>() {
            @Override
            public Message getRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdSetPropRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.dataCallback(callback, res.prop_doc);
                }
            }
        }.send(SERVER_PRODUCT, PD_SET_PROP, callback);
    }

    /** 产品单位 */
    public static void getUnits(final PB_PdGetUnitReq req, final Callback callback) {
        new ProtoRequest2<PB_PdGetUnitRsp>() {
            @Override
            public Message getRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdGetUnitRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.dataCallback(callback, res.unit_doc);
                }
            }
        }.send(SERVER_PRODUCT, PD_GET_UNIT, callback);
    }

    /** 设置产品单位 */
    public static void setUnits(final PB_PdSetUnitReq req, final Callback callback) {
        new ProtoRequest2<PB_PdSetUnitRsp>() {
            @Override
            public Message getRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdSetUnitRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.dataCallback(callback, res.unit_doc);
                }
            }
        }.send(SERVER_PRODUCT, PD_SET_UNIT, callback);
    }

    /** 单位是否被产品使用 */
    public static void checkUnit(final PB_PdUnitCheckReq req, final Callback callback) {
        new ProtoRequest2<PB_PdUnitCheckRsp>() {
            @Override
            public Message getRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdUnitCheckRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.dataCallback(callback, Boolean.valueOf(res.used != null && res.used));
                }
            }
        }.send(SERVER_PRODUCT, PD_UNIT_CHECK, callback);
    }

    /** 是否有在售产品 */
    public static void checkOnSale(final PB_PdOnSaleCheckReq req, final Callback callback) {
        new ProtoRequest2<PB_PdOnSaleCheckRsp>() {
            @Override
            public Message getRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdOnSaleCheckRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.dataCallback(callback, Boolean.valueOf(res.on_sale != null && res.on_sale));
                }
            }
        }.send(SERVER_PRODUCT, PD_ON_SALE_CHECK, callback);
    }

    /** 客户购买过的产品 */
    public static void getCustomerProducts(final PB_PdCusGetListReq req, final Callback callback) {
        new ProtoRequest2<PB_PdCusGetListRsp>() {
            @Override
            public Message getRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdCusGetListRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.dataCallback(callback, res);
                }
            }
        }.send(SERVER_PRODUCT, ProtocolCodes.PD_CUS_GET_LIST, callback);
    }

    /**
     * 搜索产品: keyword from the from-th match, count at most, status the search's sub type.
     * The callback's data is a SearchResult2 of CrmProductLineVo.
     */
    public static void search(String keyword, int from, int count, int status, final Callback callback) {
        final PB_PdSearchReq req = new PB_PdSearchReq();
        req.did = ApplicationUtils.getDid();
        req.pid = ApplicationUtils.getServerId();
        req.keyword = keyword;
        req.from = from;
        req.count = count;
        req.status = status;
        new ProtoRequest2<PB_PdSearchRsp>() {
            @Override
            public Message getRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdSearchRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    boolean more = res.end != null && !res.end;
                    CallbackUtils.dataCallback(callback,
                            new SearchResult2<CrmProductLineVo>(CrmProductLineVo.fromPbList(res.products), Boolean.valueOf(more)));
                }
            }
        }.send(SERVER_PRODUCT, PD_SEARCH, callback);
    }

    /** 产品列表: the callback's data is the whole response (updates, dels, sales_infos). */
    public static void getList(final PB_PdGetListReq req, final Callback callback) {
        new ProtoRequest2<PB_PdGetListRsp>() {
            @Override
            public Message getRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdGetListRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.dataCallback(callback, res);
                }
            }
        }.send(SERVER_PRODUCT, PD_GET_LIST, callback);
    }

    /** 产品详情: the callback's data is the whole response (products, fails). */
    public static void getProducts(final PB_PdGetReq req, final Callback callback) {
        new ProtoRequest2<PB_PdGetRsp>() {
            @Override
            public Message getRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdGetRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.dataCallback(callback, res);
                }
            }
        }.send(SERVER_PRODUCT, PD_GET, callback);
    }

    /** 删除产品: the callback's data is the fails list. */
    public static void deleteProducts(final PB_PdDeleteReq req, final Callback callback) {
        new ProtoRequest2<PB_PdDeleteRsp>() {
            @Override
            public Message getRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_PdDeleteRsp res) throws IOException {
                if (res == null) {
                    CallbackUtils.errorCallback(callback, 10);
                } else if (res.result != null && res.result.intValue() < 0) {
                    CallbackUtils.errorCallback(callback, res.result.intValue());
                } else {
                    CallbackUtils.dataCallback(callback, res.fails);
                }
            }
        }.send(SERVER_PRODUCT, PD_DELETE, callback);
    }
}
