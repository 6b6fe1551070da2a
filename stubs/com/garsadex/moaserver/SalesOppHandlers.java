// Stand-in for the company server (not part of the app): its sales opportunity service, server
// type 64. The company's sales stages (the server's default stages until an administrator sets
// them; stages taken off stay as deleted, and everyone is pushed 64/2), creating an opportunity for
// a customer (with the server's check for a similar one: same name, same customer), the list of
// the opportunities a person follows, searching them by a word of their names, and changing one
// (its stage, or every field). Deleting one is the web console's (delete); the administrators list
// the deleted ones and restore them to chosen followers. Opportunities are kept in the Store's
// records (collection "salesopp"): the PB_SalesChance as the server completed it (status 1:
// deleted); the stages in "salesoppsettings"; each person's yearly targets, which he or an
// administrator sets, in "salestarget". It also counts a customer's opportunities the asker sees (64/3),
// answers one opportunity to who sees it (64/15) and its history (64/1, COM_GET_OPT_LOG_LIST): each
// creation and each change of name or stage kept in "salesopplog" as the PB_ComOptLogRecord.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_ComGetOptLogListReq;
import com.garsadex.pocket.protobuf.PB_ComGetOptLogListRsp;
import com.garsadex.pocket.protobuf.PB_ComOptLogInfo;
import com.garsadex.pocket.protobuf.PB_ComOptLogRecord;
import com.garsadex.pocket.protobuf.PB_ComOptPerson;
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
import com.garsadex.pocket.protobuf.PB_ScGetDeleteListReq;
import com.garsadex.pocket.protobuf.PB_ScGetDeleteListRsp;
import com.garsadex.pocket.protobuf.PB_ScGetServiceTargetDetailReq;
import com.garsadex.pocket.protobuf.PB_ScGetServiceTargetDetailRsp;
import com.garsadex.pocket.protobuf.PB_ScGetListReq;
import com.garsadex.pocket.protobuf.PB_ScGetReq;
import com.garsadex.pocket.protobuf.PB_ScGetRsp;
import com.garsadex.pocket.protobuf.PB_ScGetListRsp;
import com.garsadex.pocket.protobuf.PB_ScModifyReq;
import com.garsadex.pocket.protobuf.PB_ScModifyRsp;
import com.garsadex.pocket.protobuf.PB_ScMonthServiceTarget;
import com.garsadex.pocket.protobuf.PB_ScRestoreReq;
import com.garsadex.pocket.protobuf.PB_ScRestoreRsp;
import com.garsadex.pocket.protobuf.PB_ScSearchReq;
import com.garsadex.pocket.protobuf.PB_ScSearchRsp;
import com.garsadex.pocket.protobuf.PB_ScServiceTarget;
import com.garsadex.pocket.protobuf.PB_ScSetServiceTargetReq;
import com.garsadex.pocket.protobuf.PB_ScSetServiceTargetRsp;
import com.garsadex.pocket.protobuf.PB_ScSetStepReq;
import com.garsadex.pocket.protobuf.PB_ScSetStepRsp;
import com.garsadex.pocket.protobuf.PB_ScStepPush;
import com.garsadex.pocket.protobuf.PB_ScSyncStepTypeReq;
import com.garsadex.pocket.protobuf.PB_ScSyncStepTypeRsp;
import com.garsadex.pocket.salesopp.net.SalesOppApi;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The sales opportunity handlers, and a reader of the stored opportunities. */
public final class SalesOppHandlers {

    static final String OPPS = "salesopp";
    private static final String LOGS = "salesopplog";
    private static final String SETTINGS = "salesoppsettings";
    private static final String TARGETS = "salestarget";
    private static final long STAGES = 1;
    /** A stage the client adds has no type yet. */
    private static final int NEW_STAGE = -1;
    /** The default stages (SalesStage's types 1-6): name and chance of success in percent. */
    private static final String[] STAGE_NAMES = {"初步洽谈", "需求确定", "方案报价", "商务谈判", "赢单", "输单"};
    private static final double[] STAGE_PERCENTS = {10, 30, 50, 80, 100, 0};

    private final Store store;
    private final MoaServer server;
    private final Wire wire = new Wire();

    private SalesOppHandlers(Store store, MoaServer server) {
        this.store = store;
        this.server = server;
    }

    static void register(MoaServer server) {
        final SalesOppHandlers h = new SalesOppHandlers(server.store, server);
        server.on(ProtocolCodes.SC_SYNC_STEP_TYPE, (s, body) -> h.stages(h.wire.parseFrom(body, PB_ScSyncStepTypeReq.class)));
        server.on(ProtocolCodes.SC_SET_STEP, (s, body) -> h.setStages(s, h.wire.parseFrom(body, PB_ScSetStepReq.class)));
        server.on(ProtocolCodes.SC_SEARCH, (s, body) -> h.search(s, h.wire.parseFrom(body, PB_ScSearchReq.class)));
        server.on(ProtocolCodes.SC_GET_DELETE_LIST, (s, body) -> h.deleted(s, h.wire.parseFrom(body, PB_ScGetDeleteListReq.class)));
        server.on(ProtocolCodes.SC_RESTORE, (s, body) -> h.restore(s, h.wire.parseFrom(body, PB_ScRestoreReq.class)));
        server.on(ProtocolCodes.SC_GET_SERVICE_TARGET_DETAIL, (s, body) -> h.target(s, h.wire.parseFrom(body, PB_ScGetServiceTargetDetailReq.class)));
        server.on(ProtocolCodes.SC_SET_SERVICE_TARGET, (s, body) -> h.setTarget(s, h.wire.parseFrom(body, PB_ScSetServiceTargetReq.class)));
        server.on(SalesOppApi.SC_CREATE, (s, body) -> h.create(s, h.wire.parseFrom(body, PB_ScCreateReq.class)));
        server.on(SalesOppApi.SC_GET_LIST, (s, body) -> h.list(s, h.wire.parseFrom(body, PB_ScGetListReq.class)));
        server.on(ProtocolCodes.oS, (s, body) -> h.modify(s, h.wire.parseFrom(body, PB_ScModifyReq.class)));
        server.on(ProtocolCodes.oq, (s, body) -> h.modify(s, h.wire.parseFrom(body, PB_ScModifyReq.class)));
        server.on(ProtocolCodes.SC_GET_COUNT_BY_CUSTMID, (s, body) -> h.countByCustomer(s, h.wire.parseFrom(body, PB_ScGetCountByCustmidReq.class)));
        server.on(ProtocolCodes.SC_GET, (s, body) -> h.get(s, h.wire.parseFrom(body, PB_ScGetReq.class)));
        server.on(ProtocolCodes.COM_GET_OPT_LOG_LIST, (s, body) -> h.logs(h.wire.parseFrom(body, PB_ComGetOptLogListReq.class)));
    }

    /** The stored opportunities, oldest first (for tests and tools). */
    public static List<PB_SalesChance> opportunities(Store store) throws IOException {
        SalesOppHandlers h = new SalesOppHandlers(store, null);
        synchronized (store) {
            return h.all();
        }
    }

    /**
     * The web console's deleting of an opportunity by the person pid, for the reason: it leaves
     * the lists and waits among the deleted ones. False when there is no such opportunity.
     */
    public static boolean delete(Store store, long scid, long pid, String reason) throws IOException {
        SalesOppHandlers h = new SalesOppHandlers(store, null);
        synchronized (store) {
            JsonObject record = store.record(OPPS, scid);
            if (record == null) {
                return false;
            }
            PB_SalesChance c = h.decode(record);
            c.status = 1;
            c.del_reason = reason;
            c.del_time = c.modify_time = System.currentTimeMillis();
            c.modify_pid = pid;
            c.version = c.version + 1;
            h.save(c);
            MoaServer.log("sales opportunity " + scid + " deleted by pid " + pid);
            return true;
        }
    }

    // ---------------------------------------------------------------- stages (64/4, 64/10)

    /** The stages an administrator set last, else the default ones (version 1). */
    private PB_SalesChanceStepDoc stageDoc() throws IOException {
        JsonObject record = store.record(SETTINGS, STAGES);
        if (record != null) {
            return wire.parseFrom(Base64.getDecoder().decode(record.get("pb").getAsString()), PB_SalesChanceStepDoc.class);
        }
        PB_SalesChanceStepDoc doc = new PB_SalesChanceStepDoc();
        doc.steps = new ArrayList<PB_SalesChanceStep>();
        for (int i = 0; i < STAGE_NAMES.length; i++) {
            PB_SalesChanceStep step = new PB_SalesChanceStep();
            step.scstep = i + 1;
            step.name = STAGE_NAMES[i];
            step.percentage = STAGE_PERCENTS[i];
            step.deleted = 0;
            doc.steps.add(step);
        }
        doc.version = 1L;
        return doc;
    }

    /** A stage of the company's that is not deleted, or null. */
    private PB_SalesChanceStep stage(Integer type) throws IOException {
        for (PB_SalesChanceStep step : stageDoc().steps) {
            if (step.scstep.equals(type) && (step.deleted == null || step.deleted == 0)) {
                return step;
            }
        }
        return null;
    }

    /** The whole stage document, whatever version the client has (it replaces its stages with it). */
    private PB_ScSyncStepTypeRsp stages(PB_ScSyncStepTypeReq req) throws IOException {
        PB_ScSyncStepTypeRsp rsp = new PB_ScSyncStepTypeRsp();
        synchronized (store) {
            rsp.result = 0;
            rsp.step_doc = stageDoc();
        }
        return rsp;
    }

    /**
     * An administrator sets the stages (each named; a new one, of type -1, gets the next type);
     * stages left out stay as deleted. The version goes up by one and everyone is pushed the stages.
     */
    private PB_ScSetStepRsp setStages(Session s, PB_ScSetStepReq req) throws IOException {
        PB_ScSetStepRsp rsp = new PB_ScSetStepRsp();
        Store.Person me = store.persons.get(s.pid);
        if (me == null || !me.admin) {
            rsp.result = ErrorCodes.SALES_OPP_NO_PERMISSION;
            return rsp;
        }
        List<PB_SalesChanceStep> given = req.step_doc == null || req.step_doc.steps == null
                ? new ArrayList<PB_SalesChanceStep>() : req.step_doc.steps;
        synchronized (store) {
            PB_SalesChanceStepDoc old = stageDoc();
            int next = 1;
            for (PB_SalesChanceStep step : old.steps) {
                next = Math.max(next, step.scstep + 1);
            }
            PB_SalesChanceStepDoc doc = new PB_SalesChanceStepDoc();
            doc.steps = new ArrayList<PB_SalesChanceStep>();
            Set<Integer> kept = new HashSet<Integer>();
            for (PB_SalesChanceStep in : given) {
                if (in.scstep == null || in.name == null || in.name.trim().isEmpty() || in.percentage == null) {
                    rsp.result = ErrorCodes.INVALID_PARAM;
                    return rsp;
                }
                PB_SalesChanceStep step = new PB_SalesChanceStep();
                step.scstep = in.scstep == NEW_STAGE ? next++ : in.scstep;
                step.name = in.name.trim();
                step.percentage = in.percentage;
                step.deleted = 0;
                kept.add(step.scstep);
                doc.steps.add(step);
            }
            for (PB_SalesChanceStep step : old.steps) {
                if (!kept.contains(step.scstep)) {
                    step.deleted = 1;
                    doc.steps.add(step);
                }
            }
            doc.version = old.version + 1;
            JsonObject record = new JsonObject();
            record.addProperty("id", STAGES);
            record.addProperty("pb", Base64.getEncoder().encodeToString(doc.toByteArray()));
            store.saveRecord(SETTINGS, record, s.pid);
            MoaServer.log("sales stages set by pid " + s.pid + " (version " + doc.version + ")");
            PB_ScStepPush push = new PB_ScStepPush();
            push.step_doc = doc;
            server.push(0, ProtocolCodes.SALES_STEP_PUSH, push);
            rsp.result = 0;
            rsp.step_doc = doc;
        }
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
            log(c.scid, s.pid, now, 0, "scname", c.scname);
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

    /** Not deleted, and followed by the person (any for an administrator). */
    private boolean sees(PB_SalesChance c, long pid) {
        Store.Person p = store.persons.get(pid);
        return (c.status == null || c.status == 0) && ((p != null && p.admin) || follows(c, pid));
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
                if (followed && (c.status == null || c.status == 0) && (steps.isEmpty() || steps.contains(c.scstep))) {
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
            if (c.status != null && c.status != 0) {
                rsp.result = ErrorCodes.SALES_OPP_NOT_EXIST;
                return rsp;
            }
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
            if (is(ctrl.scstep)) {
                log(c.scid, s.pid, now, 1, "step_info", c.step_info.name);
            }
            if (is(ctrl.scname)) {
                log(c.scid, s.pid, now, 1, "scname", c.scname);
            }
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
            long n = 0;
            for (PB_SalesChance c : all()) {
                if (req.custmid.equals(c.custmid) && sees(c, s.pid)) {
                    n++;
                }
            }
            rsp.result = 0;
            rsp.count = n;
        }
        return rsp;
    }

    // ---------------------------------------------------------------- search (64/9)

    /**
     * The opportunities the person sees whose names hold the keyword, newest first, created
     * before prev_time when given, at most count; end when no more are left.
     */
    private PB_ScSearchRsp search(Session s, PB_ScSearchReq req) throws IOException {
        PB_ScSearchRsp rsp = new PB_ScSearchRsp();
        String keyword = req.keyword == null ? "" : req.keyword.trim();
        List<PB_SalesChance> found = new ArrayList<PB_SalesChance>();
        synchronized (store) {
            for (PB_SalesChance c : all()) {
                if (sees(c, s.pid) && !keyword.isEmpty() && c.scname.contains(keyword)
                        && (req.prev_time == null || req.prev_time <= 0 || c.create_time < req.prev_time)) {
                    found.add(0, c);
                }
            }
        }
        int count = req.count == null || req.count <= 0 ? found.size() : Math.min(req.count, found.size());
        rsp.result = 0;
        rsp.scs = new ArrayList<PB_SalesChance>(found.subList(0, count));
        rsp.end = count == found.size();
        return rsp;
    }

    // ---------------------------------------------------------------- deleted ones (64/11, 64/12)

    /** For an administrator: the deleted opportunities, last deleted first, after start_scid, at most count. */
    private PB_ScGetDeleteListRsp deleted(Session s, PB_ScGetDeleteListReq req) throws IOException {
        PB_ScGetDeleteListRsp rsp = new PB_ScGetDeleteListRsp();
        Store.Person me = store.persons.get(s.pid);
        if (me == null || !me.admin) {
            rsp.result = ErrorCodes.SALES_OPP_NO_PERMISSION;
            return rsp;
        }
        List<PB_SalesChance> list = new ArrayList<PB_SalesChance>();
        synchronized (store) {
            for (PB_SalesChance c : all()) {
                if (c.status != null && c.status != 0) {
                    list.add(c);
                }
            }
        }
        Collections.sort(list, new Comparator<PB_SalesChance>() {
            public int compare(PB_SalesChance a, PB_SalesChance b) {
                return Long.compare(b.del_time, a.del_time);
            }
        });
        int from = 0;
        for (int i = 0; req.start_scid != null && i < list.size(); i++) {
            if (list.get(i).scid.equals(req.start_scid)) {
                from = i + 1;
            }
        }
        int to = req.count == null || req.count <= 0 ? list.size() : Math.min(list.size(), from + req.count);
        rsp.result = 0;
        rsp.total_count = list.size();
        rsp.sc_infos = new ArrayList<PB_SalesChance>(list.subList(from, to));
        rsp.next_scid = to < list.size() ? list.get(to - 1).scid : 0L;
        return rsp;
    }

    /**
     * An administrator restores deleted opportunities, each to its given followers (persons of
     * the company; none given: the followers it had); one that is not deleted or is left without
     * followers comes back in fails.
     */
    private PB_ScRestoreRsp restore(Session s, PB_ScRestoreReq req) throws IOException {
        PB_ScRestoreRsp rsp = new PB_ScRestoreRsp();
        Store.Person me = store.persons.get(s.pid);
        if (me == null || !me.admin) {
            rsp.result = ErrorCodes.SALES_OPP_NO_PERMISSION;
            return rsp;
        }
        rsp.fails = new ArrayList<PB_ScRestoreRsp.PB_ScRestoreResult>();
        synchronized (store) {
            for (PB_ScRestoreReq.PB_ScRestoreInfo info : req.restores == null
                    ? new ArrayList<PB_ScRestoreReq.PB_ScRestoreInfo>() : req.restores) {
                JsonObject record = info.scid == null ? null : store.record(OPPS, info.scid);
                PB_SalesChance c = record == null ? null : decode(record);
                long now = System.currentTimeMillis();
                List<PB_SalesChanceFollower> followers = c == null || c.followers == null || c.followers.isEmpty() ? null : c.followers;
                if (c != null && info.pids != null && !info.pids.isEmpty()) {
                    List<PB_SalesChanceFollower> given = new ArrayList<PB_SalesChanceFollower>();
                    for (Long pid : info.pids) {
                        PB_SalesChanceFollower f = new PB_SalesChanceFollower();
                        f.pid = pid;
                        given.add(f);
                    }
                    followers = followers(given, info.pids.get(0), now);
                }
                if (c == null || c.status == null || c.status == 0 || followers == null) {
                    PB_ScRestoreRsp.PB_ScRestoreResult fail = new PB_ScRestoreRsp.PB_ScRestoreResult();
                    fail.scid = info.scid;
                    fail.result = c == null || c.status == null || c.status == 0
                            ? ErrorCodes.SALES_OPP_NOT_EXIST : ErrorCodes.INVALID_PARAM;
                    rsp.fails.add(fail);
                    continue;
                }
                c.status = 0;
                c.del_reason = null;
                c.del_time = null;
                c.followers = followers;
                c.version = c.version + 1;
                c.modify_pid = s.pid;
                c.modify_time = now;
                save(c);
                MoaServer.log("sales opportunity " + c.scid + " restored by pid " + s.pid + " to " + info.pids);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- targets (64/13, 64/14)

    /** The person's (pid 0: the asker's) targets of the year; a person's own or, for an administrator, anyone's. */
    private PB_ScGetServiceTargetDetailRsp target(Session s, PB_ScGetServiceTargetDetailReq req) throws IOException {
        PB_ScGetServiceTargetDetailRsp rsp = new PB_ScGetServiceTargetDetailRsp();
        long pid = req.pid == null || req.pid == 0 ? s.pid : req.pid;
        Store.Person me = store.persons.get(s.pid);
        if (req.year == null || !store.persons.containsKey(pid)) {
            rsp.result = ErrorCodes.INVALID_PARAM;
        } else if (pid != s.pid && (me == null || !me.admin)) {
            rsp.result = ErrorCodes.SALES_OPP_NO_PERMISSION;
        } else {
            JsonObject record = store.record(TARGETS, targetId(pid, req.year));
            rsp.result = 0;
            rsp.target = record == null ? null
                    : wire.parseFrom(Base64.getDecoder().decode(record.get("pb").getAsString()), PB_ScServiceTarget.class);
            rsp.ex_targets = new ArrayList<PB_ScServiceTarget>();
        }
        return rsp;
    }

    /** Keeps a person's targets of a year as given (months of that year, no negative price); his own or an administrator's. */
    private PB_ScSetServiceTargetRsp setTarget(Session s, PB_ScSetServiceTargetReq req) {
        PB_ScSetServiceTargetRsp rsp = new PB_ScSetServiceTargetRsp();
        PB_ScServiceTarget t = req.target;
        Store.Person me = store.persons.get(s.pid);
        if (t == null || t.year == null || t.pid == null || !store.persons.containsKey(t.pid)) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        if (t.pid != s.pid && (me == null || !me.admin)) {
            rsp.result = ErrorCodes.SALES_OPP_NO_PERMISSION;
            return rsp;
        }
        for (PB_ScMonthServiceTarget m : t.mon_targets == null ? new ArrayList<PB_ScMonthServiceTarget>() : t.mon_targets) {
            if (m.month == null || m.price == null || m.price < 0) {
                rsp.result = ErrorCodes.INVALID_PARAM;
                return rsp;
            }
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", targetId(t.pid, t.year));
        record.addProperty("pb", Base64.getEncoder().encodeToString(t.toByteArray()));
        store.saveRecord(TARGETS, record, s.pid);
        MoaServer.log("sales targets of pid " + t.pid + " for " + t.year + " set by pid " + s.pid);
        rsp.result = 0;
        return rsp;
    }

    private static long targetId(long pid, int year) {
        return pid * 10000 + year;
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

    // ---------------------------------------------------------------- one opportunity (64/15), its history (64/1)

    /** The opportunity, for a person who sees it. */
    private PB_ScGetRsp get(Session s, PB_ScGetReq req) throws IOException {
        PB_ScGetRsp rsp = new PB_ScGetRsp();
        synchronized (store) {
            JsonObject record = req.scid == null ? null : store.record(OPPS, req.scid);
            PB_SalesChance c = record == null ? null : decode(record);
            rsp.result = c == null || c.status != null && c.status != 0 ? ErrorCodes.SALES_OPP_NOT_EXIST
                    : sees(c, s.pid) ? 0 : ErrorCodes.SALES_OPP_NO_PERMISSION;
            rsp.sales_chance = rsp.result == 0 ? c : null;
        }
        return rsp;
    }

    /** Keeps a change of the opportunity (type 0 added, 1 changed) for its history. */
    private void log(long scid, long pid, long time, int type, String field, String value) {
        PB_ComOptLogInfo info = new PB_ComOptLogInfo();
        info.type = type;
        info.member_name = field;
        info.dest_value = Collections.singletonList(value == null ? "" : value);
        PB_ComOptLogRecord r = new PB_ComOptLogRecord();
        r.srv_id = scid;
        r.opt_person = new PB_ComOptPerson();
        r.opt_person.pid = pid;
        r.opt_person.name = store.persons.get(pid).name;
        r.opt_time = time;
        r.opt_logs = Collections.singletonList(info);
        JsonObject record = new JsonObject();
        record.addProperty("srv_id", scid);
        r.id = store.saveRecord(LOGS, record, pid).get("id").getAsLong();
        record.addProperty("pb", Base64.getEncoder().encodeToString(r.toByteArray()));
    }

    /** The opportunity's changes, newest first, after skip, at most count. */
    private PB_ComGetOptLogListRsp logs(PB_ComGetOptLogListReq req) throws IOException {
        PB_ComGetOptLogListRsp rsp = new PB_ComGetOptLogListRsp();
        List<PB_ComOptLogRecord> all = new ArrayList<PB_ComOptLogRecord>();
        for (JsonElement e : store.listRecords(LOGS, "srv_id", String.valueOf(req.srv_id))) {
            all.add(0, wire.parseFrom(Base64.getDecoder().decode(e.getAsJsonObject().get("pb").getAsString()),
                    PB_ComOptLogRecord.class));
        }
        int from = Math.min(req.skip == null ? 0 : Math.max(0, req.skip), all.size());
        int count = req.count == null || req.count <= 0 ? all.size() : (int) Math.min(req.count, all.size() - from);
        rsp.result = 0;
        rsp.records = new ArrayList<PB_ComOptLogRecord>(all.subList(from, from + count));
        rsp.total = (long) all.size();
        return rsp;
    }

    private List<PB_SalesChance> all() throws IOException {
        List<PB_SalesChance> list = new ArrayList<PB_SalesChance>();
        for (JsonElement e : store.listRecords(OPPS, null, null)) {
            list.add(decode(e.getAsJsonObject()));
        }
        return list;
    }
}
