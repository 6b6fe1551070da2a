// Stand-in for the company server (not part of the app): its sales opportunity service, server
// type 64. The company's sales stages (the server's default stages), creating an opportunity for
// a customer (with the server's check for a similar one: same name, same customer), the list of
// the opportunities a person follows, and changing one (its stage, or every field). Opportunities
// are kept in the Store's records (collection "salesopp"): the PB_SalesChance as the server
// completed it. It also counts a customer's opportunities the asker sees (64/3).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_CustmFollowerRecord;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.PB_SalesChance;
import com.garsadex.pocket.protobuf.PB_SalesChanceFollower;
import com.garsadex.pocket.protobuf.PB_SalesChanceStep;
import com.garsadex.pocket.protobuf.PB_SalesChanceStepDoc;
import com.garsadex.pocket.protobuf.PB_ScCreateReq;
import com.garsadex.pocket.protobuf.PB_ScCreateRsp;
import com.garsadex.pocket.protobuf.PB_ScCtrol;
import com.garsadex.pocket.protobuf.PB_ScGetCountByCustmidReq;
import com.garsadex.pocket.protobuf.PB_ScGetCountByCustmidRsp;
import com.garsadex.pocket.protobuf.PB_ScGetListReq;
import com.garsadex.pocket.protobuf.PB_ScGetListRsp;
import com.garsadex.pocket.protobuf.PB_ScModifyReq;
import com.garsadex.pocket.protobuf.PB_ScModifyRsp;
import com.garsadex.pocket.protobuf.PB_ScSyncStepTypeReq;
import com.garsadex.pocket.protobuf.PB_ScSyncStepTypeRsp;
import com.garsadex.pocket.salesopp.net.SalesOppApi;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The sales opportunity handlers, and a reader of the stored opportunities. */
public final class SalesOppHandlers {

    static final String OPPS = "salesopp";
    /** The stages' version: the default stages never change here. */
    private static final long STAGES_VERSION = 1;
    /** The default stages (SalesStage's types 1-6): name and chance of success in percent. */
    private static final String[] STAGE_NAMES = {"初步洽谈", "需求确定", "方案报价", "商务谈判", "赢单", "输单"};
    private static final double[] STAGE_PERCENTS = {10, 30, 50, 80, 100, 0};

    private final Store store;
    private final Wire wire = new Wire();

    private SalesOppHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final SalesOppHandlers h = new SalesOppHandlers(server.store);
        server.on(ProtocolCodes.SC_SYNC_STEP_TYPE, (s, body) -> h.stages(h.wire.parseFrom(body, PB_ScSyncStepTypeReq.class)));
        server.on(SalesOppApi.SC_CREATE, (s, body) -> h.create(s, h.wire.parseFrom(body, PB_ScCreateReq.class)));
        server.on(SalesOppApi.SC_GET_LIST, (s, body) -> h.list(s, h.wire.parseFrom(body, PB_ScGetListReq.class)));
        server.on(ProtocolCodes.oS, (s, body) -> h.modify(s, h.wire.parseFrom(body, PB_ScModifyReq.class)));
        server.on(ProtocolCodes.oq, (s, body) -> h.modify(s, h.wire.parseFrom(body, PB_ScModifyReq.class)));
        server.on(ProtocolCodes.SC_GET_COUNT_BY_CUSTMID, (s, body) -> h.countByCustomer(s, h.wire.parseFrom(body, PB_ScGetCountByCustmidReq.class)));
    }

    /** The stored opportunities, oldest first (for tests and tools). */
    public static List<PB_SalesChance> opportunities(Store store) throws IOException {
        SalesOppHandlers h = new SalesOppHandlers(store);
        synchronized (store) {
            return h.all();
        }
    }

    // ---------------------------------------------------------------- stages (64/4)

    private static List<PB_SalesChanceStep> stageList() {
        List<PB_SalesChanceStep> steps = new ArrayList<PB_SalesChanceStep>();
        for (int i = 0; i < STAGE_NAMES.length; i++) {
            PB_SalesChanceStep step = new PB_SalesChanceStep();
            step.scstep = i + 1;
            step.name = STAGE_NAMES[i];
            step.percentage = STAGE_PERCENTS[i];
            step.deleted = 0;
            steps.add(step);
        }
        return steps;
    }

    private static PB_SalesChanceStep stage(Integer type) {
        for (PB_SalesChanceStep step : stageList()) {
            if (step.scstep.equals(type)) {
                return step;
            }
        }
        return null;
    }

    /** The whole stage document, whatever version the client has (it replaces its stages with it). */
    private PB_ScSyncStepTypeRsp stages(PB_ScSyncStepTypeReq req) {
        PB_ScSyncStepTypeRsp rsp = new PB_ScSyncStepTypeRsp();
        PB_SalesChanceStepDoc doc = new PB_SalesChanceStepDoc();
        doc.steps = stageList();
        doc.version = STAGES_VERSION;
        rsp.result = 0;
        rsp.step_doc = doc;
        return rsp;
    }

    // ---------------------------------------------------------------- create (64/7)

    /**
     * A name, a stage of the company's and a stored customer the person sees are needed;
     * followers must be persons of the company and the creator always follows. Unless forced, an
     * opportunity of the same name for the same customer is answered as similar (conflict_scs)
     * and nothing is stored.
     */
    private PB_ScCreateRsp create(Session s, PB_ScCreateReq req) throws IOException {
        PB_ScCreateRsp rsp = new PB_ScCreateRsp();
        PB_SalesChance in = req.sales_chance;
        if (in == null || in.scname == null || in.scname.trim().isEmpty() || stage(in.scstep) == null
                || in.custmid == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        synchronized (store) {
            PB_Customer customer = store.customers.get(in.custmid);
            if (customer == null || !seesCustomer(s.pid, customer)) {
                rsp.result = customer == null ? ErrorCodes.CUSTM_IS_DEL : ErrorCodes.SALES_OPP_NO_PERMISSION;
                return rsp;
            }
            boolean force = req.force_create != null && req.force_create == 1;
            if (!force) {
                List<PB_SalesChance> similar = new ArrayList<PB_SalesChance>();
                for (PB_SalesChance c : all()) {
                    if (c.custmid.equals(in.custmid) && c.scname.trim().equalsIgnoreCase(in.scname.trim())) {
                        similar.add(c);
                    }
                }
                if (!similar.isEmpty()) {
                    rsp.result = 0;
                    rsp.conflict_scs = similar;
                    return rsp;
                }
            }
            long now = System.currentTimeMillis();
            PB_SalesChance c = wire.parseFrom(in.toByteArray(), PB_SalesChance.class);
            c.scid = store.newId();
            c.version = 1L;
            c.scname = in.scname.trim();
            c.step_info = stage(in.scstep);
            c.create_pid = c.modify_pid = s.pid;
            c.create_time = c.modify_time = now;
            c.status = 0;
            c.followers = followers(in.followers, s.pid, now);
            if (c.followers == null) {
                rsp.result = ErrorCodes.USER_NOT_EXIST;
                return rsp;
            }
            save(c);
            MoaServer.log("sales opportunity " + c.scid + " \"" + c.scname + "\" for customer " + c.custmid
                    + " created by pid " + s.pid);
            rsp.result = 0;
            rsp.scid = c.scid;
            rsp.create_time = now;
            rsp.version = c.version;
            return rsp;
        }
    }

    private boolean seesCustomer(long pid, PB_Customer c) {
        Store.Person p = store.persons.get(pid);
        if (p != null && p.admin) {
            return true;
        }
        if (c.followers != null) {
            for (PB_CustmFollowerRecord f : c.followers) {
                if (f.pid != null && f.pid == pid) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The given followers (persons of the company, once each) with the creator; null if one is unknown. */
    private List<PB_SalesChanceFollower> followers(List<PB_SalesChanceFollower> given, long creator, long now) {
        Set<Long> pids = new HashSet<Long>();
        pids.add(creator);
        if (given != null) {
            for (PB_SalesChanceFollower f : given) {
                if (f.pid == null || !store.persons.containsKey(f.pid)) {
                    return null;
                }
                pids.add(f.pid);
            }
        }
        List<PB_SalesChanceFollower> list = new ArrayList<PB_SalesChanceFollower>();
        for (Long pid : pids) {
            PB_SalesChanceFollower f = new PB_SalesChanceFollower();
            f.pid = pid;
            f.start_time = now;
            list.add(f);
        }
        return list;
    }

    private static boolean follows(PB_SalesChance c, long pid) {
        if (c.followers != null) {
            for (PB_SalesChanceFollower f : c.followers) {
                if (f.pid != null && f.pid == pid) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- list (64/8)

    /**
     * The opportunities followed by the condition's persons (the asking person when none), of
     * the condition's stages (all when none), newest first, after start_scid when that is one of
     * them, at most count. Those the client has at the same version are not sent again; ids the
     * client has that are no longer in the list come back in dels.
     */
    private PB_ScGetListRsp list(Session s, PB_ScGetListReq req) throws IOException {
        PB_ScGetListRsp rsp = new PB_ScGetListRsp();
        List<Long> pids = new ArrayList<Long>();
        List<Integer> steps = new ArrayList<Integer>();
        if (req.cond != null) {
            if (req.cond.pids != null) {
                pids.addAll(req.cond.pids);
            }
            if (req.cond.scsteps != null) {
                steps.addAll(req.cond.scsteps);
            }
        }
        Store.Person asking = store.persons.get(s.pid);
        if (pids.isEmpty() || asking == null || !asking.admin) { // only an administrator sees others'
            pids.clear();
            pids.add(s.pid);
        }
        Map<Long, Integer> known = new HashMap<Long, Integer>();
        if (req.sales_chances != null) {
            for (PB_ScGetListReq.PB_ScIdver iv : req.sales_chances) {
                if (iv.scid != null) {
                    known.put(iv.scid, iv.version == null ? -1 : iv.version);
                }
            }
        }
        List<PB_SalesChance> matching = new ArrayList<PB_SalesChance>();
        synchronized (store) {
            for (PB_SalesChance c : all()) {
                boolean followed = false;
                for (Long pid : pids) {
                    followed |= pid != null && follows(c, pid);
                }
                if (followed && (steps.isEmpty() || steps.contains(c.scstep))) {
                    matching.add(0, c);
                }
            }
        }
        int from = 0;
        if (req.start_scid != null) {
            for (int i = 0; i < matching.size(); i++) {
                if (matching.get(i).scid.equals(req.start_scid)) {
                    from = i + 1;
                }
            }
        }
        int count = req.count == null || req.count <= 0 ? matching.size() : req.count;
        List<PB_SalesChance> updates = new ArrayList<PB_SalesChance>();
        Set<Long> listed = new HashSet<Long>();
        for (PB_SalesChance c : matching) {
            listed.add(c.scid);
        }
        for (int i = from; i < matching.size() && i < from + count; i++) {
            PB_SalesChance c = matching.get(i);
            Integer v = known.get(c.scid);
            if (v == null || v.longValue() != c.version) {
                updates.add(c);
            }
        }
        List<Long> gone = new ArrayList<Long>();
        for (Long id : known.keySet()) {
            if (!listed.contains(id)) {
                gone.add(id);
            }
        }
        rsp.result = 0;
        rsp.total = matching.size();
        rsp.updates = updates;
        rsp.dels = gone;
        return rsp;
    }

    // ---------------------------------------------------------------- modify (64/5 stage, 64/6 all)

    /**
     * Changes the fields scctrol marks on a stored opportunity; only a follower may. A new stage
     * must be one of the company's. The version goes up by one; the answer carries the result.
     */
    private PB_ScModifyRsp modify(Session s, PB_ScModifyReq req) throws IOException {
        PB_ScModifyRsp rsp = new PB_ScModifyRsp();
        PB_SalesChance in = req.sales_chance;
        PB_ScCtrol ctrl = req.scctrol == null ? new PB_ScCtrol() : req.scctrol;
        if (in == null || in.scid == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        synchronized (store) {
            JsonObject record = store.record(OPPS, in.scid);
            if (record == null) {
                rsp.result = ErrorCodes.SALES_OPP_NOT_EXIST;
                return rsp;
            }
            PB_SalesChance c = decode(record);
            if (!follows(c, s.pid)) {
                rsp.result = ErrorCodes.SALES_OPP_NO_PERMISSION;
                return rsp;
            }
            long now = System.currentTimeMillis();
            if (is(ctrl.scstep)) {
                if (stage(in.scstep) == null) {
                    rsp.result = ErrorCodes.INVALID_PARAM;
                    return rsp;
                }
                c.scstep = in.scstep;
                c.step_info = stage(in.scstep);
            }
            if (is(ctrl.scname)) {
                if (in.scname == null || in.scname.trim().isEmpty()) {
                    rsp.result = ErrorCodes.INVALID_PARAM;
                    return rsp;
                }
                c.scname = in.scname.trim();
            }
            if (is(ctrl.scdeadline)) {
                c.scdeadline = in.scdeadline;
            }
            if (is(ctrl.scprice)) {
                c.scprice = in.scprice;
            }
            if (is(ctrl.scnote)) {
                c.scnote = in.scnote;
            }
            if (is(ctrl.custmid) && in.custmid != null && store.customers.containsKey(in.custmid)) {
                c.custmid = in.custmid;
            }
            if (is(ctrl.followers)) {
                List<PB_SalesChanceFollower> followers = followers(in.followers, s.pid, now);
                if (followers == null) {
                    rsp.result = ErrorCodes.USER_NOT_EXIST;
                    return rsp;
                }
                c.followers = followers;
            }
            c.version = c.version + 1;
            c.modify_pid = s.pid;
            c.modify_time = now;
            save(c);
            MoaServer.log("sales opportunity " + c.scid + " changed by pid " + s.pid + " (stage " + c.scstep + ")");
            rsp.result = 0;
            rsp.sales_chance = c;
            return rsp;
        }
    }

    // ---------------------------------------------------------------- count by customer (64/3)

    /** The customer's opportunities the person follows (all of them for an administrator). */
    private PB_ScGetCountByCustmidRsp countByCustomer(Session s, PB_ScGetCountByCustmidReq req) throws IOException {
        PB_ScGetCountByCustmidRsp rsp = new PB_ScGetCountByCustmidRsp();
        synchronized (store) {
            PB_Customer customer = req.custmid == null ? null : store.customers.get(req.custmid);
            if (customer == null) {
                rsp.result = ErrorCodes.CUSTM_IS_DEL;
                return rsp;
            }
            Store.Person p = store.persons.get(s.pid);
            long n = 0;
            for (PB_SalesChance c : all()) {
                if (req.custmid.equals(c.custmid) && ((p != null && p.admin) || follows(c, s.pid))) {
                    n++;
                }
            }
            rsp.result = 0;
            rsp.count = n;
        }
        return rsp;
    }

    private static boolean is(Boolean flag) {
        return flag != null && flag;
    }

    // ---------------------------------------------------------------- records

    private void save(PB_SalesChance c) {
        JsonObject record = new JsonObject();
        record.addProperty("id", c.scid);
        record.addProperty("custmid", c.custmid);
        record.addProperty("pb", Base64.getEncoder().encodeToString(c.toByteArray()));
        store.saveRecord(OPPS, record, c.create_pid);
    }

    private PB_SalesChance decode(JsonObject record) throws IOException {
        return wire.parseFrom(Base64.getDecoder().decode(record.get("pb").getAsString()), PB_SalesChance.class);
    }

    private List<PB_SalesChance> all() throws IOException {
        List<PB_SalesChance> list = new ArrayList<PB_SalesChance>();
        for (JsonElement e : store.listRecords(OPPS, null, null)) {
            list.add(decode(e.getAsJsonObject()));
        }
        return list;
    }
}
