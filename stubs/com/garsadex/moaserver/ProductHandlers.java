// Stand-in for the company server (not part of the app): its CRM product service, server type 84.
// It answers the product classes, units and fields, whether any product is on sale, the product
// list (by status and class, paged by the last product id, sending only what the client lacks),
// products by id, and the product search, from the products in data.json ("crmProduct"); and the
// products a customer bought, from the orders kept in the Store. It keeps new and changed products,
// the class changes (add, rename, move, remove) and answers a product's sales by month.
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
    static final int PD_GET_UNIT = 0x54000006;
    static final int PD_ON_SALE_CHECK = 0x54000009;
    static final int PD_SEARCH = 0x5400000A;
    static final int PD_GET_LIST = 0x5400000B;
    static final int PD_GET = 0x5400000C;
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
    private int classVersion = 1;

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
        server.on(PD_GET_UNIT, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) {
                return h.units();
            }
        });
        server.on(PD_GET_PROP, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) {
                PB_PdGetPropRsp rsp = new PB_PdGetPropRsp();
                rsp.result = 0;
                rsp.prop_doc = new PB_PdPropDoc();
                rsp.prop_doc.props = new ArrayList<PB_PdProp>();
                rsp.prop_doc.version = 1;
                return rsp;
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

    private Message units() {
        PB_PdGetUnitRsp rsp = new PB_PdGetUnitRsp();
        rsp.result = 0;
        rsp.unit_doc = new PB_PdUnitDoc();
        rsp.unit_doc.units = new ArrayList<PB_PdUnit>(units);
        rsp.unit_doc.version = 1;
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
