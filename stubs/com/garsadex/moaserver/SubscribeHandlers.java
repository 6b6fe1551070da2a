// Stand-in for the company server's subscription service (server type 70; not part of the app): the
// subscription accounts come from data.json ("subscriptions": id, base type 1 normal / 2 reports,
// name, descriptions, push time, the pids subscribed from the start, and the product an account
// needs), each person's subscribe/cancel is stored in the Store ("sub_states" records). Answers the
// list (CMD_SUB_GET_RECORD_LIST, and SUBSCRIBE_SYNC at start-up), the subscribe/cancel
// (CMD_SUB_SET_RECORD) and the details (CMD_SUB_GET_RECORDS) with the app's protobuf classes.
// 工资条 (the account needing the product "salary"): while the company has not bought it, its
// password check and list (SALARY_CHECK_PERMIT, SALARY_GET_LIST) answer NO_PERMISSION; bought, the
// list gives the person his slips, the account's "slips" in data.json (the app lists them first and
// asks the password before a slip opens); his login password gives a ticket (kept, "salary_tickets"),
// which a list request, when it carries one, must match; a slip opened is marked read (sp, kept as
// "salary_read").
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_SalaryDetailGetCheckPermitReq;
import com.garsadex.pocket.protobuf.PB_SalaryDetailGetCheckPermitRsp;
import com.garsadex.pocket.protobuf.PB_SalaryDetailGetListReq;
import com.garsadex.pocket.protobuf.PB_SalaryDetailGetListRsp;
import com.garsadex.pocket.protobuf.PB_SalarySetReadStatusReq;
import com.garsadex.pocket.protobuf.PB_SalarySetReadStatusRsp;
import com.garsadex.pocket.protobuf.PB_SalaryItem;
import com.garsadex.pocket.protobuf.PB_SubGetRecordListReq;
import com.garsadex.pocket.protobuf.PB_SubGetRecordListRsp;
import com.garsadex.pocket.protobuf.PB_SubGetRecordsReq;
import com.garsadex.pocket.protobuf.PB_SubGetRecordsRsp;
import com.garsadex.pocket.protobuf.PB_SubSetRecordReq;
import com.garsadex.pocket.protobuf.PB_SubSetRecordRsp;
import com.garsadex.pocket.protobuf.PB_Subscription;
import com.garsadex.pocket.protobuf.PB_SubscriptionPushInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The subscription handlers: accounts from the data file, each person's state in the Store. */
public final class SubscribeHandlers {

    /** The Store collection of the states: pid, subscribeId, status (1 subscribed, 2 cancelled), time. */
    static final String STATES = "sub_states";

    private final Store store;
    private final Wire wire = new Wire();

    private SubscribeHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final SubscribeHandlers h = new SubscribeHandlers(server.store);
        MoaServer.Handler list = new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.list(s.pid, h.wire.parseFrom(body, PB_SubGetRecordListReq.class));
            }
        };
        server.on(CommonConstants.CMD_SUB_GET_RECORD_LIST, list);
        // the same list, as the app's start-up sync asks for it (every base type)
        server.on(ProtocolCodes.SUBSCRIBE_SYNC, list);
        server.on(CommonConstants.CMD_SUB_SET_RECORD, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.set(s.pid, h.wire.parseFrom(body, PB_SubSetRecordReq.class));
            }
        });
        server.on(CommonConstants.CMD_SUB_GET_RECORDS, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.records(s.pid, h.wire.parseFrom(body, PB_SubGetRecordsReq.class));
            }
        });
        server.on(ProtocolCodes.SALARY_CHECK_PERMIT, (s, body) -> h.salaryTicket(s, h.wire.parseFrom(body, PB_SalaryDetailGetCheckPermitReq.class)));
        server.on(ProtocolCodes.SALARY_GET_LIST, (s, body) -> h.salaryList(s, h.wire.parseFrom(body, PB_SalaryDetailGetListReq.class)));
        server.on(ProtocolCodes.sp, (s, body) -> h.salaryRead(s, h.wire.parseFrom(body, PB_SalarySetReadStatusReq.class)));
    }

    // ---------------------------------------------------------------- 工资条

    private static final String SALARY = "salary";
    private static final String TICKETS = "salary_tickets";
    private static final String READ = "salary_read"; // per slip read (id = the slip's id)

    /** The account that needs the salary product, or null. */
    private JsonObject salaryAccount() {
        for (JsonObject a : store.subscriptions) {
            if (a.has("product") && SALARY.equals(a.get("product").getAsString())) {
                return a;
            }
        }
        return null;
    }

    /** The person's own login password gives a ticket to his slips, once the product is bought. */
    private PB_SalaryDetailGetCheckPermitRsp salaryTicket(Session s, PB_SalaryDetailGetCheckPermitReq req) {
        PB_SalaryDetailGetCheckPermitRsp rsp = new PB_SalaryDetailGetCheckPermitRsp();
        Store.Person me = store.persons.get(s.pid);
        if (!store.isBought(SALARY) || salaryAccount() == null || me == null) {
            rsp.result = ErrorCodes.NO_PERMISSION;
        } else if (req.pid != null && req.pid != s.pid) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
        } else if (req.pwd == null || !store.passwordMatches(me, Store.passwordDigest(new String(req.pwd.toByteArray())))) {
            rsp.result = ErrorCodes.WRONG_PASSWORD;
        } else {
            JsonObject ticket = new JsonObject();
            ticket.addProperty("id", s.pid);
            ticket.addProperty("ticket", Store.hex(store.randomBytes(16)));
            store.saveRecord(TICKETS, ticket, s.pid);
            rsp.result = 0;
            rsp.ticket = ticket.get("ticket").getAsString();
        }
        MoaServer.log("salary password of pid " + s.pid + ": result " + rsp.result);
        return rsp;
    }

    /** The person's slips, newest first: after skip, count of those before start_id; a ticket sent must be his. */
    private PB_SalaryDetailGetListRsp salaryList(Session s, PB_SalaryDetailGetListReq req) {
        PB_SalaryDetailGetListRsp rsp = new PB_SalaryDetailGetListRsp();
        JsonObject account = salaryAccount();
        JsonObject ticket = store.record(TICKETS, s.pid);
        if (!store.isBought(SALARY) || account == null) {
            rsp.result = ErrorCodes.NO_PERMISSION;
            return rsp;
        }
        if (req.ticket != null && (ticket == null || !req.ticket.equals(ticket.get("ticket").getAsString()))) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
            return rsp;
        }
        List<PB_SalaryDetailGetListRsp.PB_SalaryList> slips = new ArrayList<PB_SalaryDetailGetListRsp.PB_SalaryList>();
        for (JsonElement e : account.has("slips") ? account.getAsJsonArray("slips") : new com.google.gson.JsonArray()) {
            JsonObject slip = e.getAsJsonObject();
            long id = slip.get("id").getAsLong();
            if (slip.get("pid").getAsLong() != s.pid || (req.start_id != null && req.start_id > 0 && id >= req.start_id)) {
                continue;
            }
            PB_SalaryDetailGetListRsp.PB_SalaryList pb = new PB_SalaryDetailGetListRsp.PB_SalaryList();
            pb.id = id;
            pb.title = slip.get("title").getAsString();
            pb.read_status = store.record(READ, id) == null ? 0 : 1;
            pb.send_id = id;
            pb.send_pid = slip.get("send_pid").getAsLong();
            pb.salary_items = new ArrayList<PB_SalaryItem>();
            for (JsonElement i : slip.getAsJsonArray("items")) {
                PB_SalaryItem item = new PB_SalaryItem();
                item.id = (long) pb.salary_items.size() + 1;
                item.salary_key = i.getAsJsonArray().get(0).getAsString();
                item.salary_value = i.getAsJsonArray().get(1).getAsString();
                pb.salary_items.add(item);
            }
            slips.add(0, pb);
        }
        int skip = req.skip == null || req.skip < 0 ? 0 : Math.min(req.skip, slips.size());
        int count = req.count == null || req.count <= 0 ? slips.size() : req.count;
        rsp.result = 0;
        rsp.salary_list = new ArrayList<PB_SalaryDetailGetListRsp.PB_SalaryList>(slips.subList(skip, Math.min(slips.size(), skip + count)));
        return rsp;
    }

    /** The slips marked as read by the person they are his (kept); another's or an unknown slip is refused. */
    private PB_SalarySetReadStatusRsp salaryRead(Session s, PB_SalarySetReadStatusReq req) {
        PB_SalarySetReadStatusRsp rsp = new PB_SalarySetReadStatusRsp();
        JsonObject account = salaryAccount();
        if (!store.isBought(SALARY) || account == null) {
            rsp.result = ErrorCodes.NO_PERMISSION;
            return rsp;
        }
        rsp.status_result = new ArrayList<PB_SalarySetReadStatusRsp.PB_SalarySetReadStatusResult>();
        for (Long id : req.record_id == null ? new ArrayList<Long>() : req.record_id) {
            JsonObject slip = null;
            for (JsonElement e : account.has("slips") ? account.getAsJsonArray("slips") : new com.google.gson.JsonArray()) {
                slip = id != null && e.getAsJsonObject().get("id").getAsLong() == id ? e.getAsJsonObject() : slip;
            }
            PB_SalarySetReadStatusRsp.PB_SalarySetReadStatusResult r = new PB_SalarySetReadStatusRsp.PB_SalarySetReadStatusResult();
            r.record_id = id;
            r.result = slip == null ? ErrorCodes.NOT_EXIST : slip.get("pid").getAsLong() != s.pid ? ErrorCodes.ERR_NO_PERMISSION : 0;
            if (r.result == 0) {
                JsonObject read = new JsonObject();
                read.addProperty("id", id);
                store.saveRecord(READ, read, s.pid);
            }
            rsp.status_result.add(r);
            rsp.result = rsp.result == null || rsp.result == 0 ? r.result : rsp.result;
        }
        if (rsp.result == null) {
            rsp.result = 0;
        }
        return rsp;
    }

    /** For tests: the person's status of the account (1 subscribed, 2 not, 3 limited), 0 when there is no such account. */
    public static int status(MoaServer server, long pid, long subscribeId) {
        SubscribeHandlers h = new SubscribeHandlers(server.store);
        JsonObject account = h.account(subscribeId);
        return account == null ? 0 : h.statusOf(pid, account);
    }

    // ---------------------------------------------------------------- state

    private JsonObject account(long id) {
        for (JsonObject a : store.subscriptions) {
            if (a.get("id").getAsLong() == id) {
                return a;
            }
        }
        return null;
    }

    /** The stored state record of the person for the account, or null. */
    private JsonObject state(long pid, long id) {
        for (JsonElement e : store.listRecords(STATES, "pid", String.valueOf(pid))) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("subscribeId").getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    /** LIMIT while the product the account needs is not bought; else the stored state, else the data file's. */
    private int statusOf(long pid, JsonObject account) {
        if (account.has("product") && !store.isBought(account.get("product").getAsString())) {
            return 3; // PB_SubscriptionStatus.LIMIT
        }
        JsonObject state = state(pid, account.get("id").getAsLong());
        if (state != null) {
            return state.get("status").getAsInt();
        }
        return subscribers(account).contains(pid) ? 1 : 2;
    }

    private static Set<Long> subscribers(JsonObject account) {
        Set<Long> pids = new HashSet<Long>();
        if (account.has("subscribers")) {
            for (JsonElement e : account.getAsJsonArray("subscribers")) {
                pids.add(e.getAsLong());
            }
        }
        return pids;
    }

    private PB_Subscription toPb(long pid, JsonObject a) {
        PB_Subscription pb = new PB_Subscription();
        pb.id = a.get("id").getAsLong();
        pb.type = a.get("type").getAsInt();
        pb.name = a.get("name").getAsString();
        pb.short_des = string(a, "short_des");
        pb.long_des = string(a, "long_des");
        pb.sort_id = a.has("sort_id") ? a.get("sort_id").getAsLong() : pb.id;
        pb.status = statusOf(pid, a);
        JsonObject state = state(pid, pb.id);
        // the person's own changes count in the version, so a client's older copy is answered again
        pb.version = (a.has("version") ? a.get("version").getAsInt() : 1)
                + (state == null ? 0 : state.get("changes").getAsInt());
        pb.sub_time = state == null ? null : state.get("time").getAsLong();
        if (a.has("push_display")) {
            PB_SubscriptionPushInfo push = new PB_SubscriptionPushInfo();
            push.push_display = a.get("push_display").getAsString();
            pb.push_info = push;
        }
        return pb;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    // ---------------------------------------------------------------- operations

    /** The accounts of the asked base type (0 all): subscribed and not; the client's ids the server no longer has, deleted. */
    private PB_SubGetRecordListRsp list(long pid, PB_SubGetRecordListReq req) {
        int type = req.type == null ? 0 : req.type;
        List<PB_Subscription> subs = new ArrayList<PB_Subscription>();
        List<PB_Subscription> unsubs = new ArrayList<PB_Subscription>();
        for (JsonObject a : store.subscriptions) {
            if (type != 0 && a.get("type").getAsInt() != type) {
                continue;
            }
            PB_Subscription pb = toPb(pid, a);
            (pb.status == 1 ? subs : unsubs).add(pb);
        }
        List<Long> deleted = new ArrayList<Long>();
        if (req.subs != null) {
            for (PB_Subscription local : req.subs) {
                if (local.id != null && account(local.id) == null) {
                    deleted.add(local.id);
                }
            }
        }
        PB_SubGetRecordListRsp rsp = new PB_SubGetRecordListRsp();
        rsp.result = 0;
        rsp.subs = subs;
        rsp.unsubs = unsubs;
        rsp.del_ids = deleted;
        return rsp;
    }

    /** Subscribe (1) or cancel (2); a limited account cannot be subscribed. */
    private PB_SubSetRecordRsp set(long pid, PB_SubSetRecordReq req) {
        PB_SubSetRecordRsp rsp = new PB_SubSetRecordRsp();
        JsonObject account = req.id == null ? null : account(req.id);
        if (account == null) {
            rsp.result = ErrorCodes.SUBSCRIBE_NOT_EXIST;
            return rsp;
        }
        if (req.status == null || (req.status != 1 && req.status != 2)) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        if (statusOf(pid, account) == 3) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
            return rsp;
        }
        long now = System.currentTimeMillis();
        synchronized (store) {
            JsonObject state = state(pid, req.id);
            if (state == null) {
                state = new JsonObject();
                state.addProperty("pid", pid);
                state.addProperty("subscribeId", req.id);
                state.addProperty("changes", 0);
            }
            state.addProperty("status", req.status);
            state.addProperty("time", now);
            state.addProperty("changes", state.get("changes").getAsInt() + 1);
            store.saveRecord(STATES, state, pid);
        }
        MoaServer.log("pid " + pid + (req.status == 1 ? " subscribed " : " cancelled ") + account.get("name").getAsString());
        rsp.result = 0;
        rsp.sub_time = now;
        return rsp;
    }

    /** The asked accounts in full; ids the server does not have come back as deleted. */
    private PB_SubGetRecordsRsp records(long pid, PB_SubGetRecordsReq req) {
        List<PB_Subscription> subs = new ArrayList<PB_Subscription>();
        List<Long> deleted = new ArrayList<Long>();
        if (req.subs != null) {
            for (PB_Subscription asked : req.subs) {
                JsonObject a = asked.id == null ? null : account(asked.id);
                if (a == null) {
                    if (asked.id != null) {
                        deleted.add(asked.id);
                    }
                } else {
                    subs.add(toPb(pid, a));
                }
            }
        }
        PB_SubGetRecordsRsp rsp = new PB_SubGetRecordsRsp();
        rsp.result = 0;
        rsp.subs = subs;
        rsp.del_ids = deleted;
        return rsp;
    }
}
