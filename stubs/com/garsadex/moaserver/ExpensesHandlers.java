// Stand-in for the company server (not part of the app): its expenses service (server type 28).
// Every call comes as PB_ReimburseReq with a JSON body whose "method" names the operation and is
// answered as PB_ReimburseRsp with a JSON body ({"success":..,"errorCode":..,"msg":..} plus data).
// The consumption records (差旅消费记录) and the company's consumption types are kept in the Store's
// records (collections "consume" and "consumeType"); the types start from data.json's consumeTypes.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_ReimburseReq;
import com.garsadex.pocket.protobuf.PB_ReimburseRsp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The expenses handlers, and a reader of the stored consumption records. */
public final class ExpensesHandlers {

    static final String CONSUMES = "consume";
    static final String TYPES = "consumeType";
    /** The record fields a client sees of a consumption record (ConsumeJson). */
    private static final String[] CONSUME_FIELDS = {"id", "version", "amount", "consumeType", "description",
            "consumeDate", "attrs", "createDate", "createPid", "modifyDate", "modifyPid", "appFlagId"};
    private static final String[] TYPE_FIELDS = {"id", "version", "type", "color", "icon", "sortId"};

    private final Store store;
    private final Wire wire = new Wire();
    /** The version of the company's type list; raised by each change. */
    private int typesVersion = 1;

    private ExpensesHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final ExpensesHandlers h = new ExpensesHandlers(server.store);
        synchronized (server.store) {
            if (server.store.listRecords(TYPES, null, null).size() == 0 && server.store.consumeTypes != null) {
                for (JsonObject t : server.store.consumeTypes) {
                    server.store.saveRecord(TYPES, new JsonParser().parse(t.toString()).getAsJsonObject(), 0);
                }
            }
        }
        server.on(ProtocolCodes.REIMBURSE, (s, body) -> h.handle(s, h.wire.parseFrom(body, PB_ReimburseReq.class)));
    }

    /** The person's stored consumption records, as the server keeps them (for tests and tools). */
    public static List<JsonObject> consumes(Store store, long pid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : store.listRecords(CONSUMES, "createPid", String.valueOf(pid))) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private PB_ReimburseRsp handle(Session s, PB_ReimburseReq req) {
        JsonObject in = req.req_data == null ? new JsonObject() : new JsonParser().parse(req.req_data).getAsJsonObject();
        String method = str(in, "method");
        JsonObject out;
        synchronized (store) {
            if ("getConsumeTypeList".equals(method)) {
                out = typeList();
            } else if ("setConsumeTypes".equals(method)) {
                out = setTypes(s, in);
            } else if ("createConsume".equals(method)) {
                out = create(s, in);
            } else if ("modifyConsume".equals(method)) {
                out = modify(s, in);
            } else if ("getConsumeList".equals(method)) {
                out = list(s, in);
            } else if ("getConsume".equals(method)) {
                out = get(s, in);
            } else if ("deleteConsumes".equals(method)) {
                out = delete(s, in);
            } else {
                MoaServer.log("expenses: no method " + method + " (pid " + s.pid + "): empty answer");
                out = ok();
            }
        }
        PB_ReimburseRsp rsp = new PB_ReimburseRsp();
        rsp.result = 0;
        rsp.resp_data = out.toString();
        return rsp;
    }

    // ---------------------------------------------------------------- consumption types

    private JsonObject typeList() {
        JsonObject out = ok();
        out.add("consumeTypeList", types());
        out.addProperty("globalVersion", typesVersion);
        return out;
    }

    /** Administrators only: saves the given types (new ones get ids) and removes delIds. */
    private JsonObject setTypes(Session s, JsonObject in) {
        Store.Person p = store.persons.get(s.pid);
        if (p == null || !p.admin) {
            return fail(ErrorCodes.NO_PERMISSION);
        }
        JsonArray given = in.has("consumeTypeList") && in.get("consumeTypeList").isJsonArray()
                ? in.getAsJsonArray("consumeTypeList") : new JsonArray();
        for (JsonElement e : given) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "type") == null || str(t, "type").trim().isEmpty()) {
                return fail(ErrorCodes.INVALID_PARAM);
            }
        }
        if (in.has("delIds") && in.get("delIds").isJsonArray()) {
            for (JsonElement id : in.getAsJsonArray("delIds")) {
                store.deleteRecord(TYPES, id.getAsLong());
            }
        }
        for (JsonElement e : given) {
            JsonObject t = pick(e.getAsJsonObject(), TYPE_FIELDS);
            JsonObject old = t.has("id") ? store.record(TYPES, t.get("id").getAsLong()) : null;
            if (old == null) {
                t.remove("id");
            }
            t.addProperty("version", old == null ? 1 : num(old, "version") + 1);
            store.saveRecord(TYPES, t, s.pid);
        }
        typesVersion++;
        JsonObject out = ok();
        out.add("consumeTypeList", types());
        out.addProperty("globalVersion", typesVersion);
        return out;
    }

    private JsonArray types() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : store.listRecords(TYPES, null, null)) {
            list.add(pick(e.getAsJsonObject(), TYPE_FIELDS));
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(a, "sortId"), num(b, "sortId"));
            }
        });
        JsonArray array = new JsonArray();
        for (JsonObject t : list) {
            array.add(t);
        }
        return array;
    }

    // ---------------------------------------------------------------- consumption records

    /**
     * A record needs an amount above 0, a consumption date and a type (the type's JSON with a
     * name). The same appFlagId sent again by the same person gives the record made the first time.
     */
    private JsonObject create(Session s, JsonObject in) {
        String invalid = invalid(in);
        if (invalid != null) {
            return fail(ErrorCodes.INVALID_PARAM, invalid);
        }
        String flag = str(in, "appFlagId");
        for (JsonObject c : consumes(store, s.pid)) {
            if (flag != null && flag.equals(str(c, "appFlagId"))) {
                return created(c);
            }
        }
        long now = System.currentTimeMillis();
        JsonObject c = pick(in, CONSUME_FIELDS);
        c.remove("id");
        c.addProperty("version", 1);
        c.addProperty("createDate", now);
        c.addProperty("createPid", s.pid);
        c.addProperty("modifyDate", now);
        c.addProperty("modifyPid", s.pid);
        store.saveRecord(CONSUMES, c, s.pid);
        MoaServer.log("expenses: consume " + num(c, "id") + " of " + c.get("amount") + " created by pid " + s.pid);
        return created(c);
    }

    private static JsonObject created(JsonObject c) {
        JsonObject out = ok();
        out.addProperty("id", num(c, "id"));
        out.addProperty("createDate", num(c, "createDate"));
        out.addProperty("version", num(c, "version"));
        return out;
    }

    /** The creator changes his record; the same rules as creating. */
    private JsonObject modify(Session s, JsonObject in) {
        JsonObject c = own(s, num(in, "id"));
        if (c == null) {
            return fail(ErrorCodes.ERR_ITEM_NOT_EXIST);
        }
        String invalid = invalid(in);
        if (invalid != null) {
            return fail(ErrorCodes.INVALID_PARAM, invalid);
        }
        for (String f : new String[] {"amount", "consumeType", "consumeDate", "description", "attrs"}) {
            if (in.has(f)) {
                c.add(f, in.get(f));
            }
        }
        long now = System.currentTimeMillis();
        c.addProperty("version", num(c, "version") + 1);
        c.addProperty("modifyDate", now);
        c.addProperty("modifyPid", s.pid);
        store.saveRecord(CONSUMES, c, s.pid);
        JsonObject out = ok();
        out.addProperty("modifyDate", now);
        out.addProperty("version", num(c, "version"));
        return out;
    }

    private static String invalid(JsonObject in) {
        if (!in.has("amount") || in.get("amount").isJsonNull() || in.get("amount").getAsDouble() <= 0) {
            return "金额必须大于0";
        }
        if (num(in, "consumeDate") <= 0) {
            return "请选择消费日期";
        }
        JsonObject type = null;
        try {
            type = str(in, "consumeType") == null ? null : new JsonParser().parse(str(in, "consumeType")).getAsJsonObject();
        } catch (RuntimeException e) {
            type = null;
        }
        if (type == null || str(type, "type") == null || str(type, "type").trim().isEmpty()) {
            return "请选择消费类型";
        }
        return null;
    }

    /**
     * The person's records, newest consumption date first (then newest id), limit after the
     * cursor (reqConsumeDate, reqid). Of that page only those the client lacks or holds in an
     * older version come; consumeDelList names the client's records the server no longer has;
     * total counts all the person's records.
     */
    private JsonObject list(Session s, JsonObject in) {
        List<JsonObject> mine = consumes(store, s.pid);
        Collections.sort(mine, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int c = Long.compare(num(b, "consumeDate"), num(a, "consumeDate"));
                return c != 0 ? c : Long.compare(num(b, "id"), num(a, "id"));
            }
        });
        long cursorDate = num(in, "reqConsumeDate");
        long cursorId = num(in, "reqid");
        long limit = num(in, "limit");
        Map<Long, Long> held = new HashMap<Long, Long>();
        if (in.has("consumeList") && in.get("consumeList").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("consumeList")) {
                held.put(num(e.getAsJsonObject(), "id"), num(e.getAsJsonObject(), "version"));
            }
        }
        JsonArray page = new JsonArray();
        Set<Long> all = new HashSet<Long>();
        int n = 0;
        for (JsonObject c : mine) {
            all.add(num(c, "id"));
            boolean after = cursorDate <= 0 || cursorId <= 0 || num(c, "consumeDate") < cursorDate
                    || (num(c, "consumeDate") == cursorDate && num(c, "id") < cursorId);
            if (after && (limit <= 0 || n < limit)) {
                n++;
                Long version = held.get(num(c, "id"));
                if (version == null || version != num(c, "version")) {
                    page.add(pick(c, CONSUME_FIELDS));
                }
            }
        }
        JsonArray dels = new JsonArray();
        for (Long id : held.keySet()) {
            if (id > 0 && !all.contains(id)) {
                dels.add(id);
            }
        }
        JsonObject out = ok();
        out.add("consumeList", page);
        out.addProperty("total", mine.size());
        out.add("consumeDelList", dels);
        return out;
    }

    private JsonObject get(Session s, JsonObject in) {
        JsonObject c = own(s, num(in, "id"));
        if (c == null) {
            return fail(ErrorCodes.ERR_ITEM_NOT_EXIST);
        }
        JsonObject out = ok();
        out.add("consume", pick(c, CONSUME_FIELDS));
        return out;
    }

    /** The creator deletes his records; all or none. */
    private JsonObject delete(Session s, JsonObject in) {
        List<Long> ids = new ArrayList<Long>();
        if (in.has("ids") && in.get("ids").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("ids")) {
                if (own(s, e.getAsLong()) == null) {
                    return fail(ErrorCodes.ERR_ITEM_NOT_EXIST);
                }
                ids.add(e.getAsLong());
            }
        }
        for (Long id : ids) {
            store.deleteRecord(CONSUMES, id);
        }
        return ok();
    }

    private JsonObject own(Session s, long id) {
        JsonObject c = store.record(CONSUMES, id);
        return c != null && num(c, "createPid") == s.pid ? c : null;
    }

    // ---------------------------------------------------------------- JSON

    private static JsonObject ok() {
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        return out;
    }

    private static JsonObject fail(int code) {
        return fail(code, null);
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("success", false);
        out.addProperty("errorCode", code);
        if (msg != null) {
            out.addProperty("msg", msg);
        }
        return out;
    }

    private static JsonObject pick(JsonObject from, String[] fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            if (from.has(f) && !from.get(f).isJsonNull()) {
                o.add(f, from.get(f));
            }
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? 0 : e.getAsLong();
    }
}
