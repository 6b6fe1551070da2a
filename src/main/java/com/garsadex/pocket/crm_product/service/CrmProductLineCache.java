/*
 * Keeps the product list and product details in step between the server and the local product
 * store, and sends creates, edits and deletes. Network calls go through CrmProductNetApi with a
 * Callback whose deliver fills an OnReturnResultWithCode or posts EventBus events. Fetched
 * products are written to the store through cache, and removals go through deleteByServerId. Read
 * methods return the result object straight after issuing the call; loadNet and fetchDetail then
 * attach categories and units to whatever the callback has placed in it. Creates and edits report
 * only through ProductCreateEvent, ProductEditEvent and CrmProductEvent, each CrmProductEvent
 * carrying an action code.
 */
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
import com.garsadex.pocket.crm_product.event.CrmProductEvent;
import com.garsadex.pocket.crm_product.event.ProductCreateEvent;
import com.garsadex.pocket.crm_product.event.ProductEditEvent;
import com.garsadex.pocket.crm_product.pojo.CrmProductInfo;
import com.garsadex.pocket.crm_product.req.CrmProductRequest;
import com.garsadex.pocket.crm_product.req.EditProductReq;
import com.garsadex.pocket.crm_product.vo.CrmPbSaleOrderVo;
import com.garsadex.pocket.crm_product.vo.CrmPdYearMonth;
import com.garsadex.pocket.crm_product.vo.ProductMonthSalesVo;
import com.garsadex.pocket.protobuf.product.PB_PdCreateReq;
import com.garsadex.pocket.protobuf.product.PB_PdCreateRsp;
import com.garsadex.pocket.protobuf.product.PB_PdCtrol;
import com.garsadex.pocket.protobuf.product.PB_PdGetStatReq;
import com.garsadex.pocket.protobuf.product.PB_PdGetStatRsp;
import com.garsadex.pocket.protobuf.product.PB_PdModifyReq;
import com.garsadex.pocket.protobuf.product.PB_PdModifyRsp;
import com.garsadex.pocket.protobuf.product.PB_PdOrderListReq;
import com.garsadex.pocket.protobuf.product.PB_PdOrderListRsp;
import com.garsadex.pocket.protobuf.product.PB_PdShareGetUrlReq;
import com.garsadex.pocket.protobuf.product.PB_PdShareGetUrlRsp;
import com.garsadex.pocket.protobuf.product.PB_Product;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 客户产品列表: 本地缓存与服务器分页。
 */
public class CrmProductLineCache extends BaseService {

    /** Stores the products of these rows locally. */
    public static void cache(List<CrmProductLineVo> lines) {
        // Null or empty input stores nothing, and rows without a product are skipped, so only real
        // products reach saveAll.
        if (CollectionUtils.isEmpty(lines)) {
            return;
        }
        List<CrmProduct> products = new ArrayList<CrmProduct>();
        for (CrmProductLineVo vo : lines) {
            if (vo != null && vo.product != null) {
                products.add(vo.product);
            }
        }
        // A failing save is logged and swallowed, so callers that just fetched from the server
        // still return their data even when the local store could not be written.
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
            // Reads from offset 0 with the query's page size, so only the first page is read
            // locally, whatever lastServerId says.
            List<CrmProduct> products = CrmProductDaoImpl.getInstance().queryList(0L, query.pageSize);
            List<CrmProductLineVo> lines = CrmProductLineVo.fromProducts(products);
            // A null conversion becomes an empty list, so the attach step below never gets a null
            // list from here.
            result.dataList = lines == null ? new ArrayList<CrmProductLineVo>() : lines;
            CrmProductSyncService.attachClassAndUnit(result.dataList, null, true, true, CrmProductSyncService.SYNC_STATE_LOCAL);
        } catch (Exception e) {
            logException(e);
            // Any store or conversion failure marks the result with error code 10 instead of
            // throwing.
            CallbackUtils.setError(result, 10);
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
        logStart("CrmProductLineCache", "loadNet", query);
        final PB_PdGetListReq req = new PB_PdGetListReq();
        req.status = query.status;
        if (query.productClass != null) {
            // Only a chosen category narrows the request; with none, class_id stays unset.
            req.class_id = (long) query.productClass.id;
        }
        req.count = query.pageSize;
        // A null, -1 or 0 leaves last_pdid unset, and the merge below treats that as the first
        // page.
        if (query.lastServerId != null && query.lastServerId > 0) {
            req.last_pdid = query.lastServerId;
        }
        // Each local row is sent as its server id and version, so the server can reply with
        // changed rows in updates and removed ids in dels.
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
                // On error the result only carries the code; nothing is stored or deleted.
                if (info.error) {
                    logError("CrmProductLineCache", "loadNet", "PB_PdGetListReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                    return;
                }
                PB_PdGetListRsp rsp = (PB_PdGetListRsp) info.data;
                List<CrmProductLineVo> lines = CrmProductLineVo.fromPbList(rsp.updates);
                lines = lines == null ? new ArrayList<CrmProductLineVo>() : lines;
                // Changed rows are stored before the merge; a store failure is logged inside cache
                // and does not stop the page.
                cache(lines);
                // The first page is the local rows, less the deleted, with the changed ones
                // applied (the server answers changes only), newest first as the server lists them.
                List<CrmProductLineVo> merged = new ArrayList<CrmProductLineVo>(lines);
                // The merge runs only on the first page (no last_pdid) and only when local rows
                // were sent; later pages show just the server's rows. Example: local ids 30, 20,
                // 10, updates 20 and dels 10. skip holds 20 and 10, so local 30 is added while 20
                // and 10 are skipped, and sorting gives 30, then the updated 20.
                if (CollectionUtils.isNotEmpty(query.localList) && req.last_pdid == null) {
                    HashSet<Long> skip = new HashSet<Long>();
                    for (CrmProductLineVo vo : lines) {
                        if (vo != null && vo.product != null) {
                            skip.add(vo.product.serverId);
                        }
                    }
                    if (rsp.dels != null) {
                        skip.addAll(rsp.dels);
                    }
                    for (CrmProductLineVo vo : query.localList) {
                        // skip.add is true only for ids not seen yet. It therefore also drops
                        // duplicate local rows and keeps the updated copy over the local one.
                        if (vo != null && vo.product != null && skip.add(vo.product.serverId)) {
                            merged.add(vo);
                        }
                    }
                    java.util.Collections.sort(merged, new java.util.Comparator<CrmProductLineVo>() {
                        @Override
                        public int compare(CrmProductLineVo a, CrmProductLineVo b) {
                            // Rows without a product sort as id 0.
                            long ia = a.product == null ? 0L : a.product.serverId;
                            long ib = b.product == null ? 0L : b.product.serverId;
                            // Returns 1 when a's id is smaller, so higher server ids come first.
                            return ia < ib ? 1 : (ia == ib ? 0 : -1);
                        }
                    });
                }
                result.dataList = merged;
                try {
                    if (CollectionUtils.isNotEmpty(rsp.dels)) {
                        // Copying into a HashSet deletes each repeated id only once.
                        for (Long id : new HashSet<Long>(rsp.dels)) {
                            CrmProductDaoImpl.getInstance().deleteByServerId(CrmProduct.class, id);
                        }
                    }
                    if (CollectionUtils.isNotEmpty(rsp.sales_infos)) {
                        List<SalesUpdate> sales = new ArrayList<SalesUpdate>();
                        for (PB_PdSalesInfo s : rsp.sales_infos) {
                            // Entries missing either the product id or the new sales figure are
                            // skipped rather than written as 0.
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
        // Runs after getList returns, on whatever dataList the callback has set by then.
        CrmProductSyncService.attachClassAndUnit(result.dataList, null, true, true, CrmProductSyncService.SYNC_STATE_MIX);
        logEnd("CrmProductLineCache", "loadNet", result);
        return result;
    }

    /**
     * A page of on-sale products for choosing, after the product startId (0 or less: first page).
     * onSaleOnly false lists every status.
     */
    public static OnReturnResultWithCode<CrmProductLineVo> loadProductLines(int count, long startId, boolean onSaleOnly) {
        // Status becomes 1 when onSaleOnly is set; otherwise it keeps the STATUS_ALL default. No
        // local rows are attached, so loadNet returns the server's rows unmerged.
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
            // Looks the product up by its server id; a miss leaves line null and the method
            // returns null.
            CrmProduct product = CrmProductDaoImpl.getInstance().queryByServerId(CrmProduct.class, productId);
            CrmProductLineVo line = product == null ? null : CrmProductLineVo.fromProduct(product);
            // Also called with a null line when the product is missing. The detail is built only
            // after categories and units are attached.
            CrmProductSyncService.attachClassAndUnit(null, line, true, true, CrmProductSyncService.SYNC_STATE_LOCAL);
            return line == null ? null : CrmProductDetailVo.fromLine(line);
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
        logStart("CrmProductLineCache", "fetchDetail", "productId=" + productId);
        PB_PdInfo info = new PB_PdInfo();
        info.pdid = productId;
        // Without a local product no version is sent.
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
                    CallbackUtils.setError(result, r.errorCode);
                    return;
                }
                PB_PdGetRsp rsp = (PB_PdGetRsp) r.data;
                // A failure entry with a result code turns into an error with that code. A failure
                // entry with no code falls through to the checks below.
                if (CollectionUtils.isNotEmpty(rsp.fails) && rsp.fails.get(0).result != null) {
                    CallbackUtils.setError(result, rsp.fails.get(0).result.intValue());
                    return;
                }
                // Only the first returned product is used, since a single id was asked for.
                if (CollectionUtils.isNotEmpty(rsp.products)) {
                    CrmProductLineVo line = CrmProductLineVo.fromPb(rsp.products.get(0));
                    List<CrmProductLineVo> lines = new ArrayList<CrmProductLineVo>();
                    lines.add(line);
                    cache(lines);
                    result.data = CrmProductDetailVo.fromLine(line);
                } else {
                    // No product in the answer means the local copy is returned; if local was
                    // null, the data stays null.
                    result.data = local;
                }
            }
        });
        // Skipped when the call gave no detail, so a failed or empty fetch attaches nothing.
        if (result.data != null) {
            CrmProductSyncService.attachClassAndUnit(null, result.data.line, true, true, CrmProductSyncService.SYNC_STATE_MIX);
        }
        logEnd("CrmProductLineCache", "fetchDetail", result);
        return result;
    }

    /** Deletes the product on the server, then the local row; the lists drop it (a CrmProductEvent with action 3). */
    public static void delete(final long productId, final Callback callback) {
        logStart("CrmProductLineCache", "delete", "productId=" + productId);
        PB_PdDeleteReq req = new PB_PdDeleteReq();
        // The request takes a list of ids; this method sends exactly one.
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
                // A successful answer carries the per-product failures. Any entry fails the whole
                // call, with code 10 when the entry has no result.
                List<PB_PdFail> fails = (List<PB_PdFail>) r.data;
                if (CollectionUtils.isNotEmpty(fails)) {
                    CallbackUtils.errorCallback(callback, fails.get(0).result == null ? 10 : fails.get(0).result.intValue());
                    return;
                }
                // The server has already deleted the product, so a local delete error is only
                // logged and success is still reported.
                try {
                    CrmProductDaoImpl.getInstance().deleteByServerId(CrmProduct.class, productId);
                } catch (Exception e) {
                    logException(e);
                }
                CallbackUtils.successCallback(callback);
                // The success callback runs before the event is posted.
                EventBus.getDefault().post(new CrmProductEvent(3, new CrmProductLineVo(productId)));
            }
        });
    }

    /** Creates the product on the server; the outcome is posted as a ProductCreateEvent. */
    public static void createProduct(CrmProductDetailVo detail) {
        PB_Product pb = CrmProductDetailVo.toPb(detail);
        // A detail that cannot be converted reports failure with code 10 and sends nothing.
        if (pb == null) {
            EventBus.getDefault().post(new ProductCreateEvent(false, 10));
            return;
        }
        // hasPhoto is used only in the log line of syncProduct.
        syncProduct(pb, false);
    }

    /**
     * Sends a new product (its pictures, if any, already uploaded). On success the product is
     * stored and a CrmProductEvent with action 1 follows the ProductCreateEvent.
     */
    public static void syncProduct(PB_Product product, boolean hasPhoto) {
        logStart("CrmProductLineCache", "syncProduct", "hasPhoto=" + hasPhoto);
        PB_PdCreateReq req = new PB_PdCreateReq();
        req.product = product;
        CrmProductNetApi.createProduct(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError("CrmProductLineCache", "syncProduct", "PB_PdCreateReq", info.errorCode);
                    EventBus.getDefault().post(new ProductCreateEvent(false, info.errorCode));
                    return;
                }
                PB_PdCreateRsp rsp = (PB_PdCreateRsp) info.data;
                CrmProductLineVo line = rsp != null && rsp.product != null ? CrmProductLineVo.fromPb(rsp.product) : null;
                // Success is posted even when the answer carries no product; in that case nothing
                // is stored and no CrmProductEvent follows.
                EventBus.getDefault().post(new ProductCreateEvent(true, 0));
                if (line != null) {
                    List<CrmProductLineVo> lines = new ArrayList<CrmProductLineVo>();
                    lines.add(line);
                    cache(lines);
                    EventBus.getDefault().post(new CrmProductEvent(1, line));
                }
            }
        });
    }

    /** Sends an edit: only the parts flagged as changed are applied by the server. */
    public static void editProduct(EditProductReq edit) {
        // A null edit or an unconvertible detail reports failure with code 10.
        PB_Product pb = edit != null ? CrmProductDetailVo.toPb(edit.detail) : null;
        if (pb == null) {
            EventBus.getDefault().post(new ProductEditEvent(false, 10));
            return;
        }
        // pdid is set from the edit so that the modify request names the product being changed.
        pb.pdid = edit.productId;
        CrmProductRequest request = new CrmProductRequest();
        request.productId = edit.productId;
        request.product = pb;
        // nameChanged maps to pdname, moneyChanged to price, stateChanged to status, descChanged
        // to desc, catalogChanged to cla, unitChanged to unit, propsChanged to prop and
        // picturesChanged to att.
        request.control = new PB_PdCtrol();
        request.control.pdname = edit.nameChanged;
        request.control.price = edit.moneyChanged;
        request.control.status = edit.stateChanged;
        request.control.desc = edit.descChanged;
        request.control.cla = edit.catalogChanged;
        request.control.unit = edit.unitChanged;
        request.control.prop = edit.propsChanged;
        request.control.att = edit.picturesChanged;
        syncProductRequest(request, false);
    }

    /**
     * Sends a product modification. On success the product is stored and a CrmProductEvent with
     * action 2 (4 when only the status changed) follows the ProductEditEvent.
     */
    public static void syncProductRequest(final CrmProductRequest request, boolean hasPhoto) {
        logStart("CrmProductLineCache", "syncProductRequest", "hasPhoto=" + hasPhoto);
        PB_PdModifyReq req = new PB_PdModifyReq();
        req.product = request.product;
        req.pdctrl = request.control;
        CrmProductNetApi.modifyProduct(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError("CrmProductLineCache", "syncProductRequest", "PB_PdModifyReq", info.errorCode);
                    EventBus.getDefault().post(new ProductEditEvent(false, info.errorCode));
                    return;
                }
                PB_PdModifyRsp rsp = (PB_PdModifyRsp) info.data;
                CrmProductLineVo line = rsp != null && rsp.product != null ? CrmProductLineVo.fromPb(rsp.product) : null;
                // As in syncProduct, success is posted before, and regardless of, storing the
                // returned product.
                EventBus.getDefault().post(new ProductEditEvent(true, 0));
                if (line != null) {
                    List<CrmProductLineVo> lines = new ArrayList<CrmProductLineVo>();
                    lines.add(line);
                    cache(lines);
                    // Example: stateChanged alone gives action 4, while stateChanged with
                    // nameChanged gives 2.
                    EventBus.getDefault().post(new CrmProductEvent(onlyStatus(request.control) ? 4 : 2, line));
                }
            }
        });
    }

    private static boolean onlyStatus(PB_PdCtrol c) {
        // True only when status is TRUE and every other flag is false or null; a null control
        // counts as not status-only.
        return c != null && Boolean.TRUE.equals(c.status) && !Boolean.TRUE.equals(c.pdname)
                && !Boolean.TRUE.equals(c.price) && !Boolean.TRUE.equals(c.desc) && !Boolean.TRUE.equals(c.cla)
                && !Boolean.TRUE.equals(c.unit) && !Boolean.TRUE.equals(c.prop) && !Boolean.TRUE.equals(c.att);
    }

    /** The share page of a product for this device. */
    public static Callback.CallbackInfo<CrmProductInfo> getShareInfo(final long productId, long did) {
        final OnReturnResultWithCode<CrmProductInfo> result = new OnReturnResultWithCode<CrmProductInfo>();
        PB_PdShareGetUrlReq req = new PB_PdShareGetUrlReq();
        req.pdid = productId;
        req.did = did;
        CrmProductNetApi.getShareUrl(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError("CrmProductLineCache", "getShareInfo", "PB_PdShareGetUrlReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                    return;
                }
                PB_PdShareGetUrlRsp rsp = (PB_PdShareGetUrlRsp) info.data;
                CrmProductInfo data = new CrmProductInfo();
                data.productId = productId;
                // A null response gives a result whose shareUrl is null rather than an error.
                data.shareUrl = rsp != null ? rsp.pd_url : null;
                result.data = data;
            }
        });
        return result;
    }

    /**
     * A page of the product's monthly sales before the month from (null: the latest months; that
     * first page starts with the total row).
     */
    public static Callback.CallbackInfo<ProductMonthSalesVo> fetchMonthSales(long productId, int count, CrmPdYearMonth from) {
        final OnReturnResultWithCode<ProductMonthSalesVo> result = new OnReturnResultWithCode<ProductMonthSalesVo>();
        // from is captured as firstPage because only the first page carries the total row.
        final boolean firstPage = from == null;
        PB_PdGetStatReq req = new PB_PdGetStatReq();
        req.pdid = productId;
        req.count = count;
        if (from != null) {
            req.last_ym = CrmPdYearMonth.toPb(from);
        }
        CrmProductNetApi.getStat(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError("CrmProductLineCache", "fetchMonthSales", "PB_PdGetStatReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                    return;
                }
                PB_PdGetStatRsp rsp = (PB_PdGetStatRsp) info.data;
                List<ProductMonthSalesVo> list = new ArrayList<ProductMonthSalesVo>();
                if (rsp != null) {
                    if (firstPage) {
                        // If fromTotal returns null, the first page starts directly with the
                        // months. Example: a first page whose answer has three months gives four
                        // rows (the total, then the three months); later pages give just the
                        // months.
                        ProductMonthSalesVo total = ProductMonthSalesVo.fromTotal(rsp.new_total_sales);
                        if (total != null) {
                            list.add(total);
                        }
                    }
                    List<ProductMonthSalesVo> months = ProductMonthSalesVo.fromList(rsp.month_sales);
                    if (months != null) {
                        list.addAll(months);
                    }
                }
                // A null response leaves an empty list, not an error.
                result.dataList = list;
            }
        });
        return result;
    }

    /** A page of the orders that sold the product in the given month. */
    public static Callback.CallbackInfo<CrmPbSaleOrderVo> getSaleOrders(long productId, CrmPdYearMonth yearMonth, int count,
                                                                         int offset) {
        final OnReturnResultWithCode<CrmPbSaleOrderVo> result = new OnReturnResultWithCode<CrmPbSaleOrderVo>();
        PB_PdOrderListReq req = new PB_PdOrderListReq();
        req.pdid = productId;
        // Without a month, ym stays unset in the request.
        if (yearMonth != null) {
            req.ym = CrmPdYearMonth.toPb(yearMonth);
        }
        req.count = count;
        // offset counts the rows already loaded and is sent as skip, unlike the product list,
        // which pages by last id.
        req.skip = offset;
        CrmProductNetApi.getOrders(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError("CrmProductLineCache", "getSaleOrders", "PB_PdOrderListReq", info.errorCode);
                    CallbackUtils.setError(result, info.errorCode);
                    return;
                }
                PB_PdOrderListRsp rsp = (PB_PdOrderListRsp) info.data;
                // A null response passes null to fromPbList.
                result.dataList = CrmPbSaleOrderVo.fromPbList(rsp != null ? rsp.sales : null);
            }
        });
        return result;
    }
}
