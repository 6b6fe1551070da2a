// Stand-in for the company server (not part of the app): its CRM product service, server type 84.
// It answers the product classes, units and fields, whether any product is on sale, the product
// list (by status and class, paged by the last product id, sending only what the client lacks),
// products by id, and the product search, from the products in data.json ("crmProduct"); and the
// products a customer bought, from the orders kept in the Store. It keeps new and changed products,
// the class changes (add, rename, move, remove) and answers a product's sales by month. The product
// analysis (84/14 to 84/22) is computed from the confirmed orders the asker sees whose owner is in the
// filter's look scope, ordered in its range, of its product, class and customer: the totals, the
// rankings by product, region and customer, the orders behind them, the monthly trend, and the
// on-sale products at risk (none sold, or customers not buying again, within 30 days). It keeps the
// product fields and units as the settings save them (a unit a product uses stays), deletes products,
// gives a product's share page and the orders that sold it.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_ProductInOrder;
import com.garsadex.pocket.protobuf.product.PB_PdClass;
import com.garsadex.pocket.protobuf.product.PB_PdClassDoc;
import com.garsadex.pocket.protobuf.product.PB_PdCusGetListInfo;
import com.garsadex.pocket.protobuf.product.PB_PdCusGetListReq;
import com.garsadex.pocket.protobuf.product.PB_PdCusGetListRsp;
import com.garsadex.pocket.protobuf.product.PB_PdFail;
import com.garsadex.pocket.protobuf.product.PB_PdGetClassRsp;
import com.garsadex.pocket.protobuf.product.PB_PdGetListReq;
import com.garsadex.pocket.protobuf.product.PB_PdGetListRsp;
import com.garsadex.pocket.protobuf.product.PB_PdGetPropRsp;
import com.garsadex.pocket.protobuf.product.PB_PdGetReq;
import com.garsadex.pocket.protobuf.product.PB_PdGetRsp;
import com.garsadex.pocket.protobuf.product.PB_PdGetUnitRsp;
import com.garsadex.pocket.protobuf.product.PB_PdInfo;
import com.garsadex.pocket.protobuf.product.PB_PdOnSaleCheckRsp;
import com.garsadex.pocket.protobuf.product.PB_PdProp;
import com.garsadex.pocket.protobuf.product.PB_PdPropDoc;
import com.garsadex.pocket.protobuf.product.PB_PdSalesInfo;
import com.garsadex.pocket.protobuf.product.PB_PdSearchReq;
import com.garsadex.pocket.protobuf.product.PB_PdSearchRsp;
import com.garsadex.pocket.protobuf.product.PB_PdUnit;
import com.garsadex.pocket.protobuf.product.PB_PdUnitDoc;
import com.garsadex.pocket.protobuf.product.PB_Product;
import com.garsadex.pocket.protobuf.product.PB_PdSetClassReq;
import com.garsadex.pocket.protobuf.product.PB_PdSetClassRsp;
import com.garsadex.pocket.protobuf.product.PB_PdSetClassOp;
import com.garsadex.pocket.protobuf.product.PB_PdResult;
import com.garsadex.pocket.protobuf.product.PB_PdCreateReq;
import com.garsadex.pocket.protobuf.product.PB_PdCreateRsp;
import com.garsadex.pocket.protobuf.product.PB_PdModifyReq;
import com.garsadex.pocket.protobuf.product.PB_PdModifyRsp;
import com.garsadex.pocket.protobuf.product.PB_PdCtrol;
import com.garsadex.pocket.protobuf.product.PB_PdGetStatReq;
import com.garsadex.pocket.protobuf.product.PB_PdGetStatRsp;
import com.garsadex.pocket.protobuf.product.PB_PdMonthSales;
import com.garsadex.pocket.protobuf.product.PB_PdYearMonth;
import com.garsadex.pocket.protobuf.product.PB_PdAnalysisReq;
import com.garsadex.pocket.protobuf.product.PB_PdAnalysisRsp;
import com.garsadex.pocket.protobuf.product.PB_PdAnalysisInfo;
import com.garsadex.pocket.protobuf.product.PB_PdAnaSalesReq;
import com.garsadex.pocket.protobuf.product.PB_PdAnaSalesRsp;
import com.garsadex.pocket.protobuf.product.PB_PdAnaRegionReq;
import com.garsadex.pocket.protobuf.product.PB_PdAnaRegionRsp;
import com.garsadex.pocket.protobuf.product.PB_PdAnaCustmReq;
import com.garsadex.pocket.protobuf.product.PB_PdAnaCustmRsp;
import com.garsadex.pocket.protobuf.product.PB_PdAnaOrderReq;
import com.garsadex.pocket.protobuf.product.PB_PdAnaOrderRsp;
import com.garsadex.pocket.protobuf.product.PB_PdSale;
import com.garsadex.pocket.protobuf.product.PB_PdTrendAnaReq;
import com.garsadex.pocket.protobuf.product.PB_PdTrendAnaRsp;
import com.garsadex.pocket.protobuf.product.PB_PdTrendAnaResult;
import com.garsadex.pocket.protobuf.product.PB_PdGetRiskNumRsp;
import com.garsadex.pocket.protobuf.product.PB_PdSalesRiskAnaReq;
import com.garsadex.pocket.protobuf.product.PB_PdSalesRiskAnaRsp;
import com.garsadex.pocket.protobuf.product.PB_PdCusRiskAnaReq;
import com.garsadex.pocket.protobuf.product.PB_PdCusRiskAnaRsp;
import com.garsadex.pocket.protobuf.product.PB_PdIntelRecInfo;
import com.garsadex.pocket.protobuf.product.PB_PdFilter;
import com.garsadex.pocket.protobuf.product.PB_PdSetPropReq;
import com.garsadex.pocket.protobuf.product.PB_PdSetPropRsp;
import com.garsadex.pocket.protobuf.product.PB_PdSetUnitReq;
import com.garsadex.pocket.protobuf.product.PB_PdSetUnitRsp;
import com.garsadex.pocket.protobuf.product.PB_PdUnitCheckReq;
import com.garsadex.pocket.protobuf.product.PB_PdUnitCheckRsp;
import com.garsadex.pocket.protobuf.product.PB_PdDeleteReq;
import com.garsadex.pocket.protobuf.product.PB_PdDeleteRsp;
import com.garsadex.pocket.protobuf.product.PB_PdShareGetUrlReq;
import com.garsadex.pocket.protobuf.product.PB_PdShareGetUrlRsp;
import com.garsadex.pocket.protobuf.product.PB_PdOrderListReq;
import com.garsadex.pocket.protobuf.product.PB_PdOrderListRsp;
import com.garsadex.pocket.protobuf.order.PB_LookPerson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The product handlers: classes, units, fields, on-sale check, list, get, search, by customer. */
final class ProductHandlers {

    // The codes of CrmProductNetApi (package-private there): server 84.
    static final int PD_GET_CLASS = 0x54000002;
    static final int PD_SET_CLASS = 0x54000003;
    static final int PD_GET_PROP = 0x54000004;
    static final int PD_SET_PROP = 0x54000005;
    static final int PD_GET_UNIT = 0x54000006;
    static final int PD_SET_UNIT = 0x54000007;
    static final int PD_UNIT_CHECK = 0x54000008;
    static final int PD_ON_SALE_CHECK = 0x54000009;
    static final int PD_SEARCH = 0x5400000A;
    static final int PD_GET_LIST = 0x5400000B;
    static final int PD_GET = 0x5400000C;
    static final int PD_DELETE = 0x5400000D;
    static final int PD_ANALYSIS = 0x5400000E;
    static final int PD_ANA_SALES = 0x5400000F;
    static final int PD_ANA_REGION = 0x54000010;
    static final int PD_ANA_CUSTM = 0x54000011;
    static final int PD_ANA_ORDER = 0x54000012;
    static final int PD_TREND_ANA = 0x54000013;
    static final int PD_GET_RISK_NUM = 0x54000014;
    static final int PD_SALES_RISK_ANA = 0x54000015;
    static final int PD_CUS_RISK_ANA = 0x54000016;
    static final int PD_SHARE_GET_URL = 0x54000017;
    static final int PD_ORDER_LIST = 0x54000018;
    static final int PD_GET_STAT = 0x54000019;
    static final int PD_CREATE = 0x5400001A;
    static final int PD_MODIFY = 0x5400001B;

    /** PB_PdStatusType: not on sale, on sale, all. */
    static final int ON_SALE = 1;
    static final int ALL = 2;

    private final Store store;
    private final Wire wire = new Wire();
    private final List<PB_PdClass> classes = new ArrayList<PB_PdClass>();
    private final List<PB_PdUnit> units = new ArrayList<PB_PdUnit>();
    private List<PB_PdProp> props = new ArrayList<PB_PdProp>();
    private int classVersion = 1;
    private int unitVersion = 1;
    private int propVersion = 1;

    private ProductHandlers(Store store) {
        this.store = store;
        JsonObject data = store.crmProduct == null ? new JsonObject() : store.crmProduct;
        if (data.has("classes")) {
            for (JsonElement e : data.getAsJsonArray("classes")) {
                JsonObject o = e.getAsJsonObject();
                PB_PdClass c = new PB_PdClass();
                c.id = o.get("id").getAsLong();
                c.name = o.get("name").getAsString();
                c.sid = o.has("sid") ? o.get("sid").getAsInt() : 0;
                c.fid = o.has("fid") ? o.get("fid").getAsLong() : 0L;
                classes.add(c);
            }
        }
        if (data.has("units")) {
            for (JsonElement e : data.getAsJsonArray("units")) {
                JsonObject o = e.getAsJsonObject();
                PB_PdUnit u = new PB_PdUnit();
                u.id = o.get("id").getAsLong();
                u.name = o.get("name").getAsString();
                u.sid = o.has("sid") ? o.get("sid").getAsInt() : 0;
                units.add(u);
            }
        }
        long now = System.currentTimeMillis();
        synchronized (store) {
            if (data.has("products")) {
                for (JsonElement e : data.getAsJsonArray("products")) {
                    JsonObject o = e.getAsJsonObject();
                    PB_Product p = new PB_Product();
                    p.pdid = o.get("pdid").getAsLong();
                    p.version = 1;
                    p.pdname = o.get("pdname").getAsString();
                    p.price = o.get("price").getAsLong();
                    p.status = o.get("status").getAsInt();
                    p.desc = o.has("desc") ? o.get("desc").getAsString() : null;
                    p.class_id = o.has("class_id") ? o.get("class_id").getAsLong() : 0L;
                    p.unit_id = o.has("unit_id") ? o.get("unit_id").getAsLong() : 0L;
                    p.class_name = className(p.class_id);
                    p.unit_name = unitName(p.unit_id);
                    p.create_time = now;
                    p.modify_time = now;
                    p.on_sale_time = p.status == ON_SALE ? now : null;
                    store.crmProducts.put(p.pdid, p);
                }
            }
        }
    }

    static void register(MoaServer server) {
        final ProductHandlers h = new ProductHandlers(server.store);
        server.on(PD_GET_CLASS, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) {
                return h.classes();
            }
        });
        server.on(PD_SET_CLASS, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.setClasses(h.wire.parseFrom(body, PB_PdSetClassReq.class));
            }
        });
        server.on(PD_CREATE, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.create(s, h.wire.parseFrom(body, PB_PdCreateReq.class));
            }
        });
        server.on(PD_MODIFY, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.modify(s, h.wire.parseFrom(body, PB_PdModifyReq.class));
            }
        });
        server.on(PD_GET_STAT, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.stat(h.wire.parseFrom(body, PB_PdGetStatReq.class));
            }
        });
        server.on(PD_ANALYSIS, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.analysis(s, h.wire.parseFrom(body, PB_PdAnalysisReq.class).filter);
            }
        });
        server.on(PD_ANA_SALES, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                PB_PdAnaSalesReq req = h.wire.parseFrom(body, PB_PdAnaSalesReq.class);
                PB_PdAnaSalesRsp rsp = new PB_PdAnaSalesRsp();
                rsp.pd_anas = h.ranking(s, req.filter, 0, req.skip, req.count);
                rsp.result = 0;
                return rsp;
            }
        });
        server.on(PD_ANA_REGION, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                PB_PdAnaRegionReq req = h.wire.parseFrom(body, PB_PdAnaRegionReq.class);
                PB_PdAnaRegionRsp rsp = new PB_PdAnaRegionRsp();
                rsp.region_anas = h.ranking(s, req.filter, req.ctype != null && req.ctype == 2 ? 3 : 2, req.skip, req.count);
                rsp.result = 0;
                return rsp;
            }
        });
        server.on(PD_ANA_CUSTM, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                PB_PdAnaCustmReq req = h.wire.parseFrom(body, PB_PdAnaCustmReq.class);
                PB_PdAnaCustmRsp rsp = new PB_PdAnaCustmRsp();
                rsp.custm_anas = h.ranking(s, req.filter, 1, req.skip, req.count);
                rsp.result = 0;
                return rsp;
            }
        });
        server.on(PD_ANA_ORDER, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.saleOrders(s, h.wire.parseFrom(body, PB_PdAnaOrderReq.class));
            }
        });
        server.on(PD_TREND_ANA, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.trend(s, h.wire.parseFrom(body, PB_PdTrendAnaReq.class).filter);
            }
        });
        server.on(PD_GET_RISK_NUM, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                PB_PdGetRiskNumRsp rsp = new PB_PdGetRiskNumRsp();
                List<PB_PdIntelRecInfo> sales = h.risks(s, false);
                List<PB_PdIntelRecInfo> customers = h.risks(s, true);
                Set<Long> ids = new HashSet<Long>();
                for (PB_PdIntelRecInfo i : sales) {
                    ids.add(i.pdid);
                }
                for (PB_PdIntelRecInfo i : customers) {
                    ids.add(i.pdid);
                }
                rsp.result = 0;
                rsp.total = (long) ids.size();
                rsp.sales_total = (long) sales.size();
                rsp.cus_total = (long) customers.size();
                return rsp;
            }
        });
        server.on(PD_SALES_RISK_ANA, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                PB_PdSalesRiskAnaReq req = h.wire.parseFrom(body, PB_PdSalesRiskAnaReq.class);
                List<PB_PdIntelRecInfo> all = h.risks(s, false);
                PB_PdSalesRiskAnaRsp rsp = new PB_PdSalesRiskAnaRsp();
                rsp.result = 0;
                rsp.infos = page(all, req.from, req.count);
                rsp.total = (long) all.size();
                return rsp;
            }
        });
        server.on(PD_CUS_RISK_ANA, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                PB_PdCusRiskAnaReq req = h.wire.parseFrom(body, PB_PdCusRiskAnaReq.class);
                List<PB_PdIntelRecInfo> all = h.risks(s, true);
                PB_PdCusRiskAnaRsp rsp = new PB_PdCusRiskAnaRsp();
                rsp.result = 0;
                rsp.infos = page(all, req.from, req.count);
                rsp.total = (long) all.size();
                return rsp;
            }
        });
        server.on(PD_GET_UNIT, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) {
                return h.units();
            }
        });
        server.on(PD_GET_PROP, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) {
                PB_PdGetPropRsp rsp = new PB_PdGetPropRsp();
                rsp.result = 0;
                rsp.prop_doc = h.propDoc();
                return rsp;
            }
        });
        server.on(PD_SET_PROP, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.setProps(h.wire.parseFrom(body, PB_PdSetPropReq.class));
            }
        });
        server.on(PD_SET_UNIT, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.setUnits(h.wire.parseFrom(body, PB_PdSetUnitReq.class));
            }
        });
        server.on(PD_UNIT_CHECK, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.checkUnit(h.wire.parseFrom(body, PB_PdUnitCheckReq.class));
            }
        });
        server.on(PD_DELETE, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.delete(s, h.wire.parseFrom(body, PB_PdDeleteReq.class));
            }
        });
        server.on(PD_SHARE_GET_URL, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.shareUrl(h.wire.parseFrom(body, PB_PdShareGetUrlReq.class));
            }
        });
        server.on(PD_ORDER_LIST, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.orderList(h.wire.parseFrom(body, PB_PdOrderListReq.class));
            }
        });
        server.on(PD_ON_SALE_CHECK, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) {
                return h.onSaleCheck();
            }
        });
        server.on(PD_GET_LIST, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.list(h.wire.parseFrom(body, PB_PdGetListReq.class));
            }
        });
        server.on(PD_GET, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.get(h.wire.parseFrom(body, PB_PdGetReq.class));
            }
        });
        server.on(PD_SEARCH, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.search(h.wire.parseFrom(body, PB_PdSearchReq.class));
            }
        });
        server.on(ProtocolCodes.PD_CUS_GET_LIST, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.byCustomer(h.wire.parseFrom(body, PB_PdCusGetListReq.class));
            }
        });
    }

    // ---------------------------------------------------------------- rules

    private PB_Product copy(PB_Product p) throws IOException {
        return wire.parseFrom(p.toByteArray(), PB_Product.class);
    }

    private String className(Long id) {
        for (PB_PdClass c : classes) {
            if (c.id.equals(id)) {
                return c.name;
            }
        }
        return null;
    }

    private String unitName(Long id) {
        for (PB_PdUnit u : units) {
            if (u.id.equals(id)) {
                return u.name;
            }
        }
        return null;
    }

    /** Whether the product's class is the class or one of its sub classes; -1 = products without a class. */
    private boolean inClass(PB_Product p, long classId) {
        long id = p.class_id == null ? 0L : p.class_id;
        if (classId == -1L) {
            return className(id) == null;
        }
        for (int depth = 0; id != 0L && depth < 32; depth++) {
            if (id == classId) {
                return true;
            }
            Long parent = null;
            for (PB_PdClass c : classes) {
                if (c.id == id) {
                    parent = c.fid;
                }
            }
            id = parent == null ? 0L : parent;
        }
        return false;
    }

    private static boolean hasStatus(PB_Product p, Integer status) {
        return status == null || status == ALL || (p.status != null && p.status.intValue() == status.intValue());
    }

    /** Products newest first (by id), as the list shows them. */
    private List<PB_Product> newestFirst() {
        List<PB_Product> list = new ArrayList<PB_Product>(store.crmProducts.values());
        java.util.Collections.sort(list, new java.util.Comparator<PB_Product>() {
            public int compare(PB_Product a, PB_Product b) {
                return b.pdid.compareTo(a.pdid);
            }
        });
        return list;
    }

    // ---------------------------------------------------------------- classes, units, on sale

    private Message classes() {
        PB_PdGetClassRsp rsp = new PB_PdGetClassRsp();
        rsp.result = 0;
        rsp.class_doc = new PB_PdClassDoc();
        rsp.class_doc.classes = new ArrayList<PB_PdClass>(classes);
        rsp.class_doc.version = classVersion;
        return rsp;
    }

    /**
     * Applies the class operations in order: add (a name, unused among its siblings; the parent,
     * when given, must exist; a new id), modify (name, position or parent of an existing class),
     * delete (the class and its sub classes; their products are left without a class). The first
     * failing operation refuses the whole change; otherwise the class document gets a new version.
     */
    private synchronized Message setClasses(PB_PdSetClassReq req) throws IOException {
        PB_PdSetClassRsp rsp = new PB_PdSetClassRsp();
        List<PB_PdClass> next = new ArrayList<PB_PdClass>();
        for (PB_PdClass c : classes) {
            next.add(wire.parseFrom(c.toByteArray(), PB_PdClass.class));
        }
        for (int i = 0; req.class_ops != null && i < req.class_ops.size(); i++) {
            PB_PdSetClassOp op = req.class_ops.get(i);
            PB_PdClass in = op.cla;
            int type = op.type == null ? 0 : op.type;
            PB_PdClass old = in == null || in.id == null ? null : find(next, in.id);
            String name = in == null || in.name == null ? "" : in.name.trim();
            long fid = in == null || in.fid == null || in.fid < 0 ? 0L : in.fid;
            int error = 0;
            if (in == null || (type != 1 && old == null)) {
                error = ErrorCodes.PRODUCT_CATALOG_NOT_EXISTS;
            } else if (type != 3 && name.isEmpty()) {
                error = ErrorCodes.PRODUCT_CLASS_NAME_EMPTY;
            } else if (type != 3 && fid != 0L && find(next, fid) == null) {
                error = ErrorCodes.PRODUCT_CATALOG_NOT_EXISTS;
            } else if (type != 3) {
                for (PB_PdClass c : next) {
                    if (c != old && c.name.equals(name) && (c.fid == null ? 0L : c.fid) == fid) {
                        error = ErrorCodes.PRODUCT_CLASS_NAME_DUPLICATED;
                    }
                }
            }
            if (error == 0 && type == 1) {
                PB_PdClass c = new PB_PdClass();
                c.id = store.newId();
                c.name = name;
                c.sid = in.sid == null ? next.size() + 1 : in.sid;
                c.fid = fid;
                next.add(c);
            } else if (error == 0 && type == 2) {
                old.name = name;
                old.sid = in.sid == null ? old.sid : in.sid;
                old.fid = fid;
            } else if (error == 0 && type == 3) {
                Set<Long> gone = new HashSet<Long>();
                gone.add(old.id);
                for (boolean grew = true; grew; ) {
                    grew = false;
                    for (PB_PdClass c : next) {
                        if (c.fid != null && gone.contains(c.fid) && gone.add(c.id)) {
                            grew = true;
                        }
                    }
                }
                for (java.util.Iterator<PB_PdClass> it = next.iterator(); it.hasNext(); ) {
                    if (gone.contains(it.next().id)) {
                        it.remove();
                    }
                }
            } else if (error == 0) {
                error = ErrorCodes.PRODUCT_PARAM_ERROR;
            }
            if (error != 0) {
                PB_PdResult r = new PB_PdResult();
                r.result = error;
                r.fail = in == null ? null : in.id;
                rsp.result = error;
                rsp.failed_results = java.util.Collections.singletonList(r);
                return rsp;
            }
        }
        classes.clear();
        classes.addAll(next);
        classVersion++;
        synchronized (store) {
            for (PB_Product p : store.crmProducts.values()) {
                String name = className(p.class_id);
                if (p.class_id != null && p.class_id != 0L && (name == null || !name.equals(p.class_name))) {
                    p.class_id = name == null ? 0L : p.class_id;
                    p.class_name = name;
                    p.version++;
                }
            }
        }
        MoaServer.log("product classes now " + classes.size() + ", version " + classVersion);
        PB_PdGetClassRsp doc = (PB_PdGetClassRsp) classes();
        rsp.result = 0;
        rsp.class_doc = doc.class_doc;
        return rsp;
    }

    private static PB_PdClass find(List<PB_PdClass> list, long id) {
        for (PB_PdClass c : list) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private synchronized Message units() {
        PB_PdGetUnitRsp rsp = new PB_PdGetUnitRsp();
        rsp.result = 0;
        rsp.unit_doc = unitDoc();
        return rsp;
    }

    private PB_PdUnitDoc unitDoc() {
        PB_PdUnitDoc doc = new PB_PdUnitDoc();
        doc.units = new ArrayList<PB_PdUnit>(units);
        doc.version = unitVersion;
        return doc;
    }

    private boolean unitUsed(long unitId) {
        synchronized (store) {
            for (PB_Product p : store.crmProducts.values()) {
                if (p.unit_id != null && p.unit_id == unitId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The whole unit list as the settings screen saves it, in its order: a unit without a known id
     * is new (a new id); each needs a name unused by the others; a unit left out (or in dels) is
     * removed, refused while a product uses it. The unit document gets a new version.
     */
    private synchronized Message setUnits(PB_PdSetUnitReq req) {
        PB_PdSetUnitRsp rsp = new PB_PdSetUnitRsp();
        List<PB_PdUnit> next = new ArrayList<PB_PdUnit>();
        Set<String> names = new HashSet<String>();
        for (PB_PdUnit in : req.unit_doc == null || req.unit_doc.units == null ? new ArrayList<PB_PdUnit>() : req.unit_doc.units) {
            String name = in.name == null ? "" : in.name.trim();
            if (name.isEmpty()) {
                rsp.result = ErrorCodes.PRODUCT_UNIT_NAME_EMPTY;
                return rsp;
            }
            if (!names.add(name)) {
                rsp.result = ErrorCodes.PRODUCT_UNIT_NAME_DUPLICATED;
                return rsp;
            }
            boolean known = in.id != null && unitName(in.id) != null && (req.dels == null || !req.dels.contains(in.id));
            PB_PdUnit u = new PB_PdUnit();
            u.id = known ? in.id : store.newId();
            u.name = name;
            u.sid = next.size();
            next.add(u);
        }
        for (PB_PdUnit old : units) {
            boolean kept = false;
            for (PB_PdUnit u : next) {
                kept |= u.id.equals(old.id);
            }
            if (!kept && unitUsed(old.id)) {
                rsp.result = ErrorCodes.PRODUCT_UNIT_BEEN_USED;
                return rsp;
            }
        }
        units.clear();
        units.addAll(next);
        unitVersion++;
        MoaServer.log("product units now " + names);
        rsp.result = 0;
        rsp.unit_doc = unitDoc();
        return rsp;
    }

    /** Whether a product uses the unit; an unknown unit is refused. */
    private synchronized Message checkUnit(PB_PdUnitCheckReq req) {
        PB_PdUnitCheckRsp rsp = new PB_PdUnitCheckRsp();
        if (req.unit_id == null || unitName(req.unit_id) == null) {
            rsp.result = ErrorCodes.PRODUCT_UNIT_NOT_EXISTS;
            return rsp;
        }
        rsp.result = 0;
        rsp.used = unitUsed(req.unit_id);
        return rsp;
    }

    private PB_PdPropDoc propDoc() {
        synchronized (this) {
            PB_PdPropDoc doc = new PB_PdPropDoc();
            doc.props = new ArrayList<PB_PdProp>(props);
            doc.version = propVersion;
            return doc;
        }
    }

    /**
     * The whole list of product fields as the settings screen saves it: a field without an id is
     * new (a new id); each needs a name unused by the others. The field document gets a new version.
     */
    private synchronized Message setProps(PB_PdSetPropReq req) {
        PB_PdSetPropRsp rsp = new PB_PdSetPropRsp();
        List<PB_PdProp> next = new ArrayList<PB_PdProp>();
        Set<String> names = new HashSet<String>();
        for (PB_PdProp in : req.prop_doc == null || req.prop_doc.props == null ? new ArrayList<PB_PdProp>() : req.prop_doc.props) {
            String name = in.name == null ? "" : in.name.trim();
            if (name.isEmpty()) {
                rsp.result = ErrorCodes.PRODUCT_PARAM_ERROR;
                return rsp;
            }
            if (!names.add(name)) {
                rsp.result = ErrorCodes.PRODUCT_PROP_EXISTS;
                return rsp;
            }
            PB_PdProp p = new PB_PdProp();
            p.id = in.id != null && in.id > 0 ? in.id : store.newId();
            p.name = name;
            p.value = in.value;
            p.disable = in.disable;
            p.sid = next.size();
            p.off = in.off;
            p.is_system = in.is_system;
            p.check = in.check;
            next.add(p);
        }
        props = next;
        propVersion++;
        MoaServer.log("product fields now " + names);
        rsp.result = 0;
        rsp.prop_doc = propDoc();
        return rsp;
    }

    private Message onSaleCheck() {
        PB_PdOnSaleCheckRsp rsp = new PB_PdOnSaleCheckRsp();
        rsp.result = 0;
        rsp.on_sale = false;
        synchronized (store) {
            for (PB_Product p : store.crmProducts.values()) {
                rsp.on_sale |= p.status != null && p.status == ON_SALE;
            }
        }
        return rsp;
    }

    // ---------------------------------------------------------------- list (84/11)

    /**
     * The products of the status (2: all) and class (with its sub classes), newest first, after
     * last_pdid, at most count. Products the client already has at the same version are left
     * out; ids the client has that no longer exist come back in dels. Each listed product's sales
     * (the count sold in orders) come in sales_infos.
     */
    private Message list(PB_PdGetListReq req) throws IOException {
        PB_PdGetListRsp rsp = new PB_PdGetListRsp();
        Map<Long, Integer> known = new HashMap<Long, Integer>();
        if (req.infos != null) {
            for (PB_PdInfo i : req.infos) {
                if (i.pdid != null) {
                    known.put(i.pdid, i.version == null ? -1 : i.version);
                }
            }
        }
        List<PB_Product> updates = new ArrayList<PB_Product>();
        List<PB_PdSalesInfo> sales = new ArrayList<PB_PdSalesInfo>();
        List<Long> dels = new ArrayList<Long>();
        synchronized (store) {
            boolean started = req.last_pdid == null || req.last_pdid <= 0;
            int count = req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
            int n = 0;
            for (PB_Product p : newestFirst()) {
                if (!started) {
                    started = p.pdid.equals(req.last_pdid);
                    continue;
                }
                if (!hasStatus(p, req.status) || (req.class_id != null && !inClass(p, req.class_id))) {
                    continue;
                }
                if (n++ >= count) {
                    break;
                }
                Integer v = known.get(p.pdid);
                if (v == null || v.intValue() != p.version.intValue()) {
                    updates.add(copy(p));
                }
                PB_PdSalesInfo si = new PB_PdSalesInfo();
                si.pdid = p.pdid;
                si.new_sales = sold(p.pdid, 0L);
                si.sales = (long) si.new_sales.doubleValue();
                sales.add(si);
            }
            for (Long id : known.keySet()) {
                if (!store.crmProducts.containsKey(id)) {
                    dels.add(id);
                }
            }
        }
        rsp.result = 0;
        rsp.updates = updates;
        rsp.dels = dels;
        rsp.sales_infos = sales;
        return rsp;
    }

    /** The count of the product sold in the stored orders (of the customer, when not 0). */
    private double sold(long pdid, long custmid) {
        double n = 0;
        for (PB_Order o : store.orders.values()) {
            if (o.product == null || (custmid != 0L && (o.customer == null || o.customer.custmid == null
                    || o.customer.custmid != custmid))) {
                continue;
            }
            for (PB_ProductInOrder pi : o.product) {
                if (pi.product_id != null && pi.product_id == pdid) {
                    n += pi.new_sell_count != null ? pi.new_sell_count : pi.sell_count != null ? pi.sell_count : 0;
                }
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- get (84/12)

    /** Each asked product whose version differs from the client's; an unknown id is a fail. */
    private Message get(PB_PdGetReq req) throws IOException {
        PB_PdGetRsp rsp = new PB_PdGetRsp();
        List<PB_Product> products = new ArrayList<PB_Product>();
        List<PB_PdFail> fails = new ArrayList<PB_PdFail>();
        synchronized (store) {
            if (req.infos != null) {
                for (PB_PdInfo i : req.infos) {
                    PB_Product p = i.pdid == null ? null : store.crmProducts.get(i.pdid);
                    if (p == null) {
                        PB_PdFail f = new PB_PdFail();
                        f.pdid = i.pdid;
                        f.result = ErrorCodes.PRODUCT_NOT_EXISTS;
                        fails.add(f);
                    } else if (i.version == null || i.version.intValue() != p.version.intValue()) {
                        products.add(copy(p));
                    }
                }
            }
        }
        rsp.result = 0;
        rsp.products = products;
        rsp.fails = fails;
        return rsp;
    }

    // ---------------------------------------------------------------- delete (84/13), share (84/23), orders (84/24)

    /** The products deleted; an unknown id is a fail. */
    private Message delete(Session s, PB_PdDeleteReq req) {
        PB_PdDeleteRsp rsp = new PB_PdDeleteRsp();
        rsp.fails = new ArrayList<PB_PdFail>();
        synchronized (store) {
            for (Long id : req.pdids == null ? new ArrayList<Long>() : req.pdids) {
                if (id == null || store.crmProducts.remove(id) == null) {
                    PB_PdFail f = new PB_PdFail();
                    f.pdid = id;
                    f.result = ErrorCodes.PRODUCT_NOT_EXISTS;
                    rsp.fails.add(f);
                } else {
                    MoaServer.log("product " + id + " deleted by pid " + s.pid);
                }
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** The product's page on the company's domain, for the asking device. */
    private Message shareUrl(PB_PdShareGetUrlReq req) {
        PB_PdShareGetUrlRsp rsp = new PB_PdShareGetUrlRsp();
        if (req.pdid == null || !store.crmProducts.containsKey(req.pdid)) {
            rsp.result = ErrorCodes.PRODUCT_NOT_EXISTS;
            return rsp;
        }
        rsp.result = 0;
        rsp.pd_url = "http://" + store.company.domain + "/pd/" + req.pdid + (req.did == null ? "" : "?did=" + req.did);
        return rsp;
    }

    /** The orders that sold the product (in the month ym, when given), newest first, from skip, at most count. */
    private Message orderList(PB_PdOrderListReq req) {
        PB_PdOrderListRsp rsp = new PB_PdOrderListRsp();
        if (req.pdid == null || !store.crmProducts.containsKey(req.pdid)) {
            rsp.result = ErrorCodes.PRODUCT_NOT_EXISTS;
            return rsp;
        }
        List<PB_Order> orders = new ArrayList<PB_Order>();
        List<PB_PdSale> rows = new ArrayList<PB_PdSale>();
        synchronized (store) {
            for (PB_Order o : store.orders.values()) {
                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.setTimeInMillis(o.ordered_time == null ? 0L : o.ordered_time);
                boolean inMonth = req.ym == null || req.ym.year == null || (req.ym.year == cal.get(java.util.Calendar.YEAR)
                        && (req.ym.month == null || req.ym.month == cal.get(java.util.Calendar.MONTH) + 1));
                double n = 0;
                boolean sells = false;
                for (int i = 0; inMonth && o.product != null && i < o.product.size(); i++) {
                    PB_ProductInOrder pi = o.product.get(i);
                    if (req.pdid.equals(pi.product_id)) {
                        sells = true;
                        n += pi.new_sell_count != null ? pi.new_sell_count : pi.sell_count != null ? pi.sell_count : 0;
                    }
                }
                if (sells) {
                    int at = 0;
                    while (at < orders.size() && value(orders.get(at).ordered_time) >= value(o.ordered_time)) {
                        at++;
                    }
                    PB_PdSale row = new PB_PdSale();
                    row.pdid = req.pdid;
                    row.order_id = o.order_id;
                    row.custm_id = o.customer == null ? null : o.customer.custmid;
                    row.new_sales = n;
                    row.pd_sales = (long) n;
                    orders.add(at, o);
                    rows.add(at, row);
                }
            }
        }
        rsp.result = 0;
        rsp.sales = page(rows, req.skip, req.count);
        return rsp;
    }

    private static long value(Long v) {
        return v == null ? 0L : v;
    }

    // ---------------------------------------------------------------- create (84/26), modify (84/27)

    /** 0, or why the product's fields cannot be kept: a name unused by another product, a price of 0 or more, known class and unit. */
    private int checkFields(PB_Product in, Long pdid) {
        String name = in.pdname == null ? "" : in.pdname.trim();
        if (name.isEmpty() || in.price == null || in.price < 0) {
            return ErrorCodes.PRODUCT_PARAM_ERROR;
        }
        for (PB_Product p : store.crmProducts.values()) {
            if (name.equals(p.pdname) && !p.pdid.equals(pdid)) {
                return ErrorCodes.PRODUCT_NAME_DUPLICATED;
            }
        }
        if (in.class_id != null && in.class_id > 0 && className(in.class_id) == null) {
            return ErrorCodes.PRODUCT_CATALOG_NOT_EXISTS;
        }
        if (in.unit_id != null && in.unit_id > 0 && unitName(in.unit_id) == null) {
            return ErrorCodes.PRODUCT_UNIT_NOT_EXISTS;
        }
        return 0;
    }

    /** A new product (status as sent, on sale by default) gets an id, version 1, its creator and times, and its class and unit names. */
    private Message create(Session s, PB_PdCreateReq req) throws IOException {
        PB_PdCreateRsp rsp = new PB_PdCreateRsp();
        synchronized (store) {
            int error = req.product == null ? ErrorCodes.PRODUCT_PARAM_ERROR : checkFields(req.product, null);
            if (error != 0) {
                rsp.result = error;
                return rsp;
            }
            PB_Product p = copy(req.product);
            long now = System.currentTimeMillis();
            p.pdid = store.newId();
            p.version = 1;
            p.pdname = p.pdname.trim();
            p.status = p.status == null ? ON_SALE : p.status;
            p.class_id = p.class_id == null ? 0L : p.class_id;
            p.unit_id = p.unit_id == null ? 0L : p.unit_id;
            p.class_name = className(p.class_id);
            p.unit_name = unitName(p.unit_id);
            p.create_time = now;
            p.create_pid = s.pid;
            p.modify_time = now;
            p.modify_pid = s.pid;
            p.on_sale_time = p.status == ON_SALE ? now : null;
            store.crmProducts.put(p.pdid, p);
            MoaServer.log("product " + p.pdid + " " + p.pdname + " created by pid " + s.pid);
            rsp.result = 0;
            rsp.product = copy(p);
        }
        return rsp;
    }

    /** The fields the control marks as changed are applied to the stored product, whose version rises. */
    private Message modify(Session s, PB_PdModifyReq req) throws IOException {
        PB_PdModifyRsp rsp = new PB_PdModifyRsp();
        synchronized (store) {
            PB_Product in = req.product;
            PB_Product p = in == null || in.pdid == null ? null : store.crmProducts.get(in.pdid);
            if (p == null) {
                rsp.result = ErrorCodes.PRODUCT_NOT_EXISTS;
                return rsp;
            }
            PB_PdCtrol c = req.pdctrl == null ? new PB_PdCtrol() : req.pdctrl;
            PB_Product next = copy(p);
            if (Boolean.TRUE.equals(c.pdname)) next.pdname = in.pdname == null ? null : in.pdname.trim();
            if (Boolean.TRUE.equals(c.price)) next.price = in.price;
            if (Boolean.TRUE.equals(c.status) && in.status != null) next.status = in.status;
            if (Boolean.TRUE.equals(c.desc)) next.desc = in.desc;
            if (Boolean.TRUE.equals(c.cla)) next.class_id = in.class_id == null ? 0L : in.class_id;
            if (Boolean.TRUE.equals(c.unit)) next.unit_id = in.unit_id == null ? 0L : in.unit_id;
            if (Boolean.TRUE.equals(c.prop)) next.props = in.props;
            if (Boolean.TRUE.equals(c.att)) next.atts = in.atts;
            int error = checkFields(next, p.pdid);
            if (error != 0) {
                rsp.result = error;
                return rsp;
            }
            long now = System.currentTimeMillis();
            next.class_name = className(next.class_id);
            next.unit_name = unitName(next.unit_id);
            next.on_sale_time = next.status == ON_SALE ? (p.status == ON_SALE ? p.on_sale_time : Long.valueOf(now)) : null;
            next.version = p.version + 1;
            next.modify_time = now;
            next.modify_pid = s.pid;
            store.crmProducts.put(p.pdid, next);
            rsp.result = 0;
            rsp.product = copy(next);
        }
        return rsp;
    }

    // ---------------------------------------------------------------- sales by month (84/25)

    /**
     * The product's sales by month of the orders' dates, newest month first, before last_ym (none:
     * from the latest), at most count months; with the total of every month.
     */
    private Message stat(PB_PdGetStatReq req) {
        PB_PdGetStatRsp rsp = new PB_PdGetStatRsp();
        if (req.pdid == null || !store.crmProducts.containsKey(req.pdid)) {
            rsp.result = ErrorCodes.PRODUCT_NOT_EXISTS;
            return rsp;
        }
        java.util.TreeMap<Integer, Double> months = new java.util.TreeMap<Integer, Double>(java.util.Collections.<Integer>reverseOrder());
        double total = 0;
        synchronized (store) {
            for (PB_Order o : store.orders.values()) {
                for (int i = 0; o.product != null && i < o.product.size(); i++) {
                    PB_ProductInOrder pi = o.product.get(i);
                    if (req.pdid.equals(pi.product_id)) {
                        double n = pi.new_sell_count != null ? pi.new_sell_count : pi.sell_count != null ? pi.sell_count : 0;
                        java.util.Calendar cal = java.util.Calendar.getInstance();
                        cal.setTimeInMillis(o.ordered_time == null ? 0L : o.ordered_time);
                        int ym = cal.get(java.util.Calendar.YEAR) * 100 + cal.get(java.util.Calendar.MONTH) + 1;
                        Double m = months.get(ym);
                        months.put(ym, (m == null ? 0 : m) + n);
                        total += n;
                    }
                }
            }
        }
        int before = req.last_ym == null || req.last_ym.year == null ? Integer.MAX_VALUE
                : req.last_ym.year * 100 + (req.last_ym.month == null ? 0 : req.last_ym.month);
        int count = req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
        List<PB_PdMonthSales> page = new ArrayList<PB_PdMonthSales>();
        boolean end = true;
        for (Map.Entry<Integer, Double> e : months.entrySet()) {
            if (e.getKey() >= before) {
                continue;
            }
            if (page.size() >= count) {
                end = false;
                break;
            }
            PB_PdMonthSales ms = new PB_PdMonthSales();
            ms.ym = new PB_PdYearMonth();
            ms.ym.year = e.getKey() / 100;
            ms.ym.month = e.getKey() % 100;
            ms.new_sales = e.getValue();
            ms.sales = (long) e.getValue().doubleValue();
            page.add(ms);
        }
        rsp.result = 0;
        rsp.month_sales = page;
        rsp.end = end;
        rsp.new_total_sales = total;
        rsp.total_sales = (long) total;
        return rsp;
    }

    // ---------------------------------------------------------------- analysis (84/14 to 84/22)

    /** One catalogue line of a confirmed order the analysis counts. */
    private static final class Sale {
        PB_Order order;
        PB_ProductInOrder line;
        double count;
        long money;
    }

    /** Whether the person sees the order (an administrator every order) and its owner is in the look scope (none: oneself). */
    private boolean inScope(long pid, PB_LookPerson scope, PB_Order o) {
        Store.Person p = store.persons.get(pid);
        if (!(p != null && p.admin) && o.owner_pid != pid && o.create_pid != pid) {
            return false;
        }
        boolean any = false;
        if (scope != null && scope.pids != null && !scope.pids.isEmpty()) {
            any = true;
            if (scope.pids.contains(o.owner_pid)) {
                return true;
            }
        }
        for (int i = 0; scope != null && scope.gids != null && i < scope.gids.size(); i++) {
            any = true;
            Long gid = scope.gids.get(i);
            Store.Group g = gid == null ? null : store.groups.get(gid);
            if ((gid != null && gid == OrderHandlers.ALL_GROUP) || (g != null && g.pids.contains(o.owner_pid))) {
                return true;
            }
        }
        return !any && o.owner_pid == pid;
    }

    /** The catalogue lines of the confirmed orders the filter selects (range, product, class, customer, look scope). */
    private List<Sale> sales(Session s, PB_PdFilter f) {
        PB_PdFilter filter = f == null ? new PB_PdFilter() : f;
        List<Sale> list = new ArrayList<Sale>();
        for (PB_Order o : store.orders.values()) {
            long when = o.ordered_time == null ? 0L : o.ordered_time;
            if (o.status == null || o.status != OrderHandlers.CONFIRMED || o.product == null
                    || (filter.start_time != null && filter.start_time > 0 && when < filter.start_time)
                    || (filter.end_time != null && filter.end_time > 0 && when > filter.end_time)
                    || (filter.custmid != null && filter.custmid > 0 && (o.customer == null || !filter.custmid.equals(o.customer.custmid)))
                    || !inScope(s.pid, filter.look_person, o)) {
                continue;
            }
            for (PB_ProductInOrder pi : o.product) {
                PB_Product p = pi.product_id == null ? null : store.crmProducts.get(pi.product_id);
                if (p == null || (filter.pdid != null && filter.pdid > 0 && !filter.pdid.equals(p.pdid))
                        || (filter.class_id != null && filter.class_id != 0 && !inClass(p, filter.class_id))) {
                    continue;
                }
                Sale sale = new Sale();
                sale.order = o;
                sale.line = pi;
                sale.count = pi.new_sell_count != null ? pi.new_sell_count : pi.sell_count != null ? pi.sell_count : 0;
                sale.money = pi.sell_money == null ? 0L : pi.sell_money;
                list.add(sale);
            }
        }
        return list;
    }

    /** The count sold and the money of the selected lines. */
    private Message analysis(Session s, PB_PdFilter filter) {
        PB_PdAnalysisRsp rsp = new PB_PdAnalysisRsp();
        double count = 0;
        long money = 0;
        synchronized (store) {
            for (Sale sale : sales(s, filter)) {
                count += sale.count;
                money += sale.money;
            }
        }
        rsp.result = 0;
        rsp.new_sales = count;
        rsp.sales = (long) count;
        rsp.money = money;
        return rsp;
    }

    /** The region of the order's customer: 2 the city (its last part), 3 the province (its first). */
    private static String region(PB_Order o, int by) {
        String r = o.customer == null || o.customer.region == null ? "" : o.customer.region.trim();
        if (r.isEmpty()) {
            return "未知地区";
        }
        String[] parts = r.split("[\\s/\\-]+");
        return by == 3 ? parts[0] : parts[parts.length - 1];
    }

    /**
     * The selected lines by product (0), customer (1), city (2) or province (3): name, count sold,
     * its share in percent, money; ranked by count (filter type 2: by money), largest first (sort
     * type 2: smallest first), from skip, at most count.
     */
    private List<PB_PdAnalysisInfo> ranking(Session s, PB_PdFilter f, int by, Integer skip, Integer count) {
        Map<String, PB_PdAnalysisInfo> rows = new LinkedHashMap<String, PB_PdAnalysisInfo>();
        double total = 0;
        long totalMoney = 0;
        synchronized (store) {
            for (Sale sale : sales(s, f)) {
                PB_Product p = store.crmProducts.get(sale.line.product_id);
                String key = by == 0 ? "p" + p.pdid : by == 1 ? "c" + sale.order.customer.custmid : region(sale.order, by);
                PB_PdAnalysisInfo row = rows.get(key);
                if (row == null) {
                    row = new PB_PdAnalysisInfo();
                    row.name = by == 0 ? p.pdname : by == 1 ? sale.order.customer.name : key;
                    row.id = by == 0 ? p.pdid : by == 1 ? sale.order.customer.custmid : null;
                    row.price = by == 0 ? p.price : null;
                    row.unit_name = by == 0 ? p.unit_name : null;
                    row.new_sales = 0.0;
                    row.value = 0L;
                    rows.put(key, row);
                }
                row.new_sales += sale.count;
                row.value += sale.money;
                total += sale.count;
                totalMoney += sale.money;
            }
        }
        final boolean byMoney = f != null && f.type != null && f.type == 2;
        final boolean ascending = f != null && f.sort_type != null && f.sort_type == 2;
        List<PB_PdAnalysisInfo> list = new ArrayList<PB_PdAnalysisInfo>(rows.values());
        for (PB_PdAnalysisInfo row : list) {
            row.percentage = byMoney ? (totalMoney == 0 ? 0 : row.value * 100.0 / totalMoney)
                    : (total == 0 ? 0 : row.new_sales * 100.0 / total);
        }
        java.util.Collections.sort(list, new java.util.Comparator<PB_PdAnalysisInfo>() {
            public int compare(PB_PdAnalysisInfo a, PB_PdAnalysisInfo b) {
                int c = byMoney ? a.value.compareTo(b.value) : a.new_sales.compareTo(b.new_sales);
                return ascending ? c : -c;
            }
        });
        return page(list, skip, count);
    }

    private static <T> List<T> page(List<T> all, Integer skip, Integer count) {
        int from = skip == null || skip < 0 ? 0 : skip;
        int to = count == null || count <= 0 ? all.size() : Math.min(all.size(), from + count);
        return from >= to ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, to));
    }

    /** The selected lines one by one, newest order first, from skip, at most count. */
    private Message saleOrders(Session s, PB_PdAnaOrderReq req) {
        List<PB_PdSale> list = new ArrayList<PB_PdSale>();
        synchronized (store) {
            for (Sale sale : sales(s, req.filter)) {
                PB_PdSale row = new PB_PdSale();
                row.pdid = sale.line.product_id;
                row.order_id = sale.order.order_id;
                row.custm_id = sale.order.customer == null ? null : sale.order.customer.custmid;
                row.new_sales = sale.count;
                row.pd_sales = (long) sale.count;
                list.add(0, row);
            }
        }
        PB_PdAnaOrderRsp rsp = new PB_PdAnaOrderRsp();
        rsp.result = 0;
        rsp.sales = page(list, req.skip, req.count);
        return rsp;
    }

    /** The count sold in each of the 12 months from the filter's start (none: the 12 months up to its end), numbered 1 to 12. */
    private Message trend(Session s, PB_PdFilter f) {
        PB_PdFilter filter = f == null ? new PB_PdFilter() : f;
        java.util.Calendar cal = java.util.Calendar.getInstance();
        if (filter.start_time != null && filter.start_time > 0) {
            cal.setTimeInMillis(filter.start_time);
        } else {
            cal.setTimeInMillis(filter.end_time != null && filter.end_time > 0 ? filter.end_time : System.currentTimeMillis());
            cal.add(java.util.Calendar.MONTH, -11);
        }
        int first = cal.get(java.util.Calendar.YEAR) * 12 + cal.get(java.util.Calendar.MONTH);
        double[] months = new double[12];
        PB_PdFilter all = new PB_PdFilter();
        all.pdid = filter.pdid;
        all.class_id = filter.class_id;
        all.custmid = filter.custmid;
        all.look_person = filter.look_person;
        synchronized (store) {
            for (Sale sale : sales(s, all)) {
                cal.setTimeInMillis(sale.order.ordered_time == null ? 0L : sale.order.ordered_time);
                int i = cal.get(java.util.Calendar.YEAR) * 12 + cal.get(java.util.Calendar.MONTH) - first;
                if (i >= 0 && i < 12) {
                    months[i] += sale.count;
                }
            }
        }
        PB_PdTrendAnaRsp rsp = new PB_PdTrendAnaRsp();
        rsp.result = 0;
        rsp.trend_anas = new ArrayList<PB_PdTrendAnaResult>();
        for (int i = 0; i < 12; i++) {
            PB_PdTrendAnaResult r = new PB_PdTrendAnaResult();
            r.no = i + 1;
            r.new_sales = months[i];
            r.value = (long) months[i];
            rsp.trend_anas.add(r);
        }
        return rsp;
    }

    /**
     * The on-sale products at risk among the orders the person sees: by sales, those none of
     * whose sales falls in the last 30 days; by customers, those with customers who bought them
     * before but not in the last 30 days (custm_num: how many).
     */
    private List<PB_PdIntelRecInfo> risks(Session s, boolean byCustomers) {
        long since = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
        PB_LookPerson company = new PB_LookPerson();
        company.gids = java.util.Collections.singletonList(OrderHandlers.ALL_GROUP);
        PB_PdFilter everyone = new PB_PdFilter();
        everyone.look_person = company;
        List<PB_PdIntelRecInfo> list = new ArrayList<PB_PdIntelRecInfo>();
        synchronized (store) {
            List<Sale> sales = sales(s, everyone);
            for (PB_Product p : newestFirst()) {
                if (p.status == null || p.status != ON_SALE) {
                    continue;
                }
                double recent = 0;
                double all = 0;
                Set<Long> before = new HashSet<Long>();
                Set<Long> lately = new HashSet<Long>();
                for (Sale sale : sales) {
                    if (p.pdid.equals(sale.line.product_id)) {
                        boolean isRecent = sale.order.ordered_time != null && sale.order.ordered_time >= since;
                        Long c = sale.order.customer == null ? null : sale.order.customer.custmid;
                        all += sale.count;
                        recent += isRecent ? sale.count : 0;
                        (isRecent ? lately : before).add(c);
                    }
                }
                before.removeAll(lately);
                if (byCustomers ? before.isEmpty() : recent > 0) {
                    continue;
                }
                PB_PdIntelRecInfo i = new PB_PdIntelRecInfo();
                i.pdid = p.pdid;
                i.pd_name = p.pdname;
                i.price = p.price;
                i.unit_id = p.unit_id;
                i.unit_name = p.unit_name;
                i.new_sales = all;
                i.pd_sales = (long) all;
                i.custm_num = (long) (byCustomers ? before.size() : lately.size());
                i.risk_reason = byCustomers ? "老客户近30天未再购买" : "近30天无销量";
                list.add(i);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- search (84/10)

    /** Products of the status (2: all) whose name or description contains the keyword, from the from-th, at most count. */
    private Message search(PB_PdSearchReq req) throws IOException {
        PB_PdSearchRsp rsp = new PB_PdSearchRsp();
        String key = req.keyword == null ? "" : req.keyword.trim().toLowerCase();
        if (key.isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        List<PB_Product> hits = new ArrayList<PB_Product>();
        synchronized (store) {
            for (PB_Product p : newestFirst()) {
                String text = (p.pdname == null ? "" : p.pdname) + "\n" + (p.desc == null ? "" : p.desc);
                if (hasStatus(p, req.status) && text.toLowerCase().contains(key)) {
                    hits.add(copy(p));
                }
            }
        }
        int from = req.from == null || req.from < 0 ? 0 : req.from;
        int count = req.count == null || req.count <= 0 ? 20 : req.count;
        int to = Math.min(hits.size(), from + count);
        rsp.result = 0;
        rsp.products = from >= to ? new ArrayList<PB_Product>() : new ArrayList<PB_Product>(hits.subList(from, to));
        rsp.end = to >= hits.size();
        rsp.total = hits.size();
        return rsp;
    }

    // ---------------------------------------------------------------- by customer (84/1)

    /** The products the customer's stored orders hold, with the count bought, after skip, at most count. */
    private Message byCustomer(PB_PdCusGetListReq req) {
        PB_PdCusGetListRsp rsp = new PB_PdCusGetListRsp();
        long custmid = req.custmid == null ? 0L : req.custmid;
        if (custmid <= 0) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        Map<Long, PB_PdCusGetListInfo> bought = new LinkedHashMap<Long, PB_PdCusGetListInfo>();
        double total = 0;
        synchronized (store) {
            Set<Long> ids = new HashSet<Long>();
            for (PB_Order o : store.orders.values()) {
                if (o.customer != null && o.customer.custmid != null && o.customer.custmid == custmid && o.product != null) {
                    for (PB_ProductInOrder pi : o.product) {
                        if (pi.product_id != null && store.crmProducts.containsKey(pi.product_id)) {
                            ids.add(pi.product_id);
                        }
                    }
                }
            }
            for (Long id : ids) {
                PB_Product p = store.crmProducts.get(id);
                PB_PdCusGetListInfo i = new PB_PdCusGetListInfo();
                i.pdid = p.pdid;
                i.version = p.version;
                i.pdname = p.pdname;
                i.price = p.price;
                i.class_id = p.class_id;
                i.unit_id = p.unit_id;
                i.class_name = p.class_name;
                i.unit_name = p.unit_name;
                i.new_sales = sold(id, custmid);
                i.bought_num = (long) i.new_sales.doubleValue();
                total += i.new_sales;
                bought.put(id, i);
            }
        }
        List<PB_PdCusGetListInfo> all = new ArrayList<PB_PdCusGetListInfo>(bought.values());
        int skip = req.skip == null || req.skip < 0 ? 0 : req.skip;
        int count = req.count == null || req.count <= 0 ? all.size() : req.count;
        int to = Math.min(all.size(), skip + count);
        rsp.result = 0;
        rsp.infos = skip >= to ? new ArrayList<PB_PdCusGetListInfo>() : new ArrayList<PB_PdCusGetListInfo>(all.subList(skip, to));
        rsp.pd_total = (long) all.size();
        rsp.end = to >= all.size();
        rsp.new_sales = total;
        return rsp;
    }
}
