package com.garsadex.pocket.crm_product.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.crm_product.dao.CrmProductDaoImpl;
import com.garsadex.pocket.crm_product.net.CrmProductNetApi;
import com.garsadex.pocket.crm_product.pojo.CrmProduct;
import com.garsadex.pocket.crm_product.pojo.SalesUpdate;
import com.garsadex.pocket.crm_product.req.ProductLineQuery;
import com.garsadex.pocket.crm_product.vo.CrmProductDetailVo;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.protobuf.product.PB_PdGetListReq;
import com.garsadex.pocket.protobuf.product.PB_PdGetListRsp;
import com.garsadex.pocket.protobuf.product.PB_PdGetReq;
import com.garsadex.pocket.protobuf.product.PB_PdGetRsp;
import com.garsadex.pocket.protobuf.product.PB_PdInfo;
import com.garsadex.pocket.protobuf.product.PB_PdDeleteReq;
import com.garsadex.pocket.protobuf.product.PB_PdFail;
import com.garsadex.pocket.protobuf.product.PB_PdSalesInfo;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 客户产品列表: 本地缓存与服务器分页。
 */
public class CrmProductLineCache extends BaseService {

    /** Stores the products of these rows locally. */
    public static void cache(List<CrmProductLineVo> lines) {
        if (CollectionUtils.isEmpty(lines)) {
            return;
        }
        List<CrmProduct> products = new ArrayList<CrmProduct>();
        for (CrmProductLineVo vo : lines) {
            if (vo != null && vo.product != null) {
                products.add(vo.product);
            }
        }
        try {
            CrmProductDaoImpl.getInstance().saveAll(products);
        } catch (Exception e) {
            logException(e);
        }
    }

    /** The first page of the product list as stored locally. */
    public static OnReturnResultWithCode<CrmProductLineVo> loadLocal(ProductLineQuery query) {
        OnReturnResultWithCode<CrmProductLineVo> result = new OnReturnResultWithCode<CrmProductLineVo>();
        try {
            List<CrmProduct> products = CrmProductDaoImpl.getInstance().queryList(0L, query.pageSize);
            List<CrmProductLineVo> lines = CrmProductLineVo.fromProducts(products);
            result.dataList = lines == null ? new ArrayList<CrmProductLineVo>() : lines;
        } catch (Exception e) {
            logException(e);
            CallbackUtils.errorResult(result, 10);
        }
        return result;
    }

    /**
     * A page of the product list from the server, after lastServerId, of the query's status and
     * class. The local rows sent along let the server answer with changes only; changed rows are
     * stored, deleted ones removed.
     */
    public static OnReturnResultWithCode<CrmProductLineVo> loadNet(final ProductLineQuery query) {
        final OnReturnResultWithCode<CrmProductLineVo> result = new OnReturnResultWithCode<CrmProductLineVo>();
        logBegin("CrmProductLineCache", "loadNet", query);
        PB_PdGetListReq req = new PB_PdGetListReq();
        req.status = query.status;
        if (query.productClass != null) {
            req.class_id = (long) query.productClass.id;
        }
        req.count = query.pageSize;
        if (query.lastServerId != null && query.lastServerId > 0) {
            req.last_pdid = query.lastServerId;
        }
        if (CollectionUtils.isNotEmpty(query.localList)) {
            req.infos = new ArrayList<PB_PdInfo>();
            for (CrmProductLineVo vo : query.localList) {
                if (vo != null && vo.product != null) {
                    PB_PdInfo info = new PB_PdInfo();
                    info.pdid = vo.product.serverId;
                    info.version = vo.product.version;
                    req.infos.add(info);
                }
            }
        }
        CrmProductNetApi.getList(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError("CrmProductLineCache", "loadNet", "PB_PdGetListReq", info.errorCode);
                    CallbackUtils.errorResult(result, info.errorCode);
                    return;
                }
                PB_PdGetListRsp rsp = (PB_PdGetListRsp) info.data;
                List<CrmProductLineVo> lines = CrmProductLineVo.fromPbList(rsp.updates);
                result.dataList = lines == null ? new ArrayList<CrmProductLineVo>() : lines;
                cache(result.dataList);
                try {
                    if (CollectionUtils.isNotEmpty(rsp.dels)) {
                        for (Long id : new HashSet<Long>(rsp.dels)) {
                            CrmProductDaoImpl.getInstance().deleteByServerId(CrmProduct.class, id);
                        }
                    }
                    if (CollectionUtils.isNotEmpty(rsp.sales_infos)) {
                        List<SalesUpdate> sales = new ArrayList<SalesUpdate>();
                        for (PB_PdSalesInfo s : rsp.sales_infos) {
                            if (s.pdid != null && s.new_sales != null) {
                                sales.add(new SalesUpdate(s.pdid, s.new_sales));
                            }
                        }
                        CrmProductDaoImpl.getInstance().updateSalesBatch(sales);
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
        logEnd("CrmProductLineCache", "loadNet", result);
        return result;
    }

    /**
     * A page of on-sale products for choosing, after the product startId (0 or less: first page).
     * onSaleOnly false lists every status.
     */
    public static OnReturnResultWithCode<CrmProductLineVo> loadProductLines(int count, long startId, boolean onSaleOnly) {
        ProductLineQuery query = new ProductLineQuery();
        query.pageSize = count;
        query.lastServerId = startId;
        if (onSaleOnly) {
            query.status = 1;
        }
        return loadNet(query);
    }

    /** The product's detail as stored locally, or null when it is not cached. */
    public static CrmProductDetailVo getLocalDetail(long productId) {
        try {
            CrmProduct product = CrmProductDaoImpl.getInstance().queryByServerId(CrmProduct.class, productId);
            return product == null ? null : CrmProductDetailVo.fromLine(CrmProductLineVo.fromProduct(product));
        } catch (Exception e) {
            logException(e);
            return null;
        }
    }

    /**
     * The product's detail from the server. The local detail's version is sent, so the server
     * answers with the product only when it changed; then the local detail is returned as it is.
     * A changed product is stored locally.
     */
    public static Callback.CallbackInfo<CrmProductDetailVo> fetchDetail(long productId, final CrmProductDetailVo local) {
        final OnReturnResultWithCode<CrmProductDetailVo> result = new OnReturnResultWithCode<CrmProductDetailVo>();
        logBegin("CrmProductLineCache", "fetchDetail", "productId=" + productId);
        PB_PdInfo info = new PB_PdInfo();
        info.pdid = productId;
        if (local != null && local.line != null && local.line.product != null) {
            info.version = local.line.product.version;
        }
        PB_PdGetReq req = new PB_PdGetReq();
        req.infos = new ArrayList<PB_PdInfo>();
        req.infos.add(info);
        CrmProductNetApi.getProducts(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> r) {
                if (r.error) {
                    logError("CrmProductLineCache", "fetchDetail", "PB_PdGetReq", r.errorCode);
                    CallbackUtils.markError(result, r.errorCode);
                    return;
                }
                PB_PdGetRsp rsp = (PB_PdGetRsp) r.data;
                if (CollectionUtils.isNotEmpty(rsp.fails) && rsp.fails.get(0).result != null) {
                    CallbackUtils.markError(result, rsp.fails.get(0).result.intValue());
                    return;
                }
                if (CollectionUtils.isNotEmpty(rsp.products)) {
                    CrmProductLineVo line = CrmProductLineVo.fromPb(rsp.products.get(0));
                    List<CrmProductLineVo> lines = new ArrayList<CrmProductLineVo>();
                    lines.add(line);
                    cache(lines);
                    result.data = CrmProductDetailVo.fromLine(line);
                } else {
                    result.data = local;
                }
            }
        });
        logEnd("CrmProductLineCache", "fetchDetail", result);
        return result;
    }

    public static Callback.CallbackInfo<CrmProductDetailVo> getDetail(long productId, CrmProductDetailVo local) {
        return fetchDetail(productId, local);
    }

    public static Callback.CallbackInfo<CrmProductDetailVo> getProductDetail(long productId, CrmProductDetailVo local) {
        return fetchDetail(productId, local);
    }

    /** Deletes the product on the server, then the local row. */
    public static void delete(final long productId, final Callback callback) {
        logBegin("CrmProductLineCache", "delete", "productId=" + productId);
        PB_PdDeleteReq req = new PB_PdDeleteReq();
        req.pdids = new ArrayList<Long>();
        req.pdids.add(productId);
        CrmProductNetApi.deleteProducts(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> r) {
                if (r.error) {
                    logError("CrmProductLineCache", "delete", "PB_PdDeleteReq", r.errorCode);
                    CallbackUtils.errorCallback(callback, r.errorCode);
                    return;
                }
                List<PB_PdFail> fails = (List<PB_PdFail>) r.data;
                if (CollectionUtils.isNotEmpty(fails)) {
                    CallbackUtils.errorCallback(callback, fails.get(0).result == null ? 10 : fails.get(0).result.intValue());
                    return;
                }
                try {
                    CrmProductDaoImpl.getInstance().deleteByServerId(CrmProduct.class, productId);
                } catch (Exception e) {
                    logException(e);
                }
                CallbackUtils.success(callback);
            }
        });
    }
}
