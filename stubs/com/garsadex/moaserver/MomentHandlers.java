// Stand-in for the company server (not part of the app): its moments feed (server type 69, the
// codes the app's MomentProtobufNet sends). Publishing a moment to everyone or to chosen groups
// and persons, the feed (newest first, by author or label) and one moment, each moment with its
// comments and likes (the reply service's, ReplyHandlers). Kept in the Store's
// records (collection "moment"): the PB_WorkMoment as the server completed it.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.protobuf.PB_RpModule;
import com.garsadex.pocket.protobuf.PB_WorkMoment;
import com.garsadex.pocket.protobuf.PB_WorkMomentAddReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentAddRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentCategory;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentListReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentListRsp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The moment handlers, and a reader of the stored moments. */
public final class MomentHandlers {

    static final String MOMENTS = "moment";
    /** The app's MomentProtobufNet codes (server type 69). */
    static final int WM_ADD = 0x45000004;
    static final int WM_LIST = 0x45000005;
    static final int WM_GET = 0x45000006;
    /** The group id the app uses for "everyone". */
    private static final long EVERYONE = 1L;

    private final Store store;
    private final Wire wire = new Wire();

    private MomentHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final MomentHandlers h = new MomentHandlers(server.store);
        server.on(WM_ADD, (s, body) -> h.add(s, h.wire.parseFrom(body, PB_WorkMomentAddReq.class)));
        server.on(WM_LIST, (s, body) -> h.list(s, h.wire.parseFrom(body, PB_WorkMomentListReq.class)));
        server.on(WM_GET, (s, body) -> h.get(s, h.wire.parseFrom(body, PB_WorkMomentGetReq.class)));
    }

    /** The stored moments, oldest first (for tests and tools). */
    public static List<PB_WorkMoment> moments(Store store) throws IOException {
        return new MomentHandlers(store).all();
    }

    /**
     * Text or attachments are needed; the groups and persons chosen must be of the company
     * (none, or the group 1: everyone). The author is the session's person.
     */
    private synchronized PB_WorkMomentAddRsp add(Session s, PB_WorkMomentAddReq req) {
        PB_WorkMomentAddRsp rsp = new PB_WorkMomentAddRsp();
        PB_WorkMoment m = req.workmoment;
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
        Collections.sort(page, new Comparator<PB_WorkMoment>() {
            public int compare(PB_WorkMoment a, PB_WorkMoment b) {
                return Long.compare(b.wmid, a.wmid);
            }
        });
        int skip = req.skip == null ? 0 : Math.max(0, Math.min(req.skip, page.size()));
        int count = req.count == null || req.count <= 0 ? page.size() : req.count;
        rsp.result = 0;
        rsp.workmoments = new ArrayList<PB_WorkMoment>(page.subList(skip, Math.min(page.size(), skip + count)));
        for (PB_WorkMoment m : rsp.workmoments) {
            m.replys = ReplyHandlers.of(store, PB_RpModule.WORKMOMENT, m.wmid);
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

    /** Everyone sees a moment with no groups and persons (or the group 1); else its author, persons and groups. */
    private boolean visible(PB_WorkMoment m, long pid) {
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
