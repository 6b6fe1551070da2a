// Stand-in for the company server (not part of the app): its public customer sea service, server
// type 86. The seas come from data.json ("custmSeas"); their pooled customers are put in the Store's
// customers (with the sea's id, psid, and no follower). It answers a sea with a page of its pooled
// customers, and lets a member claim a pooled customer (it then leaves the sea, followed by the
// claimer) once the company bought the sea, within the sea's daily claim limit (max_aquire per person
// and day). It also answers the
// customer service's permission check (54/25), which tells the customer screen whether a pooled
// customer may be claimed (can_get) or allotted by a manager of its sea (is_mng). It lists the seas
// (86/8: those a person manages, is a member of, or all) and moves a customer (86/10): a follower
// gives it back to a sea (its former one or a chosen one), a manager moves a pooled one to another
// sea or allots it to persons; moving, like claiming, needs the sea bought. Once the sea is bought,
// administrators make seas (86/1, a name used by no other sea), and a sea's managers change the parts
// marked as sent (86/3) and delete it while no customer is pooled in it (86/2; 86/7 counts them). It
// also finds pooled customers by a word of the name (86/4), tells a sea's managers and members (86/9),
// and writes the help (86/6) from the seas the person is a member of.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_CustContact;
import com.garsadex.pocket.protobuf.PB_CustmFollowerRecord;
import com.garsadex.pocket.protobuf.PB_CustmPermissionReq;
import com.garsadex.pocket.protobuf.PB_CustmModuleSearchReq;
import com.garsadex.pocket.protobuf.PB_CustmModuleSearchRsp;
import com.garsadex.pocket.protobuf.PB_CustmPermissionRsp;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmCreatePublicSeaReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmCreatePublicSeaRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmDeletePublicSeaReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmDeletePublicSeaRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmModifyPublicSeaReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmModifyPublicSeaRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPsGetCustmListReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPsHelpRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPsModifyControl;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaCountReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaCountRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaGetPeopleReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaGetPeopleRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPsGetCustmListRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPsGetType;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSea;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaGetListReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaGetListRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaMoveReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaMoveRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaMoveType;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaSelfGetReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaSelfGetRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmTimerRule;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The customer sea handlers: a sea's customer list, claiming a customer, and the customer permission check. */
final class CustomerSeaHandlers {

    /** The store product of the sea (StoreModuleMapping): claiming needs it bought. */
    static final String PRODUCT = "appCustmSea";

    private final Store store;
    private final Wire wire = new Wire();
    /** The seas by id; guarded by the Store. */
    private final Map<Long, PB_CustmPublicSea> seas = new LinkedHashMap<Long, PB_CustmPublicSea>();
    /** Claims made: "sea/pid/day" to how many. */
    private final Map<String, Integer> claims = new HashMap<String, Integer>();
    /** The sea a customer was taken from (claimed or allotted), by customer id. */
    private final Map<Long, Long> formerSea = new HashMap<Long, Long>();

    private CustomerSeaHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final CustomerSeaHandlers h = new CustomerSeaHandlers(server.store);
        h.load();
        server.on(ProtocolCodes.CUSTM_PS_GET_CUSTM_LIST, (s, body) -> h.list(s, h.wire.parseFrom(body, PB_CustmPsGetCustmListReq.class)));
        server.on(ProtocolCodes.NETCMD_CUSTM_PERMISSION, (s, body) -> h.permission(s, h.wire.parseFrom(body, PB_CustmPermissionReq.class)));
        server.on(ProtocolCodes.CUSTM_PUBLIC_SEA_SELF_GET, (s, body) -> h.claim(s, h.wire.parseFrom(body, PB_CustmPublicSeaSelfGetReq.class)));
        server.on(ProtocolCodes.CUSTM_PUBLIC_SEA_GET_LIST, (s, body) -> h.seaList(s, h.wire.parseFrom(body, PB_CustmPublicSeaGetListReq.class)));
        server.on(ProtocolCodes.CUSTM_PUBLIC_SEA_MOVE, (s, body) -> h.move(s, h.wire.parseFrom(body, PB_CustmPublicSeaMoveReq.class)));
        server.on(ProtocolCodes.CUSTM_CREATE_PUBLIC_SEA, (s, body) -> h.create(s, h.wire.parseFrom(body, PB_CustmCreatePublicSeaReq.class)));
        server.on(ProtocolCodes.CUSTM_MODIFY_PUBLIC_SEA, (s, body) -> h.modify(s, h.wire.parseFrom(body, PB_CustmModifyPublicSeaReq.class)));
        server.on(ProtocolCodes.CUSTM_DELETE_PUBLIC_SEA, (s, body) -> h.delete(s, h.wire.parseFrom(body, PB_CustmDeletePublicSeaReq.class)));
        server.on(ProtocolCodes.CUSTM_PUBLIC_SEA_COUNT, (s, body) -> h.count(s, h.wire.parseFrom(body, PB_CustmPublicSeaCountReq.class)));
        server.on(ProtocolCodes.CUSTM_MODULE_SEARCH, (s, body) -> h.search(s, h.wire.parseFrom(body, PB_CustmModuleSearchReq.class)));
        server.on(ProtocolCodes.CUSTM_PUBLIC_SEA_GET_PEOPLE, (s, body) -> h.people(s, h.wire.parseFrom(body, PB_CustmPublicSeaGetPeopleReq.class)));
        server.on(ProtocolCodes.CUSTM_PS_HELP, (s, body) -> h.help(s));
    }

    /** The seas of data.json, each customer named there pooled in its sea. */
    private void load() {
        long now = System.currentTimeMillis();
        synchronized (store) {
            for (JsonObject o : store.custmSeas) {
                PB_CustmPublicSea sea = new PB_CustmPublicSea();
                sea.id = o.get("id").getAsLong();
                sea.name = o.get("name").getAsString();
                sea.type = o.has("type") ? o.get("type").getAsInt() : 0;
                sea.pids = ids(o, "pids");
                sea.gids = ids(o, "gids");
                sea.managers = ids(o, "managers");
                sea.max_aquire = o.has("max_aquire") ? o.get("max_aquire").getAsInt() : 0;
                sea.limit_time = o.has("limit_time") ? o.get("limit_time").getAsLong() : 0L;
                sea.create_pid = o.has("create_pid") ? o.get("create_pid").getAsLong() : 0L;
                sea.version = 1;
                sea.create_time = now;
                seas.put(sea.id, sea);
                if (o.has("customers")) {
                    for (JsonElement name : o.getAsJsonArray("customers")) {
                        PB_Customer c = new PB_Customer();
                        c.custmid = store.newId();
                        c.version = 1L;
                        c.name = name.getAsString();
                        c.create_pid = c.modify_pid = sea.create_pid;
                        c.create_time = c.modify_time = now;
                        c.status = 0;
                        c.followers = new ArrayList<PB_CustmFollowerRecord>();
                        c.contacts = new ArrayList<PB_CustContact>();
                        c.psid = sea.id;
                        store.customers.put(c.custmid, c);
                    }
                }
            }
        }
    }

    private static List<Long> ids(JsonObject o, String key) {
        List<Long> list = new ArrayList<Long>();
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                list.add(e.getAsLong());
            }
        }
        return list;
    }

    /** A member: everyone when the sea names no persons or groups, else those named or in a named group. */
    private boolean member(PB_CustmPublicSea sea, long pid) {
        boolean all = (sea.pids == null || sea.pids.isEmpty()) && (sea.gids == null || sea.gids.isEmpty());
        if (all || (sea.pids != null && sea.pids.contains(pid)) || (sea.managers != null && sea.managers.contains(pid))) {
            return true;
        }
        for (Store.Group g : store.groupsOf(pid)) {
            if (sea.gids != null && sea.gids.contains(g.gid)) {
                return true;
            }
        }
        return false;
    }

    private String claimKey(PB_CustmPublicSea sea, long pid) {
        return sea.id + "/" + pid + "/" + LocalDate.now();
    }

    /** The sea as the person sees it: with how many customers they claimed from it today. */
    private PB_CustmPublicSea seaFor(PB_CustmPublicSea sea, long pid) throws IOException {
        PB_CustmPublicSea copy = wire.parseFrom(sea.toByteArray(), PB_CustmPublicSea.class);
        Integer got = claims.get(claimKey(sea, pid));
        copy.alreay_get = got == null ? 0 : got;
        return copy;
    }

    private PB_Customer copy(PB_Customer c) throws IOException {
        return wire.parseFrom(c.toByteArray(), PB_Customer.class);
    }

    // ---------------------------------------------------------------- sea customers (86/5)

    /**
     * The asked sea (the person's first sea when isdefault or no psid) with its pooled customers,
     * newest first, from skip (or after last_custmid), at most count. Customers the client has at
     * the same version are not sent again; ids it has that are no longer pooled come back in dels.
     * No sea: result 0 without ps. A sea the person is not a member of: CS_NO_PERMISSION.
     */
    private PB_CustmPsGetCustmListRsp list(Session s, PB_CustmPsGetCustmListReq req) throws IOException {
        PB_CustmPsGetCustmListRsp rsp = new PB_CustmPsGetCustmListRsp();
        synchronized (store) {
            PB_CustmPublicSea sea = null;
            if (req.psid != null && req.psid > 0 && (req.isdefault == null || req.isdefault == 0)) {
                sea = seas.get(req.psid);
                if (sea == null) {
                    rsp.result = ErrorCodes.CUSTM_SEA_DELETED;
                    return rsp;
                }
                if (!member(sea, s.pid)) {
                    rsp.result = ErrorCodes.CS_NO_PERMISSION;
                    return rsp;
                }
            } else {
                for (PB_CustmPublicSea each : seas.values()) {
                    if (sea == null && member(each, s.pid)) {
                        sea = each;
                    }
                }
            }
            rsp.result = 0;
            if (sea == null) {
                return rsp;
            }
            List<PB_Customer> pooled = new ArrayList<PB_Customer>();
            for (PB_Customer c : store.customers.values()) {
                if (sea.id.equals(c.psid) && c.status != null && c.status == 0) {
                    pooled.add(0, c);
                }
            }
            int from = req.skip == null || req.skip < 0 ? 0 : req.skip;
            if (req.last_custmid != null && req.last_custmid > 0) {
                for (int i = 0; i < pooled.size(); i++) {
                    if (pooled.get(i).custmid.equals(req.last_custmid)) {
                        from = i + 1;
                    }
                }
            }
            int count = req.count == null || req.count <= 0 ? pooled.size() : req.count;
            Map<Long, Integer> known = new HashMap<Long, Integer>();
            if (req.local != null) {
                for (PB_CustmPsGetCustmListReq.PB_Local l : req.local) {
                    if (l.cid != null) {
                        known.put(l.cid, l.ver == null ? -1 : l.ver);
                    }
                }
            }
            Set<Long> ids = new HashSet<Long>();
            List<PB_Customer> updates = new ArrayList<PB_Customer>();
            for (int i = 0; i < pooled.size(); i++) {
                PB_Customer c = pooled.get(i);
                ids.add(c.custmid);
                Integer v = known.get(c.custmid);
                if (i >= from && i < from + count && (v == null || v.longValue() != c.version)) {
                    updates.add(copy(c));
                }
            }
            List<Long> dels = new ArrayList<Long>();
            for (Long id : known.keySet()) {
                if (!ids.contains(id)) {
                    dels.add(id);
                }
            }
            rsp.total = pooled.size();
            rsp.updates = updates;
            rsp.dels = dels;
            rsp.ps = seaFor(sea, s.pid);
            return rsp;
        }
    }

    // ---------------------------------------------------------------- permission (54/25)

    /**
     * Per asked customer: a pooled one gives its sea's members what they may do with it (claim;
     * allot when they manage the sea); a followed one (or any, for an administrator) is allowed;
     * other customers and other seas' pooled ones are not (NO_PERMISSION); unknown ones are
     * answered CUSTM_IS_DEL.
     */
    private PB_CustmPermissionRsp permission(Session s, PB_CustmPermissionReq req) {
        PB_CustmPermissionRsp rsp = new PB_CustmPermissionRsp();
        rsp.non_pemissions = new ArrayList<PB_CustmPermissionRsp.PB_CustmPemissionRuslt>();
        rsp.ops = new ArrayList<PB_CustmPermissionRsp.PB_CustmPsPermitType>();
        Store.Person p = store.persons.get(s.pid);
        synchronized (store) {
            for (Long id : req.custmids == null ? new ArrayList<Long>() : req.custmids) {
                PB_Customer c = id == null ? null : store.customers.get(id);
                PB_CustmPublicSea sea = c == null || c.psid == null ? null : seas.get(c.psid);
                boolean allowed;
                if (sea != null) {
                    allowed = member(sea, s.pid);
                    if (allowed) {
                        PB_CustmPermissionRsp.PB_CustmPsPermitType op = new PB_CustmPermissionRsp.PB_CustmPsPermitType();
                        op.custmid = id;
                        op.is_mng = sea.managers != null && sea.managers.contains(s.pid) ? 1 : 0;
                        op.can_get = 1;
                        rsp.ops.add(op);
                    }
                } else {
                    allowed = c != null && ((p != null && p.admin) || follows(c, s.pid));
                }
                if (!allowed) {
                    PB_CustmPermissionRsp.PB_CustmPemissionRuslt no = new PB_CustmPermissionRsp.PB_CustmPemissionRuslt();
                    no.custmid = id;
                    no.result = c == null ? ErrorCodes.CUSTM_IS_DEL : ErrorCodes.NO_PERMISSION;
                    rsp.non_pemissions.add(no);
                }
            }
        }
        rsp.result = 0;
        return rsp;
    }

    private static boolean follows(PB_Customer c, long pid) {
        if (c.followers != null) {
            for (PB_CustmFollowerRecord f : c.followers) {
                if (f.pid != null && f.pid == pid) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- claim (86/11)

    /**
     * A member takes a pooled customer: it leaves the sea (psid 0) with the claimer as its only
     * follower, one version up. The company must have bought the sea (else CS_NO_PERMISSION). A
     * customer no longer pooled: CS_NOT_IN_PS; past the sea's daily limit of claims per person:
     * CLAIM_COUNT_LIMIT.
     */
    private PB_CustmPublicSeaSelfGetRsp claim(Session s, PB_CustmPublicSeaSelfGetReq req) throws IOException {
        PB_CustmPublicSeaSelfGetRsp rsp = new PB_CustmPublicSeaSelfGetRsp();
        synchronized (store) {
            PB_Customer c = req.cid == null ? null : store.customers.get(req.cid);
            if (c == null || c.status == null || c.status != 0) {
                rsp.result = ErrorCodes.CS_CUSTOMER_DELETED;
                return rsp;
            }
            if (!store.isBought(PRODUCT)) {
                rsp.result = ErrorCodes.CS_NO_PERMISSION;
                return rsp;
            }
            PB_CustmPublicSea sea = c.psid == null ? null : seas.get(c.psid);
            if (sea == null) {
                rsp.result = ErrorCodes.CS_NOT_IN_PS;
                return rsp;
            }
            if (!member(sea, s.pid)) {
                rsp.result = ErrorCodes.CS_NO_PERMISSION;
                return rsp;
            }
            String key = claimKey(sea, s.pid);
            int got = claims.containsKey(key) ? claims.get(key) : 0;
            if (sea.max_aquire != null && sea.max_aquire > 0 && got >= sea.max_aquire) {
                rsp.result = ErrorCodes.CLAIM_COUNT_LIMIT;
                return rsp;
            }
            long now = System.currentTimeMillis();
            PB_CustmFollowerRecord f = new PB_CustmFollowerRecord();
            f.pid = s.pid;
            f.start_time = now;
            c.followers = new ArrayList<PB_CustmFollowerRecord>();
            c.followers.add(f);
            c.psid = 0L;
            c.version = c.version + 1;
            c.modify_pid = s.pid;
            c.modify_time = now;
            claims.put(key, got + 1);
            formerSea.put(c.custmid, sea.id);
            MoaServer.log("customer " + c.custmid + " \"" + c.name + "\" claimed from sea " + sea.id + " by pid " + s.pid);
            rsp.result = 0;
            rsp.custm = copy(c);
            return rsp;
        }
    }

    // ---------------------------------------------------------------- seas (86/8)

    /** A manager of the sea: one named so, or an administrator of the company. */
    private boolean manages(PB_CustmPublicSea sea, long pid) {
        Store.Person p = store.persons.get(pid);
        return (sea.managers != null && sea.managers.contains(pid)) || (p != null && p.admin);
    }

    /**
     * The seas of the asked kind (PS_GET_MNG: those the person manages; PS_GET_MEMBER: those he is
     * a member of; PS_GET_MM and its extension: either; PS_GET_ALL: all, for an administrator),
     * less exclude, oldest first, after start_psid (or from the status cursor), at most count. Seas
     * the client holds at the same version are not sent again; held ones no longer listed come
     * back in dels. status is the cursor of the next page; ended is 1 on the last page.
     */
    private PB_CustmPublicSeaGetListRsp seaList(Session s, PB_CustmPublicSeaGetListReq req) throws IOException {
        PB_CustmPublicSeaGetListRsp rsp = new PB_CustmPublicSeaGetListRsp();
        int type = req.rtype == null ? PB_CustmPsGetType.PS_GET_MM.ordinal() : req.rtype;
        if (type <= PB_CustmPsGetType.PS_GET_MIN.ordinal() || type >= PB_CustmPsGetType.PS_GET_MAX.ordinal()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        Store.Person p = store.persons.get(s.pid);
        if (type == PB_CustmPsGetType.PS_GET_ALL.ordinal() && (p == null || !p.admin)) {
            rsp.result = ErrorCodes.CS_NO_PERMISSION;
            return rsp;
        }
        synchronized (store) {
            List<PB_CustmPublicSea> matching = new ArrayList<PB_CustmPublicSea>();
            for (PB_CustmPublicSea sea : seas.values()) {
                boolean mng = manages(sea, s.pid);
                boolean mem = member(sea, s.pid);
                boolean in = type == PB_CustmPsGetType.PS_GET_MNG.ordinal() ? mng
                        : type == PB_CustmPsGetType.PS_GET_MEMBER.ordinal() ? mem
                        : type == PB_CustmPsGetType.PS_GET_ALL.ordinal() || mng || mem;
                if (in && !sea.id.equals(req.exclude)) {
                    matching.add(sea);
                }
            }
            int from = req.status == null || req.status < 0 ? 0 : req.status;
            if (req.start_psid != null && req.start_psid > 0) {
                for (int i = 0; i < matching.size(); i++) {
                    if (matching.get(i).id.equals(req.start_psid)) {
                        from = i + 1;
                    }
                }
            }
            int count = req.count == null || req.count <= 0 ? matching.size() : req.count;
            int to = Math.min(matching.size(), from + count);
            Map<Long, Long> held = new HashMap<Long, Long>();
            if (req.pss != null) {
                for (PB_CustmPublicSeaGetListReq.PB_LocalPs l : req.pss) {
                    if (l.psid != null) {
                        held.put(l.psid, l.version == null ? -1L : l.version);
                    }
                }
            }
            Set<Long> listed = new HashSet<Long>();
            List<PB_CustmPublicSea> update = new ArrayList<PB_CustmPublicSea>();
            for (int i = 0; i < matching.size(); i++) {
                PB_CustmPublicSea sea = matching.get(i);
                listed.add(sea.id);
                Long v = held.get(sea.id);
                if (i >= from && i < to && (v == null || v.longValue() != sea.version)) {
                    update.add(seaFor(sea, s.pid));
                }
            }
            List<Long> dels = new ArrayList<Long>();
            for (Long id : held.keySet()) {
                if (!listed.contains(id)) {
                    dels.add(id);
                }
            }
            rsp.result = 0;
            rsp.update = update;
            rsp.dels = dels;
            rsp.status = to;
            rsp.ended = to >= matching.size() ? 1 : 0;
        }
        return rsp;
    }

    // ---------------------------------------------------------------- move (86/10)

    /**
     * PS_MOVE_TO_ORIGIN_SEA: a follower (or an administrator) gives a customer back to the chosen
     * sea, else the sea it was taken from (none: NO_CUSTMSEA); he must be a member of it.
     * PS_MOVE_TO_ANOTHER_SEA: a pooled customer's sea manager, or a follower of a followed one,
     * puts it in the chosen sea. Either way it is pooled with no follower. PS_MOVE_TO_ANOTHER_PEOPLE:
     * the sea's manager allots a pooled customer to the given persons. The sea must be bought.
     */
    private PB_CustmPublicSeaMoveRsp move(Session s, PB_CustmPublicSeaMoveReq req) throws IOException {
        PB_CustmPublicSeaMoveRsp rsp = new PB_CustmPublicSeaMoveRsp();
        int type = req.type == null ? -1 : req.type;
        synchronized (store) {
            PB_Customer c = req.cid == null ? null : store.customers.get(req.cid);
            if (c == null || c.status == null || c.status != 0) {
                rsp.result = ErrorCodes.CS_CUSTOMER_DELETED;
                return rsp;
            }
            if (!store.isBought(PRODUCT)) {
                rsp.result = ErrorCodes.CS_NO_PERMISSION;
                return rsp;
            }
            Store.Person p = store.persons.get(s.pid);
            boolean admin = p != null && p.admin;
            PB_CustmPublicSea current = c.psid == null ? null : seas.get(c.psid);
            long now = System.currentTimeMillis();
            if (type == PB_CustmPublicSeaMoveType.PS_MOVE_TO_ANOTHER_PEOPLE.ordinal()) {
                if (current == null) {
                    rsp.result = ErrorCodes.CS_NOT_IN_PS;
                    return rsp;
                }
                if (!manages(current, s.pid)) {
                    rsp.result = ErrorCodes.CS_NO_PERMISSION;
                    return rsp;
                }
                List<PB_CustmFollowerRecord> followers = new ArrayList<PB_CustmFollowerRecord>();
                for (Long pid : req.pids == null ? new ArrayList<Long>() : req.pids) {
                    if (pid == null || !store.persons.containsKey(pid)) {
                        rsp.result = ErrorCodes.INVALID_PARAM;
                        return rsp;
                    }
                    PB_CustmFollowerRecord f = new PB_CustmFollowerRecord();
                    f.pid = pid;
                    f.start_time = now;
                    followers.add(f);
                }
                if (followers.isEmpty()) {
                    rsp.result = ErrorCodes.INVALID_PARAM;
                    return rsp;
                }
                formerSea.put(c.custmid, current.id);
                c.followers = followers;
                c.psid = 0L;
            } else if (type == PB_CustmPublicSeaMoveType.PS_MOVE_TO_ANOTHER_SEA.ordinal()
                    || type == PB_CustmPublicSeaMoveType.PS_MOVE_TO_ORIGIN_SEA.ordinal()) {
                Long target = req.psid != null && req.psid > 0 ? req.psid
                        : type == PB_CustmPublicSeaMoveType.PS_MOVE_TO_ORIGIN_SEA.ordinal() ? formerSea.get(c.custmid) : null;
                PB_CustmPublicSea sea = target == null ? null : seas.get(target);
                if (sea == null) {
                    rsp.result = target == null ? ErrorCodes.NO_CUSTMSEA : ErrorCodes.CUSTM_SEA_DELETED;
                    return rsp;
                }
                boolean allowed = current != null ? manages(current, s.pid)
                        : (admin || follows(c, s.pid)) && member(sea, s.pid);
                if (!allowed) {
                    rsp.result = ErrorCodes.CS_NO_PERMISSION;
                    return rsp;
                }
                c.followers = new ArrayList<PB_CustmFollowerRecord>();
                c.psid = sea.id;
            } else {
                rsp.result = ErrorCodes.INVALID_PARAM;
                return rsp;
            }
            c.version = c.version + 1;
            c.modify_pid = s.pid;
            c.modify_time = now;
            MoaServer.log("customer " + c.custmid + " moved (type " + type + ") by pid " + s.pid + ": sea " + c.psid);
            rsp.result = 0;
            rsp.custm = copy(c);
        }
        return rsp;
    }

    // ---------------------------------------------------------------- create (86/1), change (86/3), delete (86/2), count (86/7)

    /** 0, or why the name can't be the sea's: empty (CS_PARAM_ERROR) or another sea's (CS_SAME_NAME). Under the store's lock. */
    private int nameError(String name, Long id) {
        if (name == null || name.trim().isEmpty()) {
            return ErrorCodes.CS_PARAM_ERROR;
        }
        for (PB_CustmPublicSea other : seas.values()) {
            if (!other.id.equals(id) && other.name.equals(name.trim())) {
                return ErrorCodes.CS_SAME_NAME;
            }
        }
        return 0;
    }

    /** The persons named must be of the company. */
    private boolean known(List<Long> pids) {
        for (Long pid : pids == null ? new ArrayList<Long>() : pids) {
            if (pid == null || !store.persons.containsKey(pid)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Once the sea is bought, an administrator makes a sea: named (a name no other sea has), with at
     * least one manager of the company; members none (everyone) or those named; kept with its claim
     * limit and timer rules as sent, version 1.
     */
    private PB_CustmCreatePublicSeaRsp create(Session s, PB_CustmCreatePublicSeaReq req) throws IOException {
        PB_CustmCreatePublicSeaRsp rsp = new PB_CustmCreatePublicSeaRsp();
        Store.Person p = store.persons.get(s.pid);
        synchronized (store) {
            if (!store.isBought(PRODUCT) || p == null || !p.admin) {
                rsp.result = ErrorCodes.CS_NO_PERMISSION;
                return rsp;
            }
            PB_CustmPublicSea in = req.ps;
            rsp.result = in == null ? ErrorCodes.CS_PARAM_ERROR : nameError(in.name, null);
            if (rsp.result == 0 && (in.managers == null || in.managers.isEmpty() || !known(in.managers) || !known(in.pids))) {
                rsp.result = ErrorCodes.CS_PARAM_ERROR;
            }
            if (rsp.result != 0) {
                return rsp;
            }
            PB_CustmPublicSea sea = wire.parseFrom(in.toByteArray(), PB_CustmPublicSea.class);
            sea.id = store.newId();
            sea.name = in.name.trim();
            sea.type = in.type == null ? 0 : in.type;
            sea.max_aquire = in.max_aquire == null ? 0 : in.max_aquire;
            sea.limit_time = in.limit_time == null ? 0L : in.limit_time;
            sea.create_pid = s.pid;
            sea.create_time = System.currentTimeMillis();
            sea.version = 1;
            sea.alreay_get = null;
            seas.put(sea.id, sea);
            MoaServer.log("sea " + sea.id + " \"" + sea.name + "\" created by pid " + s.pid);
            rsp.ps = seaFor(sea, s.pid);
        }
        return rsp;
    }

    /** Once the sea is bought, a manager of the sea changes the parts the control marks; its version rises. */
    private PB_CustmModifyPublicSeaRsp modify(Session s, PB_CustmModifyPublicSeaReq req) throws IOException {
        PB_CustmModifyPublicSeaRsp rsp = new PB_CustmModifyPublicSeaRsp();
        synchronized (store) {
            PB_CustmPublicSea in = req.ps;
            PB_CustmPublicSea sea = in == null || in.id == null ? null : seas.get(in.id);
            PB_CustmPsModifyControl c = req.control == null ? new PB_CustmPsModifyControl() : req.control;
            rsp.result = sea == null ? ErrorCodes.CUSTM_SEA_DELETED
                    : !store.isBought(PRODUCT) || !manages(sea, s.pid) ? ErrorCodes.CS_NO_PERMISSION
                    : on(c.name) ? nameError(in.name, sea.id) : 0;
            if (rsp.result == 0 && ((on(c.mng) && (in.managers == null || in.managers.isEmpty() || !known(in.managers)))
                    || (on(c.member) && !known(in.pids)))) {
                rsp.result = ErrorCodes.CS_PARAM_ERROR;
            }
            if (rsp.result != 0) {
                return rsp;
            }
            if (on(c.name)) {
                sea.name = in.name.trim();
            }
            if (on(c.member)) {
                sea.pids = in.pids == null ? new ArrayList<Long>() : in.pids;
                sea.gids = in.gids == null ? new ArrayList<Long>() : in.gids;
            }
            if (on(c.mng)) {
                sea.managers = in.managers;
            }
            if (on(c.type)) {
                sea.type = in.type == null ? 0 : in.type;
            }
            if (on(c.max_aquire)) {
                sea.max_aquire = in.max_aquire == null ? 0 : in.max_aquire;
            }
            if (on(c.limit_time)) {
                sea.limit_time = in.limit_time == null ? 0L : in.limit_time;
            }
            if (on(c.autorecyclings)) {
                sea.autorecyclings = in.autorecyclings == null ? new ArrayList<PB_CustmTimerRule>() : in.autorecyclings;
            }
            if (on(c.reminder)) {
                sea.reminders = in.reminders == null ? new ArrayList<PB_CustmTimerRule>() : in.reminders;
            }
            sea.version = sea.version + 1;
            MoaServer.log("sea " + sea.id + " \"" + sea.name + "\" changed by pid " + s.pid);
            rsp.ps = seaFor(sea, s.pid);
        }
        return rsp;
    }

    private static boolean on(Boolean flag) {
        return flag != null && flag;
    }

    /** The customers pooled in the sea. Under the store's lock. */
    private List<PB_Customer> pooledIn(long seaId) {
        List<PB_Customer> list = new ArrayList<PB_Customer>();
        for (PB_Customer c : store.customers.values()) {
            if (Long.valueOf(seaId).equals(c.psid) && c.status != null && c.status == 0) {
                list.add(0, c);
            }
        }
        return list;
    }

    /** Once the sea is bought, each sea its manager asks is deleted while no customer is pooled in it; each sea's result is answered. */
    private PB_CustmDeletePublicSeaRsp delete(Session s, PB_CustmDeletePublicSeaReq req) {
        PB_CustmDeletePublicSeaRsp rsp = new PB_CustmDeletePublicSeaRsp();
        rsp.results = new ArrayList<PB_CustmDeletePublicSeaRsp.PB_Result>();
        synchronized (store) {
            for (Long id : req.psids == null ? new ArrayList<Long>() : req.psids) {
                PB_CustmPublicSea sea = id == null ? null : seas.get(id);
                PB_CustmDeletePublicSeaRsp.PB_Result r = new PB_CustmDeletePublicSeaRsp.PB_Result();
                r.psid = id;
                r.result = sea == null ? ErrorCodes.CUSTM_SEA_DELETED
                        : !store.isBought(PRODUCT) || !manages(sea, s.pid) ? ErrorCodes.CS_NO_PERMISSION
                        : !pooledIn(id).isEmpty() ? ErrorCodes.CS_NOT_EMPTY : 0;
                if (r.result == 0) {
                    seas.remove(id);
                    MoaServer.log("sea " + id + " \"" + sea.name + "\" deleted by pid " + s.pid);
                }
                rsp.results.add(r);
            }
        }
        rsp.result = rsp.results.size() == 1 ? rsp.results.get(0).result : 0;
        return rsp;
    }

    /** How many customers are pooled in the sea, for its managers. */
    private PB_CustmPublicSeaCountRsp count(Session s, PB_CustmPublicSeaCountReq req) {
        PB_CustmPublicSeaCountRsp rsp = new PB_CustmPublicSeaCountRsp();
        synchronized (store) {
            PB_CustmPublicSea sea = req.psid == null ? null : seas.get(req.psid);
            rsp.result = sea == null ? ErrorCodes.CUSTM_SEA_DELETED : manages(sea, s.pid) ? 0 : ErrorCodes.CS_NO_PERMISSION;
            rsp.count = rsp.result == 0 ? pooledIn(sea.id).size() : null;
        }
        return rsp;
    }

    // ---------------------------------------------------------------- search (86/4), people (86/9), help (86/6)

    /** The customers pooled in the asked sea (none asked: in every sea the person is a member of) whose name holds the key, newest first, from from, at most size. */
    private PB_CustmModuleSearchRsp search(Session s, PB_CustmModuleSearchReq req) throws IOException {
        PB_CustmModuleSearchRsp rsp = new PB_CustmModuleSearchRsp();
        String key = req.key == null ? "" : req.key.trim();
        List<PB_Customer> found = new ArrayList<PB_Customer>();
        synchronized (store) {
            PB_CustmPublicSea asked = req.psid != null && req.psid > 0 ? seas.get(req.psid) : null;
            if (req.psid != null && req.psid > 0 && (asked == null || !member(asked, s.pid))) {
                rsp.result = asked == null ? ErrorCodes.CUSTM_SEA_DELETED : ErrorCodes.CS_NO_PERMISSION;
                return rsp;
            }
            for (PB_CustmPublicSea sea : seas.values()) {
                if (asked == null ? member(sea, s.pid) : sea == asked) {
                    for (PB_Customer c : pooledIn(sea.id)) {
                        if (c.name != null && c.name.contains(key) && (req.exclude_custmids == null || !req.exclude_custmids.contains(c.custmid))) {
                            found.add(copy(c));
                        }
                    }
                }
            }
        }
        int from = req.from == null || req.from < 0 ? 0 : req.from;
        int size = req.size == null || req.size <= 0 ? found.size() : req.size;
        rsp.custms = new ArrayList<PB_Customer>(found.subList(Math.min(from, found.size()), Math.min(found.size(), from + size)));
        rsp.total = found.size();
        rsp.ended = from + size >= found.size() ? 1 : 0;
        rsp.result = 0;
        return rsp;
    }

    /**
     * The managers (type 1 or 3) and members (type 2 or 3: the persons named, those of the groups
     * named, everyone when none is named) of the asked sea, or of the sea the customer is pooled in.
     */
    private PB_CustmPublicSeaGetPeopleRsp people(Session s, PB_CustmPublicSeaGetPeopleReq req) {
        PB_CustmPublicSeaGetPeopleRsp rsp = new PB_CustmPublicSeaGetPeopleRsp();
        int type = req.type == null ? 3 : req.type;
        synchronized (store) {
            PB_Customer c = req.cid == null ? null : store.customers.get(req.cid);
            Long psid = req.psid != null && req.psid > 0 ? req.psid : c == null ? null : c.psid;
            PB_CustmPublicSea sea = psid == null ? null : seas.get(psid);
            if (sea == null) {
                rsp.result = req.cid != null && c == null ? ErrorCodes.CS_CUSTOMER_DELETED : psid == null || psid == 0 ? ErrorCodes.CS_NOT_IN_PS
                        : ErrorCodes.CUSTM_SEA_DELETED;
                return rsp;
            }
            if (!member(sea, s.pid)) {
                rsp.result = ErrorCodes.CS_NO_PERMISSION;
                return rsp;
            }
            if (type == 1 || type == 3) {
                rsp.mnger = new ArrayList<Long>(sea.managers);
            }
            if (type == 2 || type == 3) {
                rsp.member = new PB_CustmPublicSeaGetPeopleRsp.PB_Member();
                rsp.member.pids = new ArrayList<Long>();
                rsp.member.gids = new ArrayList<Long>(sea.gids == null ? new ArrayList<Long>() : sea.gids);
                for (Store.Person p : store.persons.values()) {
                    if (!p.desk && member(sea, p.pid)) {
                        rsp.member.pids.add(p.pid);
                    }
                }
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** The help: how claiming works in each sea the person is a member of, from the seas as kept. */
    private PB_CustmPsHelpRsp help(Session s) {
        StringBuilder msg = new StringBuilder("公海中的客户无人跟进，成员可以领取，领取后成为其跟进人；管理员可以分配给成员或转移到其他公海。");
        synchronized (store) {
            for (PB_CustmPublicSea sea : seas.values()) {
                if (member(sea, s.pid)) {
                    msg.append("\n").append(sea.name).append("：共").append(pooledIn(sea.id).size()).append("个客户");
                    if (sea.max_aquire != null && sea.max_aquire > 0) {
                        msg.append("，每人每天最多领取").append(sea.max_aquire).append("个");
                    }
                    msg.append("。");
                }
            }
        }
        PB_CustmPsHelpRsp rsp = new PB_CustmPsHelpRsp();
        rsp.result = 0;
        rsp.msg = msg.toString();
        return rsp;
    }
}
