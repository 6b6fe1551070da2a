// Stand-in for the company server (not part of the app): its moments feed (server type 69, the
// codes the app's MomentProtobufNet and ProtocolCodes name). Publishing a moment to everyone or to
// chosen groups and persons, the feed (newest first, by author or label) and one moment, each moment
// with its comments and likes (the reply service's, ReplyHandlers), deleting (its author or an
// administrator), whether a moment came in after the person's last read of the feed's first page,
// the company's blacklist (set by an administrator: those on it may not publish and their moments
// are hidden from the others; each person added or taken off is pushed 69/1), the company's labels
// (set by an administrator, pushed 69/2 to everyone) and its fixed labels (the data file's momentFixedLabels). Kept
// in the Store's records: "moment" (the PB_WorkMoment as the server completed it), "momentread"
// (each person's last read moment), "momentsettings" (the blacklist and the labels).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_RpModule;
import com.garsadex.pocket.protobuf.PB_WorkMoment;
import com.garsadex.pocket.protobuf.PB_WorkMomentAddReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentAddRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentBlackPush;
import com.garsadex.pocket.protobuf.PB_WorkMomentBlackRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentCategoryPush;
import com.garsadex.pocket.protobuf.PB_WorkMomentCategory;
import com.garsadex.pocket.protobuf.PB_WorkMomentChangeBlackReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentChangeBlackRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentCheckBlackRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentCheckRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentDelReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentDelRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetCategoryRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetFixedCategoryRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentSetCategoryReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentSetCategoryRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentListReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentListRsp;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The moment handlers, and a reader of the stored moments. */
public final class MomentHandlers {

    static final String MOMENTS = "moment";
    /** The app's MomentProtobufNet codes (server type 69). */
    static final int WM_ADD = 0x45000004;
    static final int WM_LIST = 0x45000005;
    static final int WM_GET = 0x45000006;
    private static final String READ = "momentread";
    private static final String SETTINGS = "momentsettings";
    private static final long BLACKLIST = 1;
    private static final long LABELS = 2;
    /** The group id the app uses for "everyone". */
    private static final long EVERYONE = 1L;

    private final Store store;
    private final MoaServer server;
    private final Wire wire = new Wire();

    private MomentHandlers(Store store, MoaServer server) {
        this.store = store;
        this.server = server;
    }

    static void register(MoaServer server) {
        final MomentHandlers h = new MomentHandlers(server.store, server);
        server.on(WM_ADD, (s, body) -> h.add(s, h.wire.parseFrom(body, PB_WorkMomentAddReq.class)));
        server.on(WM_LIST, (s, body) -> h.list(s, h.wire.parseFrom(body, PB_WorkMomentListReq.class)));
        server.on(WM_GET, (s, body) -> h.get(s, h.wire.parseFrom(body, PB_WorkMomentGetReq.class)));
        server.on(ProtocolCodes.rf, (s, body) -> h.delete(s, h.wire.parseFrom(body, PB_WorkMomentDelReq.class)));
        server.on(ProtocolCodes.MOMENT_CHECK, (s, body) -> h.check(s));
        server.on(ProtocolCodes.MOMENT_CHECK_BLACK, (s, body) -> h.checkBlack(s));
        server.on(ProtocolCodes.MOMENT_GET_BLACK, (s, body) -> h.blacklist());
        server.on(ProtocolCodes.MOMENT_CHANGE_BLACK, (s, body) -> h.changeBlacklist(s, h.wire.parseFrom(body, PB_WorkMomentChangeBlackReq.class)));
        server.on(ProtocolCodes.MOMENT_GET_CATEGORY, (s, body) -> h.labels());
        server.on(ProtocolCodes.MOMENT_SET_CATEGORY, (s, body) -> h.setLabels(s, h.wire.parseFrom(body, PB_WorkMomentSetCategoryReq.class)));
        server.on(ProtocolCodes.MOMENT_GET_FIXED_CATEGORY, (s, body) -> h.fixedLabels());
    }

    /** The stored moments, oldest first (for tests and tools). */
    public static List<PB_WorkMoment> moments(Store store) throws IOException {
        return new MomentHandlers(store, null).all();
    }

    /**
     * Text or attachments are needed; the groups and persons chosen must be of the company
     * (none, or the group 1: everyone). The author is the session's person.
     */
    private synchronized PB_WorkMomentAddRsp add(Session s, PB_WorkMomentAddReq req) {
        PB_WorkMomentAddRsp rsp = new PB_WorkMomentAddRsp();
        PB_WorkMoment m = req.workmoment;
        if (blacklisted().contains(s.pid)) {
            rsp.result = ErrorCodes.MOMENT_NO_PERMISSION;
            return rsp;
        }
        if (m == null || ((m.content == null || m.content.trim().isEmpty()) && (m.atts == null || m.atts.isEmpty()))) {
            rsp.result = ErrorCodes.MOMENT_INVALID_DATA;
            return rsp;
        }
        List<Long> gids = m.wm_gids == null ? new ArrayList<Long>() : m.wm_gids;
        List<Long> pids = m.wm_pids == null ? new ArrayList<Long>() : m.wm_pids;
        for (Long gid : gids) {
            if (gid == null || (gid != EVERYONE && !store.groups.containsKey(gid))) {
                rsp.result = ErrorCodes.MOMENT_NO_ONE_CAN_SEE;
                return rsp;
            }
        }
        for (Long pid : pids) {
            if (pid == null || !store.persons.containsKey(pid)) {
                rsp.result = ErrorCodes.MOMENT_NO_ONE_CAN_SEE;
                return rsp;
            }
        }
        PB_WorkMoment stored = new PB_WorkMoment();
        stored.wmid = store.newId();
        stored.did = store.company.did;
        stored.pid = s.pid;
        stored.version = 1L;
        stored.content = m.content;
        stored.wm_type = m.wm_type;
        stored.wm_gids = gids;
        stored.wm_pids = pids;
        stored.publish_time = System.currentTimeMillis();
        stored.atts = m.atts;
        stored.categories = m.categories;
        stored.post = m.post;
        stored.note = m.note;
        JsonObject record = new JsonObject();
        record.addProperty("id", stored.wmid);
        record.addProperty("pb", Base64.getEncoder().encodeToString(stored.toByteArray()));
        store.saveRecord(MOMENTS, record, s.pid);
        MoaServer.log("moment " + stored.wmid + " published by pid " + s.pid);
        rsp.result = 0;
        rsp.wmid = stored.wmid;
        rsp.publish_time = stored.publish_time;
        rsp.version = stored.version;
        rsp.categories = stored.categories;
        return rsp;
    }

    /**
     * The moments the person may see, newest first, older than wmid, at most count; cond picks
     * authors and labels. Locals no longer there come back in del_wmids.
     */
    private synchronized PB_WorkMomentListRsp list(Session s, PB_WorkMomentListReq req) throws IOException {
        PB_WorkMomentListRsp rsp = new PB_WorkMomentListRsp();
        List<PB_WorkMoment> seen = new ArrayList<PB_WorkMoment>();
        for (PB_WorkMoment m : all()) {
            if (visible(m, s.pid)) {
                seen.add(m);
            }
        }
        List<PB_WorkMoment> page = new ArrayList<PB_WorkMoment>();
        for (PB_WorkMoment m : seen) {
            boolean byAuthor = req.cond == null || req.cond.pids == null || req.cond.pids.isEmpty()
                    || req.cond.pids.contains(m.pid);
            if (byAuthor && labelled(m, req.cond == null ? null : req.cond.categories)
                    && (req.wmid == null || req.wmid <= 0 || m.wmid < req.wmid)) {
                page.add(m);
            }
        }
        Collections.sort(page, Collections.reverseOrder(BY_ID));
        int skip = req.skip == null ? 0 : Math.max(0, Math.min(req.skip, page.size()));
        int count = req.count == null || req.count <= 0 ? page.size() : req.count;
        rsp.result = 0;
        rsp.workmoments = new ArrayList<PB_WorkMoment>(page.subList(skip, Math.min(page.size(), skip + count)));
        for (PB_WorkMoment m : rsp.workmoments) {
            m.replys = ReplyHandlers.of(store, PB_RpModule.WORKMOMENT, m.wmid);
        }
        if ((req.wmid == null || req.wmid <= 0) && req.cond == null && !seen.isEmpty()) {
            JsonObject read = new JsonObject();
            read.addProperty("id", s.pid);
            read.addProperty("wmid", Collections.max(seen, BY_ID).wmid);
            store.saveRecord(READ, read, s.pid);
        }
        rsp.del_wmids = new ArrayList<Long>();
        if (req.locals != null) {
            for (PB_WorkMomentListReq.PB_LocalWm local : req.locals) {
                boolean present = false;
                for (PB_WorkMoment m : seen) {
                    present |= m.wmid.equals(local.wmid);
                }
                if (!present && local.wmid != null) {
                    rsp.del_wmids.add(local.wmid);
                }
            }
        }
        return rsp;
    }

    private synchronized PB_WorkMomentGetRsp get(Session s, PB_WorkMomentGetReq req) throws IOException {
        PB_WorkMomentGetRsp rsp = new PB_WorkMomentGetRsp();
        JsonObject record = req.wmid == null ? null : store.record(MOMENTS, req.wmid);
        PB_WorkMoment m = record == null ? null : decode(record);
        if (m == null) {
            rsp.result = ErrorCodes.MOMENT_DELETED;
        } else if (!visible(m, s.pid)) {
            rsp.result = ErrorCodes.MOMENT_NO_PERMISSION;
        } else {
            rsp.result = 0;
            m.replys = ReplyHandlers.of(store, PB_RpModule.WORKMOMENT, m.wmid);
            rsp.workmoment = m;
        }
        return rsp;
    }

    private static final Comparator<PB_WorkMoment> BY_ID = new Comparator<PB_WorkMoment>() {
        public int compare(PB_WorkMoment a, PB_WorkMoment b) {
            return Long.compare(a.wmid, b.wmid);
        }
    };

    /**
     * Deletes each moment the person wrote (an administrator: any); one that is gone is answered
     * ALREADY_DELETED, another's MOMENT_NO_PERMISSION, in failed.
     */
    private synchronized PB_WorkMomentDelRsp delete(Session s, PB_WorkMomentDelReq req) throws IOException {
        PB_WorkMomentDelRsp rsp = new PB_WorkMomentDelRsp();
        Store.Person me = store.persons.get(s.pid);
        rsp.failed = new ArrayList<PB_WorkMomentDelRsp.PB_DelFail>();
        for (Long wmid : req.wmids == null ? Collections.<Long>emptyList() : req.wmids) {
            JsonObject record = wmid == null ? null : store.record(MOMENTS, wmid);
            PB_WorkMomentDelRsp.PB_DelFail fail = new PB_WorkMomentDelRsp.PB_DelFail();
            fail.wmid = wmid;
            if (record == null) {
                fail.result = ErrorCodes.ALREADY_DELETED;
            } else if (decode(record).pid != s.pid && (me == null || !me.admin)) {
                fail.result = ErrorCodes.MOMENT_NO_PERMISSION;
            } else {
                store.deleteRecord(MOMENTS, wmid);
                MoaServer.log("moment " + wmid + " deleted by pid " + s.pid);
                continue;
            }
            rsp.failed.add(fail);
        }
        rsp.result = 0;
        return rsp;
    }

    /** new_wm 1 when a moment of another's the person sees is newer than his last read of the feed. */
    private synchronized PB_WorkMomentCheckRsp check(Session s) throws IOException {
        PB_WorkMomentCheckRsp rsp = new PB_WorkMomentCheckRsp();
        JsonObject read = store.record(READ, s.pid);
        rsp.read_wmid = read == null ? 0L : read.get("wmid").getAsLong();
        rsp.new_wm = 0;
        for (PB_WorkMoment m : all()) {
            if (m.pid != s.pid && m.wmid > rsp.read_wmid && visible(m, s.pid)) {
                rsp.new_wm = 1;
            }
        }
        rsp.result = 0;
        return rsp;
    }

    private synchronized PB_WorkMomentCheckBlackRsp checkBlack(Session s) {
        PB_WorkMomentCheckBlackRsp rsp = new PB_WorkMomentCheckBlackRsp();
        rsp.result = 0;
        rsp.avail = blacklisted().contains(s.pid) ? 0 : 1;
        return rsp;
    }

    private synchronized PB_WorkMomentBlackRsp blacklist() {
        PB_WorkMomentBlackRsp rsp = new PB_WorkMomentBlackRsp();
        rsp.result = 0;
        rsp.pids = blacklisted();
        rsp.version = version(BLACKLIST);
        return rsp;
    }

    /** An administrator replaces the blacklist with persons of the company; those added or taken off are pushed. */
    private synchronized PB_WorkMomentChangeBlackRsp changeBlacklist(Session s, PB_WorkMomentChangeBlackReq req) {
        PB_WorkMomentChangeBlackRsp rsp = new PB_WorkMomentChangeBlackRsp();
        Store.Person me = store.persons.get(s.pid);
        List<Long> pids = new ArrayList<Long>(new LinkedHashSet<Long>(req.pids == null ? Collections.<Long>emptyList() : req.pids));
        if (me == null || !me.admin) {
            rsp.result = ErrorCodes.MOMENT_NO_PERMISSION;
            return rsp;
        }
        for (Long pid : pids) {
            if (pid == null || !store.persons.containsKey(pid)) {
                rsp.result = ErrorCodes.INVALID_PARAM;
                return rsp;
            }
        }
        Set<Long> changed = new HashSet<Long>(blacklisted());
        changed.addAll(pids);
        Set<Long> kept = new HashSet<Long>(blacklisted());
        kept.retainAll(pids);
        changed.removeAll(kept);
        JsonObject record = new JsonObject();
        record.addProperty("id", BLACKLIST);
        record.add("pids", new Gson().toJsonTree(pids));
        store.saveRecord(SETTINGS, record, s.pid);
        MoaServer.log("moment blacklist set to " + pids + " by pid " + s.pid);
        for (Long pid : changed) {
            PB_WorkMomentBlackPush push = new PB_WorkMomentBlackPush();
            push.avail = pids.contains(pid) ? 0 : 1;
            server.push(pid, ProtocolCodes.MOMENT_BLACKLIST_PUSH, push);
        }
        rsp.result = 0;
        rsp.version = version(BLACKLIST);
        return rsp;
    }

    private synchronized PB_WorkMomentGetCategoryRsp labels() {
        PB_WorkMomentGetCategoryRsp rsp = new PB_WorkMomentGetCategoryRsp();
        JsonObject record = store.record(SETTINGS, LABELS);
        rsp.category = new ArrayList<PB_WorkMomentCategory>();
        for (JsonElement e : record == null ? new JsonArray() : record.getAsJsonArray("labels")) {
            PB_WorkMomentCategory c = new PB_WorkMomentCategory();
            c.category = e.getAsString();
            rsp.category.add(c);
        }
        rsp.result = 0;
        rsp.version = version(LABELS);
        return rsp;
    }

    /** An administrator replaces the company's labels (non-empty, once each); everyone is pushed 69/2. */
    private synchronized PB_WorkMomentSetCategoryRsp setLabels(Session s, PB_WorkMomentSetCategoryReq req) {
        PB_WorkMomentSetCategoryRsp rsp = new PB_WorkMomentSetCategoryRsp();
        Store.Person me = store.persons.get(s.pid);
        if (me == null || !me.admin) {
            rsp.result = ErrorCodes.MOMENT_NO_PERMISSION;
            return rsp;
        }
        Set<String> labels = new LinkedHashSet<String>();
        for (PB_WorkMomentCategory c : req.categries == null ? Collections.<PB_WorkMomentCategory>emptyList() : req.categries) {
            if (c.category == null || c.category.trim().isEmpty()) {
                rsp.result = ErrorCodes.MOMENT_INVALID_DATA;
                return rsp;
            }
            labels.add(c.category.trim());
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", LABELS);
        record.add("labels", new Gson().toJsonTree(labels));
        store.saveRecord(SETTINGS, record, s.pid);
        MoaServer.log("moment labels set to " + labels + " by pid " + s.pid);
        server.push(0, ProtocolCodes.MOMENT_TAG_CHANGE_PUSH, new PB_WorkMomentCategoryPush());
        rsp.result = 0;
        rsp.version = version(LABELS);
        return rsp;
    }

    /** The company's fixed labels, from the data file's momentFixedLabels. */
    private PB_WorkMomentGetFixedCategoryRsp fixedLabels() {
        PB_WorkMomentGetFixedCategoryRsp rsp = new PB_WorkMomentGetFixedCategoryRsp();
        rsp.result = 0;
        rsp.fixed = new ArrayList<PB_WorkMomentCategory>();
        for (String label : store.momentFixedLabels) {
            PB_WorkMomentCategory c = new PB_WorkMomentCategory();
            c.category = label;
            rsp.fixed.add(c);
        }
        rsp.fixed_version = 1L;
        return rsp;
    }

    private List<Long> blacklisted() {
        JsonObject record = store.record(SETTINGS, BLACKLIST);
        List<Long> pids = new ArrayList<Long>();
        for (JsonElement e : record == null ? new JsonArray() : record.getAsJsonArray("pids")) {
            pids.add(e.getAsLong());
        }
        return pids;
    }

    /** A setting's version: when it was last set (0: never). */
    private long version(long setting) {
        JsonObject record = store.record(SETTINGS, setting);
        return record == null ? 0 : record.get("lastUpdate").getAsLong();
    }

    /**
     * Everyone sees a moment with no groups and persons (or the group 1); else its author, persons
     * and groups. A blacklisted author's moments are hidden from the others.
     */
    private boolean visible(PB_WorkMoment m, long pid) {
        if (m.pid != pid && blacklisted().contains(m.pid)) {
            return false;
        }
        if (m.pid == pid || ((m.wm_gids == null || m.wm_gids.isEmpty()) && (m.wm_pids == null || m.wm_pids.isEmpty()))) {
            return true;
        }
        if (m.wm_pids != null && m.wm_pids.contains(pid)) {
            return true;
        }
        if (m.wm_gids != null) {
            for (Long gid : m.wm_gids) {
                Store.Group g = store.groups.get(gid);
                if (gid == EVERYONE || (g != null && g.pids.contains(pid))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean labelled(PB_WorkMoment m, List<String> categories) {
        if (categories == null || categories.isEmpty()) {
            return true;
        }
        if (m.categories != null) {
            for (PB_WorkMomentCategory c : m.categories) {
                if (categories.contains(c.category)) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<PB_WorkMoment> all() throws IOException {
        List<PB_WorkMoment> list = new ArrayList<PB_WorkMoment>();
        for (JsonElement e : store.listRecords(MOMENTS, null, null)) {
            list.add(decode(e.getAsJsonObject()));
        }
        return list;
    }

    private PB_WorkMoment decode(JsonObject record) throws IOException {
        return wire.parseFrom(Base64.getDecoder().decode(record.get("pb").getAsString()), PB_WorkMoment.class);
    }
}
