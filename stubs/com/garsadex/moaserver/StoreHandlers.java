// Stand-in for the company server (not part of the app): its app store proxy (server type 26,
// STORE_PROXY). The client sends PB_StoreProxyReq with a JSON body naming the "method"; the answer
// is PB_StoreProxyRsp whose rsp_data is {"code":0,"msg":"","data":...} (code not 0: an error).
// The catalogue comes from data.json's storeProducts. It is also the billing stand-in: a
// product's service runs only when the company bought it (Store.isBought, never set by a client
// call), so every product answers unpaid; orders, payments and trials are not taken.
// Besides the proxy: the coupon missions (server type 52: GET_COUPONS, SET_COUPON_MISSION_FINISHED
// on sharing, ACQUIRE_COUPON once shared), kept per company as "coupon_mission" records (1 not
// shared, 2 shared, 3 acquired); the bought products' settings (DC_GET_PRODUCT_CONFIG: those kept as
// "product_config" records, a bought product without one has its settings all off; unbought ones get
// none) and the start image (DC_SYNC_START_IMAGE: not bought, or bought with the "start_image"
// record kept for it, else disabled; none is kept unless a product provides it).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_Coupons;
import com.garsadex.pocket.protobuf.PB_DcGetProductConfigReq;
import com.garsadex.pocket.protobuf.PB_DcGetProductConfigRsp;
import com.garsadex.pocket.protobuf.PB_DcProductConfig;
import com.garsadex.pocket.protobuf.PB_DcStartImage;
import com.garsadex.pocket.protobuf.PB_DcStartImageStatus;
import com.garsadex.pocket.protobuf.PB_DcSyncStartImageReq;
import com.garsadex.pocket.protobuf.PB_DcSyncStartImageRsp;
import com.garsadex.pocket.protobuf.PB_GetCouponsReq;
import com.garsadex.pocket.protobuf.PB_GetCouponsRsp;
import com.garsadex.pocket.protobuf.PB_StoreProxyReq;
import com.garsadex.pocket.protobuf.PB_StoreProxyRsp;
import com.garsadex.pocket.store.api.StoreApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The store proxy handler. */
public final class StoreHandlers {

    private static final long DAY = 24L * 3600 * 1000;
    /** Coupon missions as the app numbers them: 1 朋友圈, 2 微博, 3 QQ 空间; their states. */
    private static final int MISSIONS = 3, NOT_SHARED = 1, SHARED = 2, ACQUIRED = 3;
    /** Kept records: missions ("cid", "status"), products' settings ("product", "info"), start images ("version", "images": PB_Attachments in Base64). */
    static final String MISSION = "coupon_mission", PRODUCT_CONFIG = "product_config", START_IMAGE = "start_image",
            PARA = "product_para", EXPORT_USERS = "export_users";
    /** The bought products' settings (setting()); the other unknown methods are billing's, refused. */
    private static final java.util.Set<String> SETTINGS = new java.util.HashSet<String>(java.util.Arrays.asList(
            "getProfessionServiceInfo", "setProfessionStatus", "getProfessionParas", "setProfessionPara",
            "setProductStatus", "getContacts", "setContacts", "getProductUsers", "setProductUsers",
            "setStartupImages", "setReportBindData"));

    private final Store store;
    private final Wire wire = new Wire();

    private StoreHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final StoreHandlers h = new StoreHandlers(server.store);
        server.on(StoreApi.STORE_PROXY, (s, body) -> h.handle(s, h.wire.parseFrom(body, PB_StoreProxyReq.class)));
        server.on(ProtocolCodes.GET_COUPONS, (s, body) -> h.missions(s, h.wire.parseFrom(body, PB_GetCouponsReq.class), 0));
        server.on(ProtocolCodes.SET_COUPON_MISSION_FINISHED, (s, body) -> h.missions(s,
                h.wire.parseFrom(body, PB_GetCouponsReq.class), SHARED));
        server.on(ProtocolCodes.ACQUIRE_COUPON, (s, body) -> h.missions(s, h.wire.parseFrom(body, PB_GetCouponsReq.class), ACQUIRED));
        server.on(ProtocolCodes.DC_GET_PRODUCT_CONFIG, (s, body) -> h.productConfigs(h.wire.parseFrom(body, PB_DcGetProductConfigReq.class)));
        server.on(ProtocolCodes.DC_SYNC_START_IMAGE, (s, body) -> h.startImage(h.wire.parseFrom(body, PB_DcSyncStartImageReq.class)));
    }

    private PB_StoreProxyRsp handle(Session s, PB_StoreProxyReq req) {
        JsonObject in = req.req_data == null ? new JsonObject() : new JsonParser().parse(req.req_data).getAsJsonObject();
        String method = str(in, "method");
        JsonObject out;
        if ("getProducts".equals(method)) {
            JsonObject data = new JsonObject();
            data.add("products", products());
            data.addProperty("hasMore", false);
            out = ok(data);
        } else if ("getProduct".equals(method)) {
            JsonObject p = product(str(in, "productId"));
            out = p == null ? fail(ErrorCodes.NOT_EXIST, "商品不存在") : ok(p);
        } else if ("getServiceInfo".equals(method)) {
            JsonObject p = product(str(in, "productId"));
            out = p == null ? fail(ErrorCodes.NOT_EXIST, "商品不存在") : ok(serviceInfo(p));
        } else if ("getNewFlag".equals(method)) {
            boolean any = false;
            for (JsonElement p : products()) {
                any |= p.getAsJsonObject().has("isNew") && p.getAsJsonObject().get("isNew").getAsBoolean();
            }
            out = ok(new com.google.gson.JsonPrimitive(any));
        } else if ("getRegions".equals(method)) {
            out = ok(regions(in));
        } else if ("getCoupons".equals(method)) {
            out = ok(new JsonArray()); // the company holds no coupons
        } else if ("getOrders".equals(method)) {
            out = ok(new JsonArray()); // 购买记录: no order is ever taken here
        } else if (SETTINGS.contains(method)) {
            out = setting(s, method, in);
        } else {
            // orders, payments, invoices and trials: nothing is sold here
            MoaServer.log("store: no method " + method + " (pid " + s.pid + "): refused");
            out = fail(ErrorCodes.NO_PERMISSION, "暂不支持");
        }
        PB_StoreProxyRsp rsp = new PB_StoreProxyRsp();
        rsp.result = 0;
        rsp.rsp_data = out.toString();
        return rsp;
    }

    /**
     * The settings of a bought product, kept per company: a function's switch and users ("para":
     * "product", "status", "pids"; a bought one without a record is on, with no users), the export
     * products' users ("export_users": "biz" 2 费用导出 / 3 任务导出, "man_pids", "verify_pids"), the
     * report aggregation (its "product_config" info) and the start images. A product not bought is refused.
     */
    private synchronized JsonObject setting(Session s, String method, JsonObject in) {
        String product = str(in, "productName");
        if (method.endsWith("Contacts") || method.endsWith("ProductUsers")) {
            String biz = str(in, in.has("bizType") ? "bizType" : "productId");
            product = "2".equals(biz) ? "reimburseExport" : "3".equals(biz) ? "taskExport" : null;
        } else if ("setStartupImages".equals(method)) {
            product = "startupSreen";
        } else if ("setReportBindData".equals(method)) {
            product = "workReportMerge";
        }
        if ("getProfessionParas".equals(method)) {
            JsonArray list = new JsonArray();
            for (JsonElement name : in.has("productNames") ? in.getAsJsonArray("productNames") : new JsonArray()) {
                if (store.isBought(name.getAsString())) {
                    list.add(para(name.getAsString()));
                }
            }
            return list.size() == 0 ? fail(ErrorCodes.PRODUCT_NOT_BOUGHT, "未购买") : ok(list);
        }
        if (product == null || !store.isBought(product)) {
            MoaServer.log("store: " + method + " of " + product + ", not bought (pid " + s.pid + "): refused");
            return fail(ErrorCodes.PRODUCT_NOT_BOUGHT, "未购买");
        }
        JsonObject para = para(product);
        if ("getProfessionServiceInfo".equals(method)) {
            JsonObject p = null;
            for (JsonElement e : products()) {
                if (str(e.getAsJsonObject(), "attr") != null && str(e.getAsJsonObject(), "attr").contains("\"" + product + "\"")) {
                    p = e.getAsJsonObject();
                }
            }
            if (p == null) {
                p = new JsonObject();
                p.addProperty("attr", "{\"function\":\"" + product + "\"}");
            }
            JsonObject info = serviceInfo(p);
            for (JsonElement pid : para.getAsJsonArray("pids")) {
                JsonObject person = new JsonObject();
                person.addProperty("pid", pid.getAsLong());
                person.addProperty("endTime", info.get("endTime").getAsLong());
                info.getAsJsonArray("persons").add(person);
            }
            return ok(info);
        }
        if ("setProfessionStatus".equals(method) || "setProfessionPara".equals(method) || "setProductStatus".equals(method)) {
            para.addProperty("status", in.has("status") ? in.get("status").getAsInt() : 1);
            if (in.has("pids")) {
                para.add("pids", in.getAsJsonArray("pids"));
            }
            store.saveRecord(PARA, para, s.pid);
            return ok("setProductStatus".equals(method) ? new com.google.gson.JsonPrimitive(true) : para);
        }
        if ("setStartupImages".equals(method)) {
            int version = 0;
            for (JsonElement e : store.listRecords(START_IMAGE, null, null)) {
                version = Math.max(version, e.getAsJsonObject().get("version").getAsInt());
            }
            JsonObject kept = new JsonObject();
            kept.addProperty("version", version + 1);
            JsonArray images = new JsonArray();
            for (JsonElement e : in.has("attachments") && in.get("attachments").isJsonArray() ? in.getAsJsonArray("attachments") : new JsonArray()) {
                images.add(Base64.getEncoder().encodeToString(attachment(e.getAsJsonObject()).toByteArray()));
            }
            kept.add("images", images);
            store.saveRecord(START_IMAGE, kept, s.pid);
            return ok(new JsonObject());
        }
        if ("setReportBindData".equals(method)) {
            // the app sends 1 沟通, 2 拜访, 4 商机跟进, 8 客户, 16 商机 (31 all), order and bp; its config
            // info holds 1 all, 2 客户, 4 拜访, 8 沟通, 16 商机, 32 商机跟进, 64 订单, 128 触点
            long agg = in.get("aggregationInfo").getAsLong();
            boolean order = in.get("order").getAsBoolean(), bp = in.get("bp").getAsBoolean();
            long info = (agg & 8) / 4 | (agg & 2) * 2 | (agg & 1) * 8 | (agg & 16) | (agg & 4) * 8
                    | (order ? 64 : 0) | (bp ? 128 : 0);
            JsonArray kept = store.listRecords(PRODUCT_CONFIG, "product", product);
            JsonObject config = kept.size() == 0 ? new JsonObject() : kept.get(0).getAsJsonObject();
            config.addProperty("product", product);
            config.addProperty("info", info == 254 ? 255 : info);
            store.saveRecord(PRODUCT_CONFIG, config, s.pid);
            return ok(new com.google.gson.JsonPrimitive(true));
        }
        // the export products' users
        JsonArray kept = store.listRecords(EXPORT_USERS, "biz", product);
        JsonObject users = kept.size() == 0 ? new JsonObject() : kept.get(0).getAsJsonObject();
        if (method.startsWith("get")) {
            JsonObject data = new JsonObject();
            data.add("man_pids", users.has("man_pids") ? users.get("man_pids") : new JsonArray());
            data.add("verify_pids", users.has("verify_pids") ? users.get("verify_pids") : new JsonArray());
            return ok(data);
        }
        users.addProperty("biz", product);
        users.add("man_pids", in.getAsJsonArray("pids"));
        JsonArray verify = new JsonArray();
        String verifier = str(in, in.has("id") ? "id" : "verifyPid");
        if (verifier != null && !"0".equals(verifier)) {
            verify.add(new com.google.gson.JsonPrimitive(Long.parseLong(verifier)));
        }
        users.add("verify_pids", verify);
        store.saveRecord(EXPORT_USERS, users, s.pid);
        return ok(new com.google.gson.JsonPrimitive(true));
    }

    /** The kept switch and users of a bought function (a copy), else on with no users. */
    private JsonObject para(String product) {
        JsonArray kept = store.listRecords(PARA, "product", product);
        if (kept.size() > 0) {
            return kept.get(0).getAsJsonObject();
        }
        JsonObject para = new JsonObject();
        para.addProperty("productName", product);
        para.addProperty("product", product);
        para.addProperty("status", 1);
        para.add("pids", new JsonArray());
        return para;
    }

    /** An Attachment as the app's Gson writes it, as the PB_Attachment the start image sync sends. */
    private static PB_Attachment attachment(JsonObject a) {
        PB_Attachment pb = new PB_Attachment();
        pb.name = str(a, "attachName");
        pb.type = a.has("attachType") ? a.get("attachType").getAsInt() : 0;
        pb.size = a.has("attachSize") ? a.get("attachSize").getAsLong() : 0L;
        pb.value = a.has("attachValue") ? com.squareup.wire.ByteString.of(bytes(a.getAsJsonArray("attachValue")))
                : str(a, "attachValueStr") == null ? null : com.squareup.wire.ByteString.of(str(a, "attachValueStr"));
        pb.typeinfo = a.has("attachInfo") ? com.squareup.wire.ByteString.of(bytes(a.getAsJsonArray("attachInfo")))
                : str(a, "attachInfoStr") == null ? null : com.squareup.wire.ByteString.of(str(a, "attachInfoStr"));
        return pb;
    }

    private static byte[] bytes(JsonArray a) {
        byte[] b = new byte[a.size()];
        for (int i = 0; i < b.length; i++) {
            b[i] = a.get(i).getAsByte();
        }
        return b;
    }

    /**
     * The missions in cid_list with their states (to 0: as kept), after sharing (to SHARED: a mission
     * not shared becomes shared) or acquiring (to ACQUIRED: only a shared one; refused before sharing
     * or once acquired). An unknown mission is refused.
     */
    private synchronized PB_GetCouponsRsp missions(Session s, PB_GetCouponsReq req, int to) {
        PB_GetCouponsRsp rsp = new PB_GetCouponsRsp();
        rsp.coupons_list = new ArrayList<PB_Coupons>();
        if (req.cid_list == null || req.cid_list.isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        for (Integer cid : req.cid_list) {
            if (cid == null || cid < 1 || cid > MISSIONS) {
                rsp.result = ErrorCodes.ERR_ITEM_NOT_EXIST;
                return rsp;
            }
            JsonArray kept = store.listRecords(MISSION, "cid", String.valueOf(cid));
            int status = kept.size() == 0 ? NOT_SHARED : kept.get(0).getAsJsonObject().get("status").getAsInt();
            if (to == ACQUIRED && status != SHARED) {
                rsp.result = status == ACQUIRED ? ErrorCodes.ERR_ITEM_NOT_EXIST : ErrorCodes.NO_OPERATION_PERMISSION;
                return rsp;
            }
            if (to > status) {
                JsonObject mission = kept.size() == 0 ? new JsonObject() : kept.get(0).getAsJsonObject();
                mission.addProperty("cid", cid);
                mission.addProperty("status", to);
                store.saveRecord(MISSION, mission, s.pid);
                status = to;
                MoaServer.log("coupon mission " + cid + " is " + status + " (pid " + s.pid + ")");
            }
            PB_Coupons c = new PB_Coupons();
            c.cid = cid;
            c.status = status;
            rsp.coupons_list.add(c);
        }
        rsp.result = 0;
        return rsp;
    }

    /** The settings of the asked products that are bought (kept, else all off); none bought: refused. */
    private PB_DcGetProductConfigRsp productConfigs(PB_DcGetProductConfigReq req) {
        PB_DcGetProductConfigRsp rsp = new PB_DcGetProductConfigRsp();
        rsp.configs = new ArrayList<PB_DcGetProductConfigRsp.PB_ProductConfig>();
        for (String name : req.product_name == null ? new ArrayList<String>() : req.product_name) {
            if (store.isBought(name)) {
                JsonArray kept = store.listRecords(PRODUCT_CONFIG, "product", name);
                PB_DcGetProductConfigRsp.PB_ProductConfig c = new PB_DcGetProductConfigRsp.PB_ProductConfig();
                c.product_name = name;
                c.config = new PB_DcProductConfig();
                c.config.info = kept.size() == 0 ? 0L : kept.get(0).getAsJsonObject().get("info").getAsLong();
                rsp.configs.add(c);
            }
        }
        rsp.result = rsp.configs.isEmpty() ? ErrorCodes.PRODUCT_NOT_BOUGHT : 0;
        return rsp;
    }

    /**
     * The start image: not bought; bought with none kept (disabled); else the newest kept, with its
     * images when the client holds an older version.
     */
    private PB_DcSyncStartImageRsp startImage(PB_DcSyncStartImageReq req) throws java.io.IOException {
        PB_DcSyncStartImageRsp rsp = new PB_DcSyncStartImageRsp();
        rsp.result = 0;
        JsonObject newest = null;
        for (JsonElement e : store.listRecords(START_IMAGE, null, null)) {
            if (newest == null || e.getAsJsonObject().get("version").getAsInt() > newest.get("version").getAsInt()) {
                newest = e.getAsJsonObject();
            }
        }
        if (!store.isBought("startupSreen")) {
            rsp.status = PB_DcStartImageStatus.STATUS_NOT_BUY.ordinal();
        } else if (newest == null) {
            rsp.status = PB_DcStartImageStatus.STATUS_DISABLE.ordinal();
        } else {
            rsp.status = PB_DcStartImageStatus.STATUS_ENABLE.ordinal();
            rsp.start_image = new PB_DcStartImage();
            rsp.start_image.version = newest.get("version").getAsInt();
            if (req.version == null || req.version < rsp.start_image.version) {
                List<PB_Attachment> images = new ArrayList<PB_Attachment>();
                for (JsonElement i : newest.getAsJsonArray("images")) {
                    images.add(wire.parseFrom(Base64.getDecoder().decode(i.getAsString()), PB_Attachment.class));
                }
                rsp.start_image.images = images;
            }
        }
        return rsp;
    }

    /** The catalogue, in data.json's order (copies). */
    private JsonArray products() {
        JsonArray list = new JsonArray();
        if (store.storeProducts != null) {
            for (JsonObject p : store.storeProducts) {
                list.add(new JsonParser().parse(p.toString()));
            }
        }
        return list;
    }

    private JsonObject product(String id) {
        for (JsonElement p : products()) {
            if (id != null && id.equals(str(p.getAsJsonObject(), "id"))) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The product with the company's purchase: bought products run for the period in their
     * attr (months, default 12) from today; any other has no service time and no users.
     */
    private JsonObject serviceInfo(JsonObject p) {
        JsonObject info = new JsonParser().parse(p.toString()).getAsJsonObject();
        JsonObject attr = new JsonObject();
        try {
            attr = new JsonParser().parse(str(p, "attr")).getAsJsonObject();
        } catch (RuntimeException e) {
            attr = new JsonObject();
        }
        String function = str(attr, "function");
        long end = 0;
        if (function != null && store.isBought(function)) {
            int months = attr.has("period") ? attr.get("period").getAsInt() : 12;
            end = System.currentTimeMillis() + months * 30L * DAY;
        }
        info.addProperty("endTime", end);
        info.addProperty("expireTime", end);
        info.addProperty("quantity", end > 0 ? 1 : 0);
        info.addProperty("productKey", function);
        info.add("persons", new JsonArray());
        return info;
    }

    /** The region catalogue (data.json's regions): its version, and its provinces to a client holding an older one. */
    private JsonObject regions(JsonObject in) {
        JsonObject data = new JsonObject();
        int version = store.regions == null ? 0 : store.regions.get("version").getAsInt();
        data.addProperty("version", version);
        if (version > 0 && (!in.has("version") || in.get("version").getAsInt() < version)) {
            data.add("provinces", store.regions.get("provinces"));
        }
        return data;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.addProperty("msg", "");
        out.add("data", data);
        return out;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
