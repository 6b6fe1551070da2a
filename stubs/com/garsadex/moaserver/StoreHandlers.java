// Stand-in for the company server (not part of the app): its app store proxy (server type 26,
// STORE_PROXY). The client sends PB_StoreProxyReq with a JSON body naming the "method"; the answer
// is PB_StoreProxyRsp whose rsp_data is {"code":0,"msg":"","data":...} (code not 0: an error).
// The catalogue comes from data.json's storeProducts. It is also the billing stand-in: a
// product's service runs only when the company bought it (Store.isBought, never set by a client
// call), so every product answers unpaid; orders, payments and trials are not taken.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.protobuf.PB_StoreProxyReq;
import com.garsadex.pocket.protobuf.PB_StoreProxyRsp;
import com.garsadex.pocket.store.api.StoreApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.wire.Wire;

/** The store proxy handler. */
public final class StoreHandlers {

    private static final long DAY = 24L * 3600 * 1000;

    private final Store store;
    private final Wire wire = new Wire();

    private StoreHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final StoreHandlers h = new StoreHandlers(server.store);
        server.on(StoreApi.STORE_PROXY, (s, body) -> h.handle(s, h.wire.parseFrom(body, PB_StoreProxyReq.class)));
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
        } else if ("getCoupons".equals(method)) {
            out = ok(new JsonArray()); // the company holds no coupons
        } else if ("getOrders".equals(method)) {
            out = ok(new JsonArray()); // 购买记录: no order is ever taken here
        } else {
            // orders, payments, trials and settings of bought services: nothing is sold here
            MoaServer.log("store: no method " + method + " (pid " + s.pid + "): refused");
            out = fail(ErrorCodes.NO_PERMISSION, "暂不支持");
        }
        PB_StoreProxyRsp rsp = new PB_StoreProxyRsp();
        rsp.result = 0;
        rsp.rsp_data = out.toString();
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
