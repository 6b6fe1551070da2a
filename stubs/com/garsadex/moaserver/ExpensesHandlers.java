// Stand-in for the company server (not part of the app): its expenses service (server type 28).
// Every call comes as PB_ReimburseReq with a JSON body whose "method" names the operation and is
// answered as PB_ReimburseRsp with a JSON body ({"success":..,"errorCode":..,"msg":..} plus data).
// The consumption records (差旅消费记录) and the company's consumption types are kept in the Store's
// records (collections "consume" and "consumeType"); the types start from data.json's consumeTypes.
// Reimbursement: an administrator sets each person's approval steps (approvers in order and a
// cashier, collection "reimDefine"); a person claims his free consumption records (a claim,
// collection "reimProcess"), which goes from approver to approver and ends approved (for the
// cashier to pay) or rejected back to him; the cashier then pays it.
// The applicant may withdraw a claim (撤销: kept deleted until an administrator's 恢复) or hand it to
// another approver or cashier; 统计 sums the claims' records per type (kept in "reimAnalyze" for the
// type's list). A method the stand-in does not keep is refused (INVALID_OPERATION) and logged.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_GroupType;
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
    /** Each person's approval steps (reimDefine): reimPid, approve (approvers in order), cashier. */
    static final String DEFINES = "reimDefine";
    /** The claims (reimbursement processes); a claimed consumption record names its claim in "reimId". */
    static final String CLAIMS = "reimProcess";
    /** A claim's server states (ReimProcessJson.status): rejected to the applicant, in approval, approved, paid. */
    static final int REJECTED = 0, APPROVING = 1, APPROVED = 3, PAID = 4;
    /** The record fields a client sees of a consumption record (ConsumeJson). */
    private static final String[] CONSUME_FIELDS = {"id", "version", "amount", "consumeType", "description",
            "consumeDate", "attrs", "createDate", "createPid", "modifyDate", "modifyPid", "appFlagId"};
    private static final String[] TYPE_FIELDS = {"id", "version", "type", "color", "icon", "sortId"};
    /** The fields a client sees of a claim in a list (ReimProcessJson). */
    private static final String[] CLAIM_FIELDS = {"processInstId", "startUserId", "status", "executePersonPid",
            "reimTitle", "submitTime", "lastUpdateTime", "totalAmount", "remark", "version"};

    private final Store store;
    private final Wire wire = new Wire();
    /** The version of the company's type list; raised by each change. */
    private int typesVersion = 1;
    /** The version of all claims (lists' globalVersion, counts' versions); raised by each change. */
    private int claimsVersion = 1;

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
        boolean kept = true;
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
            } else if ("createReimProcessByAdmin".equals(method)) {
                out = setDefine(s, in);
            } else if ("getReimProcess".equals(method)) {
                out = define(s, in);
            } else if ("checkIsCashier".equals(method)) {
                out = ok();
                out.addProperty("IsCashier", isCashier(s.pid));
            } else if ("startReimProcess".equals(method)) {
                out = startClaim(s, in);
            } else if ("getReimProcessRecord".equals(method)) {
                out = claimList(s, in);
            } else if ("getReimProcessDeatil".equals(method)) {
                out = claimDetail(s, in);
            } else if ("submitOpinion".equals(method)) {
                out = opinion(s, in);
            } else if ("payProcessReim".equals(method)) {
                out = pay(s, in);
            } else if ("getReimReordCount".equals(method)) {
                out = counts(s);
            } else if ("delProcess".equals(method)) {
                out = withdraw(s, in);
            } else if ("getDelReimList".equals(method)) {
                out = deletedClaims(s, in);
            } else if ("recoverReim".equals(method)) {
                out = recover(s, in);
            } else if ("getAllReimProcess".equals(method)) {
                out = defines(s, in);
            } else if ("delReim".equals(method)) {
                out = deleteDefines(s, in);
            } else if ("updateApprove".equals(method) || "updateCashier".equals(method)) {
                out = changePerson(s, in, "updateCashier".equals(method));
            } else if ("getPtlMessage".equals(method)) {
                out = discussion(s, in);
            } else if ("getReimAnalyze".equals(method)) {
                out = analyze(s, in);
            } else if ("getReimAnalyzeDeatil".equals(method)) {
                out = analyzeLines(s, in);
            } else if ("search".equals(method)) {
                out = search(s, in);
            } else {
                MoaServer.log("expenses method " + method + " not kept (pid " + s.pid + ")");
                out = fail(ErrorCodes.INVALID_OPERATION);
                kept = false;
            }
        }
        PB_ReimburseRsp rsp = new PB_ReimburseRsp();
        rsp.result = kept ? 0 : ErrorCodes.INVALID_OPERATION;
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
     * total counts all the person's records not yet claimed.
     */
    private JsonObject list(Session s, JsonObject in) {
        List<JsonObject> mine = consumes(store, s.pid);
        for (java.util.Iterator<JsonObject> it = mine.iterator(); it.hasNext();) {
            if (num(it.next(), "reimId") > 0) {
                it.remove(); // claimed: no longer among the person's free records
            }
        }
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

    /** A record to its creator, or to those concerned with the claim holding it (统计's lines). */
    private JsonObject get(Session s, JsonObject in) {
        JsonObject c = store.record(CONSUMES, num(in, "id"));
        if (c == null || num(c, "createPid") != s.pid && !concerned(claim(String.valueOf(num(c, "reimId"))), s.pid)) {
            return fail(ErrorCodes.ERR_ITEM_NOT_EXIST);
        }
        JsonObject out = ok();
        out.add("consume", pick(c, CONSUME_FIELDS));
        return out;
    }

    /** The creator deletes his records not yet claimed; all or none. */
    private JsonObject delete(Session s, JsonObject in) {
        List<Long> ids = new ArrayList<Long>();
        if (in.has("ids") && in.get("ids").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("ids")) {
                if (own(s, e.getAsLong()) == null) {
                    return fail(ErrorCodes.ERR_ITEM_NOT_EXIST);
                }
                if (num(own(s, e.getAsLong()), "reimId") > 0) {
                    return fail(ErrorCodes.STATUS_CHANGED, "消费记录已在报销中");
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

    // ---------------------------------------------------------------- approval steps (reimDefine)

    private JsonObject defineOf(long pid) {
        JsonArray list = store.listRecords(DEFINES, "reimPid", String.valueOf(pid));
        return list.size() == 0 ? null : list.get(0).getAsJsonObject();
    }

    private boolean isCashier(long pid) {
        return store.listRecords(DEFINES, "cashier", String.valueOf(pid)).size() > 0;
    }

    /**
     * Administrators set the approvers (in order) and the cashier of the persons in reimPid (an
     * empty list: everyone; none: the person of reimDefineId). Answers each person's define id.
     */
    private JsonObject setDefine(Session s, JsonObject in) {
        Store.Person p = store.persons.get(s.pid);
        if (p == null || !p.admin) {
            return fail(ErrorCodes.NO_PERMISSION);
        }
        JsonArray approve = arr(in, "approve");
        if (approve.size() == 0 || store.persons.get(num(in, "cashier")) == null) {
            return fail(ErrorCodes.INVALID_PARAM, "请设置审批人和出纳");
        }
        List<Long> pids = new ArrayList<Long>();
        JsonObject given = store.record(DEFINES, num(in, "reimDefineId"));
        if (in.has("reimPid") && in.get("reimPid").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("reimPid")) {
                pids.add(e.getAsLong());
            }
            if (pids.isEmpty()) {
                pids.addAll(store.persons.keySet());
            }
        } else if (given != null) {
            pids.add(num(given, "reimPid"));
        }
        List<Long> people = new ArrayList<Long>(pids);
        for (JsonElement a : approve) {
            people.add(a.getAsLong());
        }
        for (Long pid : people) {
            if (store.persons.get(pid) == null) {
                return fail(ErrorCodes.INVALID_PARAM, "人员不存在");
            }
        }
        if (pids.isEmpty()) {
            return fail(ErrorCodes.INVALID_PARAM);
        }
        JsonArray pairs = new JsonArray();
        for (Long pid : pids) {
            JsonObject d = defineOf(pid);
            if (d == null) {
                d = new JsonObject();
                d.addProperty("reimPid", pid);
            }
            d.add("approve", new JsonParser().parse(approve.toString()));
            d.addProperty("cashier", num(in, "cashier"));
            d.addProperty("version", num(d, "version") + 1);
            store.saveRecord(DEFINES, d, s.pid);
            JsonObject pair = new JsonObject();
            pair.addProperty("reimPid", pid);
            pair.addProperty("reimDefineId", num(d, "id"));
            pairs.add(pair);
        }
        JsonObject out = ok();
        out.add("reimDefineIdList", pairs);
        return out;
    }

    /** The caller's own steps: hasReim 1 with the approvers and the cashier once they are set. */
    private JsonObject define(Session s, JsonObject in) {
        if (num(in, "reimPid") > 0 && num(in, "reimPid") != s.pid) {
            return fail(ErrorCodes.NO_PERMISSION);
        }
        JsonObject d = defineOf(s.pid);
        JsonObject out = ok();
        out.addProperty("IsCashier", isCashier(s.pid));
        out.addProperty("hasReim", d == null ? 0 : 1);
        out.addProperty("version", d == null ? 0 : num(d, "version"));
        if (d != null) {
            out.addProperty("reimDefineId", num(d, "id"));
            out.add("approve", d.get("approve"));
            out.addProperty("cashier", num(d, "cashier"));
        }
        return out;
    }

    // ---------------------------------------------------------------- claims (reimProcess)

    /** The stored claims, for tests and tools. */
    public static List<JsonObject> claims(Store store) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : store.listRecords(CLAIMS, null, null)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** A claim not deleted (withdrawn), or null. */
    private JsonObject claim(String processInstId) {
        JsonObject c = anyClaim(processInstId);
        return c == null || c.has("deleteTime") ? null : c;
    }

    private JsonObject anyClaim(String processInstId) {
        try {
            return processInstId == null ? null : store.record(CLAIMS, Long.parseLong(processInstId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The claims not deleted. */
    private List<JsonObject> live() {
        List<JsonObject> list = claims(store);
        for (java.util.Iterator<JsonObject> it = list.iterator(); it.hasNext();) {
            if (it.next().has("deleteTime")) {
                it.remove();
            }
        }
        return list;
    }

    /** The applicant, an approver or the cashier of the claim. */
    private static boolean concerned(JsonObject c, long pid) {
        if (c == null) {
            return false;
        }
        boolean concerned = num(c, "startUserId") == pid || num(c, "cashier") == pid;
        for (JsonElement a : arr(c, "approves")) {
            concerned |= a.getAsLong() == pid;
        }
        return concerned;
    }

    /**
     * The applicant claims his free consumption records (data.reimBurses) under his steps
     * (processDefineId; with isModify 1 the approves and cashier he chose), or, with
     * processInstId, sends his rejected claim again. A claim needs a title and at least one
     * record; the total is the records' amounts plus the assistance. It goes to the first approver.
     */
    private JsonObject startClaim(Session s, JsonObject in) {
        JsonObject data = in.has("data") && in.get("data").isJsonObject() ? in.getAsJsonObject("data") : new JsonObject();
        JsonObject c = null;
        JsonObject define = null;
        if (str(in, "processInstId") != null) {
            c = claim(str(in, "processInstId"));
            if (c == null || num(c, "startUserId") != s.pid) {
                return fail(ErrorCodes.ERR_ITEM_NOT_EXIST);
            }
            if (num(c, "status") != REJECTED) {
                return fail(ErrorCodes.STATUS_CHANGED, "报销正在审批或已完成");
            }
        } else {
            define = store.record(DEFINES, num(in, "processDefineId"));
            if (define == null || num(define, "reimPid") != s.pid) {
                return fail(ErrorCodes.INVALID_PARAM, "请先设置审批步骤");
            }
        }
        String title = str(data, "reimTitle");
        if (title == null || title.trim().isEmpty()) {
            return fail(ErrorCodes.INVALID_PARAM, "请输入报销名称");
        }
        JsonArray ids = arr(data, "reimBurses");
        if (ids.size() == 0) {
            return fail(ErrorCodes.INVALID_PARAM, "请选择消费记录");
        }
        long claimId = c == null ? 0 : num(c, "id");
        List<JsonObject> records = new ArrayList<JsonObject>();
        double sum = 0;
        for (JsonElement e : ids) {
            JsonObject r = own(s, e.getAsLong());
            if (r == null) {
                return fail(ErrorCodes.ERR_ITEM_NOT_EXIST, "消费记录不存在");
            }
            if (num(r, "reimId") > 0 && num(r, "reimId") != claimId) {
                return fail(ErrorCodes.STATUS_CHANGED, "消费记录已在报销中");
            }
            if (!records.contains(r)) {
                records.add(r);
                sum += r.get("amount").getAsDouble();
            }
        }
        double assistance = data.has("assistance") && !data.get("assistance").isJsonNull()
                ? data.get("assistance").getAsDouble() : 0;
        if (assistance < 0) {
            return fail(ErrorCodes.INVALID_PARAM, "补助金额不能小于0");
        }
        JsonArray approves;
        long cashier;
        if (num(in, "isModify") == 1 && arr(in, "approves").size() > 0) {
            approves = arr(in, "approves");
            cashier = num(in, "cashier");
        } else if (define != null) {
            approves = arr(define, "approve");
            cashier = num(define, "cashier");
        } else {
            approves = arr(c, "approves");
            cashier = num(c, "cashier");
        }
        if (approves.size() == 0 || store.persons.get(cashier) == null) {
            return fail(ErrorCodes.INVALID_PARAM, "请设置审批人和出纳");
        }
        for (JsonElement a : approves) {
            if (store.persons.get(a.getAsLong()) == null) {
                return fail(ErrorCodes.INVALID_PARAM, "审批人不存在");
            }
        }
        long now = System.currentTimeMillis();
        boolean again = c != null;
        if (c == null) {
            c = new JsonObject();
            c.addProperty("startUserId", s.pid);
            c.addProperty("reimDefineId", num(define, "id"));
            c.addProperty("submitTime", now);
            c.add("comments", new JsonArray());
        } else {
            for (JsonElement e : arr(c, "reimBurses")) {
                JsonObject r = own(s, e.getAsLong());
                if (r != null && !records.contains(r)) {
                    r.remove("reimId"); // left out of the claim sent again: free again
                }
            }
        }
        JsonArray kept = new JsonArray();
        for (JsonObject r : records) {
            kept.add(num(r, "id"));
        }
        c.addProperty("reimTitle", title.trim());
        c.addProperty("remark", str(data, "remark"));
        c.addProperty("assistance", assistance);
        c.addProperty("totalAmount", Math.round((sum + assistance) * 100) / 100.0);
        c.add("reimBurses", kept);
        c.add("approves", new JsonParser().parse(approves.toString()));
        c.addProperty("cashier", cashier);
        c.addProperty("step", 0);
        c.addProperty("status", APPROVING);
        c.addProperty("executePersonPid", approves.get(0).getAsLong());
        c.addProperty("lastUpdateTime", now);
        c.addProperty("version", num(c, "version") + 1);
        store.saveRecord(CLAIMS, c, s.pid);
        c.addProperty("processInstId", String.valueOf(num(c, "id")));
        for (JsonObject r : records) {
            r.addProperty("reimId", num(c, "id"));
        }
        c.getAsJsonArray("comments").add(comment(s.pid, again ? "reApply" : "firstApply", "pass", null, 0, now));
        claimsVersion++;
        MoaServer.log("expenses: claim " + num(c, "id") + " of " + c.get("totalAmount") + " by pid " + s.pid
                + " to pid " + num(c, "executePersonPid"));
        JsonObject out = ok();
        out.addProperty("processInstId", str(c, "processInstId"));
        out.addProperty("lastUpdateTime", now);
        out.addProperty("version", num(c, "version"));
        out.addProperty("currentExecutor", num(c, "executePersonPid"));
        return out;
    }

    private JsonObject comment(long pid, String opt, String opinion, String reason, int seqNo, long time) {
        Store.Person p = store.persons.get(pid);
        JsonObject o = new JsonObject();
        o.addProperty("cid", String.valueOf(pid));
        o.addProperty("uid", pid);
        o.addProperty("realName", p == null ? "" : p.name);
        o.addProperty("dealTime", time);
        o.addProperty("opinion", opinion);
        o.addProperty("opt", opt);
        o.addProperty("reason", reason);
        o.addProperty("taskName", seqNo == 0 ? "提交报销" : "审批");
        o.addProperty("seqNo", seqNo);
        return o;
    }

    /**
     * The current approver passes the claim (to the next approver; after the last one it is
     * approved and waits for the cashier) or rejects it, with a reason, back to the applicant.
     */
    private JsonObject opinion(Session s, JsonObject in) {
        JsonObject c = claim(str(in, "processInstId"));
        if (c == null) {
            return fail(ErrorCodes.ERR_ITEM_NOT_EXIST);
        }
        if (num(c, "status") != APPROVING) {
            return fail(ErrorCodes.STATUS_CHANGED, "报销已处理");
        }
        if (num(c, "executePersonPid") != s.pid) {
            return fail(ErrorCodes.NO_PERMISSION);
        }
        String opinion = str(in, "opinion");
        String reason = str(in, "reason") == null ? "" : str(in, "reason").trim();
        JsonArray approves = arr(c, "approves");
        int step = (int) num(c, "step");
        if ("reject".equals(opinion)) {
            if (reason.isEmpty()) {
                return fail(ErrorCodes.INVALID_PARAM, "请输入驳回理由");
            }
            c.addProperty("status", REJECTED);
            c.addProperty("executePersonPid", num(c, "startUserId"));
        } else if ("pass".equals(opinion)) {
            if (step + 1 < approves.size()) {
                c.addProperty("step", step + 1);
                c.addProperty("executePersonPid", approves.get(step + 1).getAsLong());
            } else {
                c.addProperty("status", APPROVED);
                c.addProperty("executePersonPid", num(c, "cashier"));
            }
        } else {
            return fail(ErrorCodes.INVALID_PARAM);
        }
        long now = System.currentTimeMillis();
        c.getAsJsonArray("comments").add(comment(s.pid, "normal", opinion, reason, step + 1, now));
        c.addProperty("lastUpdateTime", now);
        c.addProperty("version", num(c, "version") + 1);
        claimsVersion++;
        MoaServer.log("expenses: claim " + num(c, "id") + " " + opinion + " by pid " + s.pid);
        JsonObject out = ok();
        out.addProperty("lastUpdateTime", now);
        return out;
    }

    /** The claim's cashier pays an approved claim: it is paid and leaves his list to pay. */
    private JsonObject pay(Session s, JsonObject in) {
        JsonObject c = claim(str(in, "processInstId"));
        if (c == null) {
            return fail(ErrorCodes.ERR_ITEM_NOT_EXIST);
        }
        if (num(c, "cashier") != s.pid) {
            return fail(ErrorCodes.NO_PERMISSION);
        }
        if (num(c, "status") != APPROVED) {
            return fail(ErrorCodes.STATUS_CHANGED, num(c, "status") == PAID ? "报销已支付" : "报销未审批通过");
        }
        long now = System.currentTimeMillis();
        c.addProperty("status", PAID);
        c.addProperty("executePersonPid", 0);
        c.addProperty("payPid", s.pid);
        c.addProperty("payTime", now);
        c.addProperty("lastUpdateTime", now);
        c.addProperty("version", num(c, "version") + 1);
        claimsVersion++;
        MoaServer.log("expenses: claim " + num(c, "id") + " paid by pid " + s.pid);
        JsonObject out = ok();
        out.addProperty("lastUpdateTime", now);
        return out;
    }

    /** Whether the claim belongs in the list of the given type for the person. */
    private static boolean inList(JsonObject c, int type, long pid) {
        long status = num(c, "status");
        boolean handled = false;
        for (JsonElement e : arr(c, "comments")) {
            handled |= "normal".equals(str(e.getAsJsonObject(), "opt")) && num(e.getAsJsonObject(), "uid") == pid;
        }
        boolean paying = num(c, "cashier") == pid;
        switch (type) {
            case 1: return num(c, "startUserId") == pid;
            case 21: return status == APPROVING && num(c, "executePersonPid") == pid;
            case 27: return handled;
            case 22: return handled && status == APPROVING;
            case 23: return handled && status == REJECTED;
            case 24: return handled && status == APPROVED;
            case 25: return handled && status == PAID;
            case 3: return paying && (status == APPROVED || status == PAID);
            case 31: return paying && status == APPROVED;
            case 32: return paying && status == PAID;
            default: return false;
        }
    }

    /**
     * The claims of the list type (1 mine, 21 waiting for me, 27 and 22-25 handled by me, 3 and
     * 31-32 mine to pay), newest change first, limit after reqTime, searchPid and the submit time
     * range applied. Of that page only those the client lacks or holds in an older version come;
     * delreimburseList names the client's ones no longer in the list.
     */
    private JsonObject claimList(Session s, JsonObject in) {
        int type = (int) num(in, "type");
        long search = num(in, "serachPid");
        long from = num(in, "startTime");
        long to = num(in, "endTime");
        List<JsonObject> matched = new ArrayList<JsonObject>();
        Set<String> all = new HashSet<String>();
        for (JsonObject c : live()) {
            if (inList(c, type, s.pid) && (search <= 0 || num(c, "startUserId") == search)
                    && (from <= 0 || num(c, "submitTime") >= from) && (to <= 0 || num(c, "submitTime") <= to)) {
                matched.add(c);
                all.add(str(c, "processInstId"));
            }
        }
        Collections.sort(matched, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int r = Long.compare(num(b, "lastUpdateTime"), num(a, "lastUpdateTime"));
                return r != 0 ? r : Long.compare(num(b, "id"), num(a, "id"));
            }
        });
        Map<String, Long> held = new HashMap<String, Long>();
        for (JsonElement e : arr(in, "processInstVersionList")) {
            held.put(str(e.getAsJsonObject(), "processInstId"), num(e.getAsJsonObject(), "version"));
        }
        long cursor = num(in, "reqTime");
        long limit = num(in, "limit");
        JsonArray page = new JsonArray();
        int n = 0;
        for (JsonObject c : matched) {
            if ((cursor <= 0 || num(c, "lastUpdateTime") < cursor) && (limit <= 0 || n < limit)) {
                n++;
                Long version = held.get(str(c, "processInstId"));
                if (version == null || version != num(c, "version")) {
                    page.add(pick(c, CLAIM_FIELDS));
                }
            }
        }
        JsonArray dels = new JsonArray();
        for (String id : held.keySet()) {
            if (id != null && !all.contains(id)) {
                dels.add(id);
            }
        }
        JsonObject out = ok();
        out.addProperty("globalVersion", claimsVersion);
        out.add("reimburseList", page);
        out.add("delreimburseList", dels);
        return out;
    }

    /** A claim as its applicant, approvers and cashier see it: records, history, current approver. */
    private JsonObject claimDetail(Session s, JsonObject in) {
        // type "del": a deleted claim, as 找回企业数据 shows it to administrators
        boolean del = "del".equals(str(in, "type"));
        JsonObject c = anyClaim(str(in, "processInstId"));
        if (c == null || c.has("deleteTime") != del) {
            return fail(ErrorCodes.ERR_ITEM_NOT_EXIST);
        }
        if (!concerned(c, s.pid) && !(del && admin(s.pid))) {
            return fail(ErrorCodes.NO_PERMISSION);
        }
        long status = num(c, "status");
        Store.Person cashier = store.persons.get(num(c, "cashier"));
        JsonObject out = ok();
        out.addProperty("processInstId", str(c, "processInstId"));
        out.addProperty("uid", num(c, "startUserId"));
        out.addProperty("ptlMessageId", num(c, "submitTime"));
        out.addProperty("cashier", String.valueOf(num(c, "cashier")));
        out.addProperty("cashierName", cashier == null ? "" : cashier.name);
        out.addProperty("processTypeId", num(c, "reimDefineId"));
        out.addProperty("state", status == APPROVING ? 1 : status == REJECTED ? 3 : 2);
        out.addProperty("processState", status);
        out.addProperty("lastUpdateTime", num(c, "lastUpdateTime"));
        JsonObject head = new JsonObject();
        head.addProperty("applyTime", num(c, "submitTime"));
        head.addProperty("totalAmount", Math.round(c.get("totalAmount").getAsDouble()));
        out.add("headmsg", head);
        JsonObject data = new JsonObject();
        data.addProperty("reimTitle", str(c, "reimTitle"));
        data.addProperty("reimbNumber", str(c, "processInstId"));
        JsonArray lines = new JsonArray();
        for (JsonElement id : arr(c, "reimBurses")) {
            JsonObject r = store.record(CONSUMES, id.getAsLong());
            if (r != null) {
                lines.add(pick(r, CONSUME_FIELDS));
            }
        }
        data.add("reimBurseList", lines);
        data.add("totalAmount", c.get("totalAmount"));
        data.add("amount", c.get("totalAmount"));
        data.add("assistance", c.get("assistance"));
        if (str(c, "remark") != null) {
            data.addProperty("remark", str(c, "remark"));
        }
        out.add("data", data);
        out.add("comments", c.get("comments"));
        if (status == APPROVING) {
            Store.Person p = store.persons.get(num(c, "executePersonPid"));
            JsonObject cur = new JsonObject();
            cur.addProperty("uid", num(c, "executePersonPid"));
            cur.addProperty("name", p == null ? "" : p.name);
            cur.addProperty("taskName", "审批");
            cur.addProperty("seqNo", String.valueOf(num(c, "step") + 1));
            out.add("curDealUser", cur);
        }
        return out;
    }

    /** The person's counts: his claims under way, those waiting for him, those he is to pay. */
    private JsonObject counts(Session s) {
        int submit = 0;
        int approve = 0;
        int pay = 0;
        for (JsonObject c : live()) {
            long status = num(c, "status");
            if (num(c, "startUserId") == s.pid && (status == APPROVING || status == REJECTED)) {
                submit++;
            }
            if (status == APPROVING && num(c, "executePersonPid") == s.pid) {
                approve++;
            }
            if (status == APPROVED && num(c, "cashier") == s.pid) {
                pay++;
            }
        }
        JsonObject out = ok();
        out.add("submitCount", count(submit));
        out.add("approveCount", count(approve));
        out.add("payCount", count(pay));
        return out;
    }

    private boolean admin(long pid) {
        Store.Person p = store.persons.get(pid);
        return p != null && p.admin;
    }

    // ---------------------------------------------------------------- 撤销, 找回企业数据, 恢复

    /**
     * The applicant's 撤销 (删除报销) of his claims: one no approver has handled yet, or one that
     * is finished (approved or paid). It is kept with deleteTime and who, out of every list; the
     * records of a claim not yet approved are free again. All or none.
     */
    private JsonObject withdraw(Session s, JsonObject in) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : arr(in, "processInstIds")) {
            JsonObject c = claim(e.getAsString());
            if (c == null) {
                return fail(ErrorCodes.ERR_ITEM_NOT_EXIST, "报销不存在");
            }
            if (num(c, "startUserId") != s.pid) {
                return fail(ErrorCodes.NO_PERMISSION, "只有申请人可以撤销");
            }
            long status = num(c, "status");
            if ((status == APPROVING || status == REJECTED) && arr(c, "comments").size() > 1) {
                return fail(ErrorCodes.STATUS_CHANGED, "报销已处理，不能撤销");
            }
            list.add(c);
        }
        if (list.isEmpty()) {
            return fail(ErrorCodes.INVALID_PARAM);
        }
        long now = System.currentTimeMillis();
        for (JsonObject c : list) {
            long status = num(c, "status");
            if (status == APPROVING || status == REJECTED) {
                for (JsonElement id : arr(c, "reimBurses")) {
                    JsonObject r = store.record(CONSUMES, id.getAsLong());
                    if (r != null && num(r, "reimId") == num(c, "id")) {
                        r.remove("reimId");
                    }
                }
            }
            c.addProperty("deleteTime", now);
            c.addProperty("deleteUser", s.pid);
            MoaServer.log("expenses: claim " + num(c, "id") + " withdrawn by pid " + s.pid);
        }
        claimsVersion++;
        return ok();
    }

    /** 找回企业数据 → 费用报销, for administrators: the deleted claims, newest first, before reqTime, at most limit. */
    private JsonObject deletedClaims(Session s, JsonObject in) {
        if (!admin(s.pid)) {
            return fail(ErrorCodes.NO_PERMISSION, "您没有找回企业数据的权限");
        }
        List<JsonObject> all = claims(store);
        for (java.util.Iterator<JsonObject> it = all.iterator(); it.hasNext();) {
            if (!it.next().has("deleteTime")) {
                it.remove();
            }
        }
        Collections.sort(all, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(b, "deleteTime"), num(a, "deleteTime"));
            }
        });
        long before = num(in, "reqTime");
        long limit = num(in, "limit") > 0 ? num(in, "limit") : 15;
        JsonArray rows = new JsonArray();
        for (JsonObject c : all) {
            if ((before <= 0 || num(c, "deleteTime") < before) && rows.size() < limit) {
                JsonObject row = new JsonObject();
                row.addProperty("pid", num(c, "deleteUser"));
                row.addProperty("reimbNumber", str(c, "processInstId"));
                row.addProperty("reimTitle", str(c, "reimTitle"));
                row.add("totalAmount", c.get("totalAmount"));
                row.addProperty("processLastUpdateDate", num(c, "deleteTime"));
                row.addProperty("processInstId", num(c, "id"));
                rows.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        data.add("delProcessList", rows);
        JsonObject out = ok();
        out.add("data", data);
        return out;
    }

    /**
     * An administrator's 恢复 of a deleted claim: back in every list as it was, with its records
     * (refused when one of them has been claimed again meanwhile).
     */
    private JsonObject recover(Session s, JsonObject in) {
        if (!admin(s.pid)) {
            return fail(ErrorCodes.NO_PERMISSION, "您没有找回企业数据的权限");
        }
        JsonObject c = anyClaim(str(in, "processInstId"));
        if (c == null || !c.has("deleteTime")) {
            return fail(ErrorCodes.ERR_ITEM_NOT_EXIST, "该报销不在已删除中");
        }
        List<JsonObject> records = new ArrayList<JsonObject>();
        for (JsonElement id : arr(c, "reimBurses")) {
            JsonObject r = store.record(CONSUMES, id.getAsLong());
            if (r == null || num(r, "reimId") > 0 && num(r, "reimId") != num(c, "id")) {
                return fail(ErrorCodes.STATUS_CHANGED, "消费记录已在其他报销中");
            }
            records.add(r);
        }
        for (JsonObject r : records) {
            r.addProperty("reimId", num(c, "id"));
        }
        c.remove("deleteTime");
        c.remove("deleteUser");
        c.addProperty("lastUpdateTime", System.currentTimeMillis());
        c.addProperty("version", num(c, "version") + 1);
        claimsVersion++;
        MoaServer.log("expenses: claim " + num(c, "id") + " recovered by pid " + s.pid);
        return ok();
    }

    // ---------------------------------------------------------------- everyone's steps

    /**
     * 审批流程's list (no pid: every person's steps, for administrators) or, with the caller's
     * pid, his colleagues' steps (使用同事的审批流程); start and limit page them by person.
     */
    private JsonObject defines(Session s, JsonObject in) {
        long pid = num(in, "pid");
        if (pid > 0 && pid != s.pid || pid <= 0 && !admin(s.pid)) {
            return fail(ErrorCodes.NO_PERMISSION);
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : store.listRecords(DEFINES, null, null)) {
            if (num(e.getAsJsonObject(), "reimPid") != pid) {
                list.add(e.getAsJsonObject());
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(a, "reimPid"), num(b, "reimPid"));
            }
        });
        long start = Math.max(0, num(in, "start"));
        long limit = num(in, "limit") > 0 ? num(in, "limit") : list.size();
        JsonArray rows = new JsonArray();
        for (int i = (int) start; i < list.size() && rows.size() < limit; i++) {
            JsonObject d = list.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("pid", num(d, "reimPid"));
            row.addProperty("reimDefineId", num(d, "id"));
            JsonArray approve = new JsonArray();
            for (JsonElement a : arr(d, "approve")) {
                JsonObject o = new JsonObject();
                o.addProperty("pid", a.getAsLong());
                approve.add(o);
            }
            row.add("approve", approve);
            JsonObject cashier = new JsonObject();
            cashier.addProperty("pid", num(d, "cashier"));
            row.add("cashier", cashier);
            rows.add(row);
        }
        JsonObject out = ok();
        out.add("reimBurseList", rows);
        return out;
    }

    /** An administrator deletes persons' steps (reimDefineId): they have none until set again. */
    private JsonObject deleteDefines(Session s, JsonObject in) {
        if (!admin(s.pid)) {
            return fail(ErrorCodes.NO_PERMISSION);
        }
        JsonArray ids = arr(in, "reimDefineId");
        for (JsonElement id : ids) {
            if (store.record(DEFINES, id.getAsLong()) == null) {
                return fail(ErrorCodes.ERR_ITEM_NOT_EXIST, "审批流程不存在");
            }
        }
        for (JsonElement id : ids) {
            store.deleteRecord(DEFINES, id.getAsLong());
            MoaServer.log("expenses: steps " + id + " deleted by pid " + s.pid);
        }
        return ok();
    }

    // ---------------------------------------------------------------- a claim's approver, cashier, discussion

    /**
     * The applicant hands his claim to another person: updateApprove the current approver of a
     * claim in approval (approve), updateCashier the cashier of an approved one (updateCahier).
     */
    private JsonObject changePerson(Session s, JsonObject in, boolean cashier) {
        JsonObject c = claim(str(in, "processInstId"));
        if (c == null) {
            return fail(ErrorCodes.ERR_ITEM_NOT_EXIST, "报销不存在");
        }
        if (num(c, "startUserId") != s.pid) {
            return fail(ErrorCodes.NO_PERMISSION);
        }
        if (num(c, "status") != (cashier ? APPROVED : APPROVING)) {
            return fail(ErrorCodes.STATUS_CHANGED, "报销状态已改变");
        }
        long pid = num(in, cashier ? "updateCahier" : "approve");
        if (store.persons.get(pid) == null) {
            return fail(ErrorCodes.INVALID_PARAM, "人员不存在");
        }
        if (cashier) {
            c.addProperty("cashier", pid);
        } else {
            arr(c, "approves").set((int) num(c, "step"), new com.google.gson.JsonPrimitive(pid));
        }
        c.addProperty("executePersonPid", pid);
        Store.Group g = store.groups.get(num(c, "gid"));
        if (g != null && !g.pids.contains(pid)) {
            g.pids.add(pid);
            g.version++;
        }
        c.addProperty("lastUpdateTime", System.currentTimeMillis());
        c.addProperty("version", num(c, "version") + 1);
        claimsVersion++;
        MoaServer.log("expenses: claim " + num(c, "id") + (cashier ? " cashier" : " approver") + " now pid " + pid);
        return ok();
    }

    /** The claim's 讨论: a group of its applicant, approvers and cashier, made when first asked, kept as its gid. */
    private JsonObject discussion(Session s, JsonObject in) {
        JsonObject c = claim(str(in, "processInstId"));
        if (c == null) {
            return fail(ErrorCodes.ERR_ITEM_NOT_EXIST, "报销不存在");
        }
        if (!concerned(c, s.pid)) {
            return fail(ErrorCodes.NO_PERMISSION);
        }
        if (!store.groups.containsKey(num(c, "gid"))) {
            Store.Group g = new Store.Group();
            g.gid = store.newId();
            g.type = PB_GroupType.GT_JOB_RELATED.name();
            g.name = str(c, "reimTitle");
            g.owner = num(c, "startUserId");
            g.version = 1;
            Set<Long> pids = new java.util.LinkedHashSet<Long>();
            pids.add(num(c, "startUserId"));
            for (JsonElement a : arr(c, "approves")) {
                pids.add(a.getAsLong());
            }
            pids.add(num(c, "cashier"));
            g.pids.addAll(pids);
            store.groups.put(g.gid, g);
            c.addProperty("gid", g.gid);
            MoaServer.log("expenses: claim " + num(c, "id") + " discussion group " + g.gid + " for " + pids);
        }
        JsonObject out = ok();
        out.addProperty("ptlMessageId", num(c, "gid"));
        return out;
    }

    // ---------------------------------------------------------------- 统计, search

    /**
     * 统计 of the caller's claims: type approve those he has handled (已审批), pay those he is
     * the cashier of (noPay still to pay, payEnd paid); analyzePid the applicant, startTime and
     * endTime the submit time. Sums the claimed records per consumption type (in the company's
     * type order) and the assistance; the claims are kept under the answer's reimAnalyzeId for
     * the type's list.
     */
    private JsonObject analyze(Session s, JsonObject in) {
        String type = str(in, "type");
        int list = "approve".equals(type) ? 27 : "pay".equals(type) ? 3 : "noPay".equals(type) ? 31
                : "payEnd".equals(type) ? 32 : 0;
        if (list == 0) {
            return fail(ErrorCodes.INVALID_PARAM);
        }
        long who = num(in, "analyzePid");
        long from = num(in, "startTime");
        long to = num(in, "endTime");
        JsonArray ids = new JsonArray();
        double total = 0;
        double assistance = 0;
        Map<String, Double> sums = new HashMap<String, Double>();
        Map<String, JsonObject> kinds = new HashMap<String, JsonObject>();
        for (JsonObject c : live()) {
            if (inList(c, list, s.pid) && (who <= 0 || num(c, "startUserId") == who)
                    && (from <= 0 || num(c, "submitTime") >= from) && (to <= 0 || num(c, "submitTime") <= to)) {
                ids.add(num(c, "id"));
                total += c.get("totalAmount").getAsDouble();
                assistance += c.has("assistance") ? c.get("assistance").getAsDouble() : 0;
                for (JsonObject r : records(c)) {
                    JsonObject kind = kind(r);
                    String name = str(kind, "type");
                    sums.put(name, (sums.containsKey(name) ? sums.get(name) : 0) + r.get("amount").getAsDouble());
                    kinds.put(name, kind);
                }
            }
        }
        List<JsonObject> order = new ArrayList<JsonObject>(kinds.values());
        Collections.sort(order, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(a, "sortId"), num(b, "sortId"));
            }
        });
        JsonArray items = new JsonArray();
        for (JsonObject kind : order) {
            JsonObject item = new JsonObject();
            item.addProperty("consumeType", kind.toString());
            item.addProperty("amount", Math.round(sums.get(str(kind, "type")) * 100) / 100.0);
            items.add(item);
        }
        JsonObject kept = new JsonObject();
        kept.addProperty("pid", s.pid);
        kept.add("claims", ids);
        store.saveRecord("reimAnalyze", kept, s.pid);
        JsonObject out = ok();
        out.addProperty("reimAnalyzeId", num(kept, "id"));
        out.addProperty("totalAmount", Math.round(total * 100) / 100.0);
        out.addProperty("totalAssistance", Math.round(assistance * 100) / 100.0);
        out.add("analyzeList", items);
        return out;
    }

    /**
     * A type's list of the caller's 统计 (reimAnalyzeId, consumeType the type's name): the
     * records of that type in its claims, each with its applicant, consumption date and amount,
     * by date or amount (orderBy), newest or largest first; start and limit page them.
     */
    private JsonObject analyzeLines(Session s, JsonObject in) {
        JsonObject kept = store.record("reimAnalyze", num(in, "reimAnalyzeId"));
        if (kept == null || num(kept, "pid") != s.pid) {
            return fail(ErrorCodes.ERR_ITEM_NOT_EXIST);
        }
        final boolean byAmount = "amount".equals(str(in, "orderBy"));
        List<JsonObject> lines = new ArrayList<JsonObject>();
        for (JsonElement id : arr(kept, "claims")) {
            JsonObject c = claim(id.getAsString());
            for (JsonObject r : c == null ? new ArrayList<JsonObject>() : records(c)) {
                if (String.valueOf(str(in, "consumeType")).equals(str(kind(r), "type"))) {
                    JsonObject line = new JsonObject();
                    line.addProperty("id", num(r, "id"));
                    line.addProperty("pid", num(c, "startUserId"));
                    line.addProperty("date", num(r, "consumeDate"));
                    line.add("amount", r.get("amount"));
                    lines.add(line);
                }
            }
        }
        Collections.sort(lines, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return byAmount ? Double.compare(b.get("amount").getAsDouble(), a.get("amount").getAsDouble())
                        : Long.compare(num(b, "date"), num(a, "date"));
            }
        });
        long start = Math.max(0, num(in, "start"));
        long limit = num(in, "limit") > 0 ? num(in, "limit") : lines.size();
        JsonArray page = new JsonArray();
        for (int i = (int) start; i < lines.size() && page.size() < limit; i++) {
            page.add(lines.get(i));
        }
        JsonObject out = ok();
        out.add("analyzeDeatilList", page);
        return out;
    }

    private List<JsonObject> records(JsonObject c) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement id : arr(c, "reimBurses")) {
            JsonObject r = store.record(CONSUMES, id.getAsLong());
            if (r != null) {
                list.add(r);
            }
        }
        return list;
    }

    /** A record's type as kept with it, with the company's current colour and order for its id. */
    private JsonObject kind(JsonObject r) {
        JsonObject kind;
        try {
            kind = new JsonParser().parse(str(r, "consumeType")).getAsJsonObject();
        } catch (RuntimeException e) {
            kind = new JsonObject();
        }
        JsonObject current = kind.has("id") ? store.record(TYPES, num(kind, "id")) : null;
        if (current != null && String.valueOf(str(kind, "type")).equals(str(current, "type"))) {
            kind = pick(current, TYPE_FIELDS);
        }
        return kind;
    }

    /**
     * 搜索 → 费用报销: the claims the caller is concerned with whose title or records' notes hold
     * the key, newest submitted first, those submitted before time when given, at most limit.
     */
    private JsonObject search(Session s, JsonObject in) {
        String key = str(in, "key") == null ? "" : str(in, "key").trim();
        long before = num(in, "time");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject c : live()) {
            boolean match = String.valueOf(str(c, "reimTitle")).contains(key);
            for (JsonObject r : records(c)) {
                match |= str(r, "description") != null && str(r, "description").contains(key);
            }
            if (!key.isEmpty() && match && concerned(c, s.pid) && (before <= 0 || num(c, "submitTime") < before)) {
                found.add(c);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(b, "submitTime"), num(a, "submitTime"));
            }
        });
        long limit = num(in, "limit") > 0 ? num(in, "limit") : found.size();
        JsonArray data = new JsonArray();
        for (JsonObject c : found) {
            if (data.size() < limit) {
                data.add(pick(c, new String[] {"processInstId", "reimTitle", "submitTime", "startUserId", "totalAmount"}));
            }
        }
        JsonObject out = ok();
        out.add("data", data);
        return out;
    }

    private JsonObject count(int value) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("version", claimsVersion);
        return o;
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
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
