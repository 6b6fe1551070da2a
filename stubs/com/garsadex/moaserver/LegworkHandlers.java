// Stand-in for the company server (not part of the app): its field visit (legwork) service, server
// type 55 (ProtocolCodes GET_LOCATE_MODE .. LW_GET_CC_CONFIG). The server time a visit is signed
// with, the company's locate mode and legwork config, signing a visit in (LW_ADD_LEGWORK), the list
// of one's own visits and reading one visit; for a manager, the days, groups and visits of the
// others' visits he may read (copied to him, or by his legwork permit); the company's return visit
// switch (set by an administrator; none set: not applied for); the legwork config (the data file's
// "legwork" until an administrator sets it) and the fixed copy-to persons of the data file, to whom
// every visit is copied. Visits are kept in the Store's records (collection "legwork"): the
// PB_Legwork as the server completed it. Reading another's visit is kept as a look, and who looked at
// which item (LK_GET_LOOK, server type 23) is answered from the looks kept. The signer edits his
// visit (its words, pictures, customer, copy-to and sign-out; place and time stay); visits are read
// by ids and by a person's time span, counted per person or group, and found in a map's box. The
// locate mode an administrator sets is kept ("locatemode"), and the CRM permits he sets for several
// modules at once (SET_CRM_PERMIT, server type 56) are kept in the persons' permits, as
// AclHandlers keeps one module's. The global search finds the visits one may read by their words,
// customer name or place (LW_SEARCH_LEGWORKS). A visit at a customer with a place is logged as
// the server does (attachment "legworkLog": that place and its distance from the visit).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_AddLegworkReq;
import com.garsadex.pocket.protobuf.PB_GetLegworksByTimeReq;
import com.garsadex.pocket.protobuf.PB_GetLegworksByTimeRsp;
import com.garsadex.pocket.protobuf.PB_GetLegworksNumByTimeReq;
import com.garsadex.pocket.protobuf.PB_GetLegworksNumByTimeRsp;
import com.garsadex.pocket.protobuf.PB_LwGetLegworksByIdsReq;
import com.garsadex.pocket.protobuf.PB_LwGetLegworksByIdsRsp;
import com.garsadex.pocket.protobuf.PB_DelLegworksReq;
import com.garsadex.pocket.protobuf.PB_DelLegworksRsp;
import com.garsadex.pocket.protobuf.PB_ModLegworkReq;
import com.garsadex.pocket.protobuf.PB_ModLegworkRsp;
import com.garsadex.pocket.protobuf.PB_Permit;
import com.garsadex.pocket.protobuf.PB_PmtModule;
import com.garsadex.pocket.protobuf.PB_SearchLegworkMapReq;
import com.garsadex.pocket.protobuf.PB_SearchLegworkMapRsp;
import com.garsadex.pocket.protobuf.PB_SearchLegworksReq;
import com.garsadex.pocket.protobuf.PB_SearchLegworksRsp;
import com.garsadex.pocket.protobuf.PB_SetCrmPermitReq;
import com.garsadex.pocket.protobuf.PB_SetCrmPermitRsp;
import com.garsadex.pocket.protobuf.PB_SetLocateModeReq;
import com.garsadex.pocket.protobuf.PB_SetLocateModeRsp;
import com.garsadex.pocket.protobuf.PB_AddLegworkRsp;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.PB_GetCcConfigRsp;
import com.garsadex.pocket.protobuf.PB_GetCcDetailReq;
import com.garsadex.pocket.protobuf.PB_GetCcDetailRsp;
import com.garsadex.pocket.protobuf.PB_GetCcGroupsReq;
import com.garsadex.pocket.protobuf.PB_GetCcGroupsRsp;
import com.garsadex.pocket.protobuf.PB_GetCcTotalReq;
import com.garsadex.pocket.protobuf.PB_GetCcTotalRsp;
import com.garsadex.pocket.protobuf.PB_GetLegworkReq;
import com.garsadex.pocket.protobuf.PB_GetLegworkRsp;
import com.garsadex.pocket.protobuf.PB_GetLegworksReq;
import com.garsadex.pocket.protobuf.PB_GetLegworksRsp;
import com.garsadex.pocket.protobuf.PB_GetLocateModeRsp;
import com.garsadex.pocket.protobuf.PB_GetLwConfigRsp;
import com.garsadex.pocket.protobuf.PB_GetServerTimestampRsp;
import com.garsadex.pocket.protobuf.PB_Legwork;
import com.garsadex.pocket.protobuf.PB_LkGetLookReq;
import com.garsadex.pocket.protobuf.PB_LkGetLookRsp;
import com.garsadex.pocket.protobuf.PB_LkLook;
import com.garsadex.pocket.protobuf.PB_LocateMode;
import com.garsadex.pocket.protobuf.PB_GetReturnVisitSwitchRsp;
import com.garsadex.pocket.protobuf.PB_ReturnVisitSwitch;
import com.garsadex.pocket.protobuf.PB_SetLwConfigReq;
import com.garsadex.pocket.protobuf.PB_SetLwConfigRsp;
import com.garsadex.pocket.protobuf.PB_SetReturnVisitSwitchReq;
import com.garsadex.pocket.protobuf.PB_SetReturnVisitSwitchRsp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** The legwork handlers, and a reader of the stored visits. */
public final class LegworkHandlers {

    static final String LEGWORKS = "legwork";
    /** Who read what: collection per look module, record id the item's id, "pids" its readers. */
    private static final String LOOKS = "look";
    private static final long LOOK_LEGWORK = 2;
    private static final String SWITCH = "revisitswitch";
    private static final String CONFIG = "lwconfig";
    private static final String MODE = "locatemode";

    private final Store store;
    private final Wire wire = new Wire();

    private LegworkHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final LegworkHandlers h = new LegworkHandlers(server.store);
        server.on(ProtocolCodes.LW_GET_SERVER_TIMESTAMP, (s, body) -> {
            PB_GetServerTimestampRsp rsp = new PB_GetServerTimestampRsp();
            rsp.timestamp = System.currentTimeMillis();
            return rsp;
        });
        server.on(ProtocolCodes.GET_LOCATE_MODE, (s, body) -> {
            // as an administrator set it; none set: one location per visit, no sign-out asked for
            JsonObject mode = h.store.record(MODE, 1);
            PB_GetLocateModeRsp rsp = new PB_GetLocateModeRsp();
            rsp.result = 0;
            rsp.mode = mode == null ? PB_LocateMode.ONCE : PB_LocateMode.valueOf(mode.get("mode").getAsString());
            return rsp;
        });
        server.on(ProtocolCodes.SET_LOCATE_MODE, (s, body) -> h.setMode(s, h.wire.parseFrom(body, PB_SetLocateModeReq.class)));
        server.on(ProtocolCodes.LW_DEL_LEGWORKS, (s, body) -> h.delete(s, h.wire.parseFrom(body, PB_DelLegworksReq.class)));
        server.on(ProtocolCodes.LW_MOD_LEGWORK, (s, body) -> h.modify(s, h.wire.parseFrom(body, PB_ModLegworkReq.class)));
        server.on(ProtocolCodes.LW_GET_LEGWORKS_BY_IDS, (s, body) -> h.byIds(s, h.wire.parseFrom(body, PB_LwGetLegworksByIdsReq.class)));
        server.on(ProtocolCodes.LW_GET_LEGWORKS_BY_TIME, (s, body) -> h.byTime(s, h.wire.parseFrom(body, PB_GetLegworksByTimeReq.class)));
        server.on(ProtocolCodes.LW_GET_LEGWORKS_NUM_BY_TIME, (s, body) -> h.count(s, h.wire.parseFrom(body, PB_GetLegworksNumByTimeReq.class)));
        server.on(ProtocolCodes.LW_SEARCH_LEGWORK_MAP, (s, body) -> h.inBox(s, h.wire.parseFrom(body, PB_SearchLegworkMapReq.class)));
        server.on(ProtocolCodes.LW_SEARCH_LEGWORKS, (s, body) -> h.search(s, h.wire.parseFrom(body, PB_SearchLegworksReq.class)));
        server.on(ProtocolCodes.SET_CRM_PERMIT, (s, body) -> h.setCrmPermit(s, h.wire.parseFrom(body, PB_SetCrmPermitReq.class)));
        server.on(ProtocolCodes.GET_LW_CONFIG, (s, body) -> {
            JsonObject config = config(h.store);
            PB_GetLwConfigRsp rsp = new PB_GetLwConfigRsp();
            rsp.result = 0;
            rsp.config = config.get("config").getAsLong();
            rsp.customer_required = config.get("customer_required").getAsLong();
            return rsp;
        });
        server.on(ProtocolCodes.SET_LW_CONFIG, (s, body) -> h.setConfig(s, h.wire.parseFrom(body, PB_SetLwConfigReq.class)));
        server.on(ProtocolCodes.LW_GET_CC_CONFIG, (s, body) -> {
            PB_GetCcConfigRsp rsp = new PB_GetCcConfigRsp();
            rsp.result = 0;
            rsp.spec_cc = h.fixedCc();
            return rsp;
        });
        server.on(ProtocolCodes.LW_ADD_LEGWORK, (s, body) -> h.add(s, h.wire.parseFrom(body, PB_AddLegworkReq.class)));
        server.on(ProtocolCodes.LW_GET_LEGWORKS, (s, body) -> h.list(s, h.wire.parseFrom(body, PB_GetLegworksReq.class)));
        server.on(ProtocolCodes.LW_GET_LEGWORK, (s, body) -> h.get(s, h.wire.parseFrom(body, PB_GetLegworkReq.class)));
        server.on(ProtocolCodes.LK_GET_LOOK, (s, body) -> h.looks(s, h.wire.parseFrom(body, PB_LkGetLookReq.class)));
        server.on(ProtocolCodes.LW_GET_CC_TOTAL, (s, body) -> h.ccTotal(s, h.wire.parseFrom(body, PB_GetCcTotalReq.class)));
        server.on(ProtocolCodes.LW_GET_CC_GROUPS, (s, body) -> h.ccGroups(s, h.wire.parseFrom(body, PB_GetCcGroupsReq.class)));
        server.on(ProtocolCodes.LW_GET_CC_DETAIL, (s, body) -> h.ccDetail(s, h.wire.parseFrom(body, PB_GetCcDetailReq.class)));
        server.on(ProtocolCodes.GET_RETURN_VISIT_SWITCH, (s, body) -> {
            JsonObject record = h.store.record(SWITCH, 1);
            PB_GetReturnVisitSwitchRsp rsp = new PB_GetReturnVisitSwitchRsp();
            rsp.result = 0;
            rsp.rtswitch = record == null ? PB_ReturnVisitSwitch.SWITCH_NO_APPLY
                    : PB_ReturnVisitSwitch.valueOf(record.get("rtswitch").getAsString());
            return rsp;
        });
        server.on(ProtocolCodes.SET_RETURN_VISIT_SWITCH, (s, body) -> h.setSwitch(s, h.wire.parseFrom(body, PB_SetReturnVisitSwitchReq.class)));
    }

    /** The stored visits, oldest first (for tests and tools). */
    public static List<PB_Legwork> legworks(Store store) throws IOException {
        return new LegworkHandlers(store).all();
    }

    /**
     * A visit needs the place (latitude and longitude) and the time it was signed at, which the
     * client took from this server: not in the future. The signer is the session's person; a
     * second visit of the same person at the same time is the same visit sent again.
     */
    private PB_AddLegworkRsp add(Session s, PB_AddLegworkReq req) throws IOException {
        PB_AddLegworkRsp rsp = new PB_AddLegworkRsp();
        PB_Legwork lw = req.legwork;
        long now = System.currentTimeMillis();
        if (lw == null || lw.pos == null || lw.pos.lat == null || lw.pos.lon == null || lw.lwtime == null
                || lw.lwtime <= 0 || lw.lwtime > now) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        for (PB_Legwork old : all()) {
            if (old.uid != null && old.uid == s.pid && lw.lwtime.equals(old.lwtime)) {
                rsp.result = ErrorCodes.MERR_LEGWORK_RECORD_ALREALY_EXIST;
                return rsp;
            }
        }
        lw.lwid = store.newId();
        lw.did = store.company.did;
        lw.uid = s.pid;
        List<Store.Group> groups = store.groupsOf(s.pid);
        lw.gid = groups.isEmpty() ? 0L : groups.get(0).gid;
        List<Long> cc = lw.cc == null ? new ArrayList<Long>() : new ArrayList<Long>(lw.cc);
        for (Long pid : fixedCc()) {
            if (pid != s.pid && !cc.contains(pid)) {
                cc.add(pid);
            }
        }
        lw.cc = cc;
        lw.ver = 1;
        lw.publish_time = now;
        lw.modify_time = now;
        logCustomer(lw);
        save(lw);
        MoaServer.log("legwork " + lw.lwid + " at " + lw.pos.mapaddr + " signed by pid " + s.pid);
        rsp.result = 0;
        rsp.lwid = lw.lwid;
        rsp.publish_time = now;
        return rsp;
    }

    /**
     * Type PUBLISH: the person's own visits; CUSTOMER: the visits to the customer that the person
     * may read. Newest visit time first, count of them before prev_lwtime (none: from the newest).
     */
    private PB_GetLegworksRsp list(Session s, PB_GetLegworksReq req) throws IOException {
        boolean customer = req.type == PB_GetLegworksReq.PB_Type.CUSTOMER;
        List<PB_Legwork> found = new ArrayList<PB_Legwork>();
        for (PB_Legwork lw : all()) {
            boolean match = customer ? req.customer_id != null && req.customer_id.equals(lw.customer_id) && mayRead(s, lw)
                    : lw.uid != null && lw.uid == s.pid;
            if (match && (req.prev_lwtime == null || req.prev_lwtime <= 0 || lw.lwtime < req.prev_lwtime)) {
                found.add(lw);
            }
        }
        Collections.sort(found, new Comparator<PB_Legwork>() {
            public int compare(PB_Legwork a, PB_Legwork b) {
                return Long.compare(b.lwtime, a.lwtime);
            }
        });
        int count = req.count == null || req.count <= 0 ? found.size() : req.count;
        PB_GetLegworksRsp rsp = new PB_GetLegworksRsp();
        rsp.result = 0;
        rsp.legworks = new ArrayList<PB_Legwork>(found.subList(0, Math.min(count, found.size())));
        rsp.dels = new ArrayList<Long>();
        return rsp;
    }

    /**
     * The signer changes his visit: its pictures and words, customer, copy-to (the fixed copy-to
     * persons stay) and sign-out; its place, time and signer stay. Its version goes up.
     */
    private PB_ModLegworkRsp modify(Session s, PB_ModLegworkReq req) throws IOException {
        PB_ModLegworkRsp rsp = new PB_ModLegworkRsp();
        JsonObject record = req.legwork == null || req.legwork.lwid == null ? null : store.record(LEGWORKS, req.legwork.lwid);
        if (record == null) {
            rsp.result = ErrorCodes.LEGWORK_RECORD_NOT_EXIST;
            return rsp;
        }
        PB_Legwork lw = decode(record);
        if (lw.uid == null || lw.uid != s.pid) {
            rsp.result = ErrorCodes.LEGWORK_NO_PERMISSION;
            return rsp;
        }
        PB_Legwork in = req.legwork;
        lw.atts = in.atts;
        lw.customer_id = in.customer_id;
        List<Long> cc = in.cc == null ? new ArrayList<Long>() : new ArrayList<Long>(in.cc);
        for (Long pid : fixedCc()) {
            if (pid != s.pid && !cc.contains(pid)) {
                cc.add(pid);
            }
        }
        lw.cc = cc;
        if (in.signout_pos != null && in.signout_time != null) {
            lw.signout_pos = in.signout_pos;
            lw.signout_time = in.signout_time;
        }
        lw.ver = (lw.ver == null ? 1 : lw.ver) + 1;
        lw.modify_time = System.currentTimeMillis();
        logCustomer(lw);
        save(lw);
        MoaServer.log("legwork " + lw.lwid + " changed by pid " + s.pid + ", version " + lw.ver);
        rsp.result = 0;
        rsp.ver = lw.ver;
        rsp.modify_time = lw.modify_time;
        return rsp;
    }

    /** Deletes the asked visits of the signer; each one gone or another's is a failure. */
    private PB_DelLegworksRsp delete(Session s, PB_DelLegworksReq req) throws IOException {
        PB_DelLegworksRsp rsp = new PB_DelLegworksRsp();
        rsp.fails = new ArrayList<PB_DelLegworksRsp.PB_DelFail>();
        for (Long lwid : req.lwids == null ? new ArrayList<Long>() : req.lwids) {
            JsonObject record = store.record(LEGWORKS, lwid);
            PB_DelLegworksRsp.PB_DelFail fail = new PB_DelLegworksRsp.PB_DelFail();
            fail.lwid = lwid;
            fail.result = record == null ? ErrorCodes.LEGWORK_RECORD_NOT_EXIST
                    : decode(record).uid == null || decode(record).uid != s.pid ? ErrorCodes.LEGWORK_NO_PERMISSION : 0;
            if (fail.result != 0) {
                rsp.fails.add(fail);
            } else {
                store.deleteRecord(LEGWORKS, lwid);
                MoaServer.log("legwork " + lwid + " deleted by pid " + s.pid);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** The asked visits the person may read (those gone or not his to read are left out). */
    private PB_LwGetLegworksByIdsRsp byIds(Session s, PB_LwGetLegworksByIdsReq req) throws IOException {
        PB_LwGetLegworksByIdsRsp rsp = new PB_LwGetLegworksByIdsRsp();
        rsp.legworks = new ArrayList<PB_Legwork>();
        for (Long id : req.lwids == null ? new ArrayList<Long>() : req.lwids) {
            JsonObject record = id == null ? null : store.record(LEGWORKS, id);
            PB_Legwork lw = record == null ? null : decode(record);
            if (lw != null && mayRead(s, lw)) {
                rsp.legworks.add(lw);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /**
     * A person's visits the asker may read, signed from stime to etime: oldest first (FORWARD,
     * those after prev_lwtime) or newest first (those before it), skip, then count of them.
     */
    private PB_GetLegworksByTimeRsp byTime(Session s, PB_GetLegworksByTimeReq req) throws IOException {
        PB_GetLegworksByTimeRsp rsp = new PB_GetLegworksByTimeRsp();
        if (req.uid == null || !store.persons.containsKey(req.uid)) {
            rsp.result = ErrorCodes.LEGWORK_PERSON_NOT_EXIST;
            return rsp;
        }
        final boolean forward = req.sorttype == PB_GetLegworksByTimeReq.PB_SortType.FORWARD;
        long start = req.stime == null ? 0 : req.stime;
        long end = req.etime == null || req.etime <= 0 ? Long.MAX_VALUE : req.etime;
        long prev = req.prev_lwtime == null ? 0 : req.prev_lwtime;
        List<PB_Legwork> found = new ArrayList<PB_Legwork>();
        for (PB_Legwork lw : all()) {
            if (req.uid.equals(lw.uid) && lw.lwtime >= start && lw.lwtime <= end && mayRead(s, lw)
                    && (prev <= 0 || (forward ? lw.lwtime > prev : lw.lwtime < prev))) {
                found.add(lw);
            }
        }
        Collections.sort(found, new Comparator<PB_Legwork>() {
            public int compare(PB_Legwork a, PB_Legwork b) {
                return forward ? Long.compare(a.lwtime, b.lwtime) : Long.compare(b.lwtime, a.lwtime);
            }
        });
        int skip = req.skip == null || req.skip < 0 ? 0 : Math.min(req.skip, found.size());
        int count = req.count == null || req.count <= 0 ? found.size() : req.count;
        rsp.result = 0;
        rsp.legworks = new ArrayList<PB_Legwork>(found.subList(skip, Math.min(found.size(), skip + count)));
        return rsp;
    }

    /**
     * How many visits signed from stime to etime the person may read: of uid (none: of anyone),
     * in the group did (a visit's group, or one of its signer's; the company's did: any group).
     */
    private PB_GetLegworksNumByTimeRsp count(Session s, PB_GetLegworksNumByTimeReq req) throws IOException {
        PB_GetLegworksNumByTimeRsp rsp = new PB_GetLegworksNumByTimeRsp();
        Store.Group group = req.did == null || req.did == store.company.did ? null : store.groups.get(req.did);
        if (req.did != null && req.did != store.company.did && group == null) {
            rsp.result = ErrorCodes.LEGWORK_GROUP_NOT_EXIST;
            return rsp;
        }
        if (req.uid != null && !store.persons.containsKey(req.uid)) {
            rsp.result = ErrorCodes.LEGWORK_PERSON_NOT_EXIST;
            return rsp;
        }
        long start = req.stime == null ? 0 : req.stime;
        long end = req.etime == null || req.etime <= 0 ? Long.MAX_VALUE : req.etime;
        int num = 0;
        for (PB_Legwork lw : all()) {
            boolean inGroup = group == null || group.gid == (lw.gid == null ? 0 : lw.gid)
                    || (lw.uid != null && group.pids.contains(lw.uid));
            if ((req.uid == null || req.uid.equals(lw.uid)) && inGroup && lw.lwtime >= start && lw.lwtime <= end
                    && mayRead(s, lw)) {
                num++;
            }
        }
        rsp.result = 0;
        rsp.num = num;
        return rsp;
    }

    /**
     * The visits the person may read whose place lies in the box (top left, bottom right), signed
     * from stime to etime, of the persons or groups named (none: anyone), newest first, at most
     * size of them; end 1 when none was left out.
     */
    private PB_SearchLegworkMapRsp inBox(Session s, PB_SearchLegworkMapReq req) throws IOException {
        PB_SearchLegworkMapRsp rsp = new PB_SearchLegworkMapRsp();
        if (req.top_left == null || req.bottom_right == null || req.top_left.lat == null || req.top_left.lon == null
                || req.bottom_right.lat == null || req.bottom_right.lon == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        double north = Math.max(req.top_left.lat, req.bottom_right.lat);
        double south = Math.min(req.top_left.lat, req.bottom_right.lat);
        double west = Math.min(req.top_left.lon, req.bottom_right.lon);
        double east = Math.max(req.top_left.lon, req.bottom_right.lon);
        long start = req.stime == null ? 0 : req.stime;
        long end = req.etime == null || req.etime <= 0 ? Long.MAX_VALUE : req.etime;
        boolean anyone = (req.pids == null || req.pids.isEmpty()) && (req.gids == null || req.gids.isEmpty());
        List<PB_Legwork> found = new ArrayList<PB_Legwork>();
        for (PB_Legwork lw : others(s, start, end == Long.MAX_VALUE ? end : end + 1)) {
            found.add(lw);
        }
        for (PB_Legwork lw : all()) {
            if (lw.uid != null && lw.uid == s.pid && lw.lwtime >= start && lw.lwtime <= end) {
                found.add(lw);
            }
        }
        List<PB_Legwork> inside = new ArrayList<PB_Legwork>();
        for (PB_Legwork lw : found) {
            boolean named = anyone || (req.pids != null && req.pids.contains(lw.uid));
            for (Store.Group g : named || req.gids == null ? new ArrayList<Store.Group>() : store.groupsOf(lw.uid)) {
                named |= req.gids.contains(g.gid);
            }
            if (named && lw.pos != null && lw.pos.lat != null && lw.pos.lon != null && lw.pos.lat <= north
                    && lw.pos.lat >= south && lw.pos.lon >= west && lw.pos.lon <= east) {
                inside.add(lw);
            }
        }
        Collections.sort(inside, new Comparator<PB_Legwork>() {
            public int compare(PB_Legwork a, PB_Legwork b) {
                return Long.compare(b.lwtime, a.lwtime);
            }
        });
        int size = req.size == null || req.size <= 0 ? inside.size() : (int) Math.min(req.size, Integer.MAX_VALUE);
        rsp.result = 0;
        rsp.legworks = new ArrayList<PB_Legwork>(inside.subList(0, Math.min(size, inside.size())));
        rsp.end = inside.size() <= size ? 1 : 0;
        return rsp;
    }

    /**
     * The visits the person may read whose words (its text), customer's name or place (of sign-in
     * or sign-out) hold the keyword, newest first, count of them signed before prev_lwtime (none:
     * from the newest); end when none is left after them.
     */
    private PB_SearchLegworksRsp search(Session s, PB_SearchLegworksReq req) throws IOException {
        PB_SearchLegworksRsp rsp = new PB_SearchLegworksRsp();
        String key = req.keyword == null ? "" : req.keyword.trim();
        if (key.isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        List<PB_Legwork> found = new ArrayList<PB_Legwork>();
        for (PB_Legwork lw : all()) {
            if ((req.prev_lwtime == null || req.prev_lwtime <= 0 || lw.lwtime < req.prev_lwtime) && mayRead(s, lw)
                    && holds(lw, key)) {
                found.add(lw);
            }
        }
        Collections.sort(found, new Comparator<PB_Legwork>() {
            public int compare(PB_Legwork a, PB_Legwork b) {
                return Long.compare(b.lwtime, a.lwtime);
            }
        });
        int count = req.count == null || req.count <= 0 ? found.size() : Math.min(req.count, found.size());
        rsp.result = 0;
        rsp.legworks = new ArrayList<PB_Legwork>(found.subList(0, count));
        rsp.end = count == found.size();
        return rsp;
    }

    /** Whether the visit's text, its customer's name or its places hold the key. */
    private boolean holds(PB_Legwork lw, String key) {
        for (PB_Attachment att : lw.atts == null ? new ArrayList<PB_Attachment>() : lw.atts) {
            if (att.typeinfo != null && att.value != null
                    && "text".equals(new String(att.typeinfo.toByteArray(), StandardCharsets.UTF_8))) {
                JsonElement json = new JsonParser().parse(new String(att.value.toByteArray(), StandardCharsets.UTF_8));
                JsonElement text = json.isJsonObject() ? json.getAsJsonObject().get("text") : null;
                if (text != null && text.getAsString().contains(key)) {
                    return true;
                }
            }
        }
        PB_Customer customer;
        synchronized (store) {
            customer = lw.customer_id == null ? null : store.customers.get(lw.customer_id);
        }
        return (customer != null && customer.name != null && customer.name.contains(key))
                || (lw.pos != null && lw.pos.mapaddr != null && lw.pos.mapaddr.contains(key))
                || (lw.signout_pos != null && lw.signout_pos.mapaddr != null && lw.signout_pos.mapaddr.contains(key));
    }

    /** Administrators set whether a visit is located once or twice (sign-in and sign-out). */
    private PB_SetLocateModeRsp setMode(Session s, PB_SetLocateModeReq req) {
        PB_SetLocateModeRsp rsp = new PB_SetLocateModeRsp();
        Store.Person me = store.persons.get(s.pid);
        if (me == null || !me.admin) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
            return rsp;
        }
        if (req.mode == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", 1);
        record.addProperty("mode", req.mode.name());
        store.saveRecord(MODE, record, s.pid);
        MoaServer.log("locate mode " + req.mode + " set by pid " + s.pid);
        rsp.result = 0;
        return rsp;
    }

    /** The modules of a CRM permission record (SelectCrmPermissionActivity's rows). */
    private static final List<PB_PmtModule> CRM_MODULES = java.util.Arrays.asList(PB_PmtModule.PMT_CUSTOMER,
            PB_PmtModule.PMT_SALECHANCE, PB_PmtModule.PMT_ORDER, PB_PmtModule.PMT_CONTRACT, PB_PmtModule.PMT_RT);

    /**
     * Administrators set, for each module named, the groups each listed person may see there
     * (none kept as none, as the record screen reads it back); OVERWRITE_ALL also takes the modules' permits from everyone
     * not listed, OVERWRITE_PERSON the listed persons' CRM modules not named.
     */
    private PB_SetCrmPermitRsp setCrmPermit(Session s, PB_SetCrmPermitReq req) {
        PB_SetCrmPermitRsp rsp = new PB_SetCrmPermitRsp();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            if (me == null || !me.admin) {
                rsp.result = ErrorCodes.ERR_NO_PERMISSION;
                return rsp;
            }
            List<PB_Permit> perms = req.perms == null ? new ArrayList<PB_Permit>() : req.perms;
            if (req.modules == null || req.modules.isEmpty()) {
                rsp.result = ErrorCodes.INVALID_PARAM;
                return rsp;
            }
            for (PB_Permit p : perms) {
                if (p.uid == null || !store.persons.containsKey(p.uid)) {
                    rsp.result = ErrorCodes.NOT_EXIST;
                    return rsp;
                }
            }
            Set<Long> listed = new HashSet<Long>();
            for (PB_PmtModule module : req.modules) {
                for (PB_Permit p : perms) {
                    listed.add(p.uid);
                    Store.Person person = store.persons.get(p.uid);
                    person.permits.put(module.name(), p.gids == null ? new ArrayList<Long>() : new ArrayList<Long>(p.gids));
                }
                if (req.type == PB_SetCrmPermitReq.PB_Type.OVERWRITE_ALL) {
                    for (Store.Person person : store.persons.values()) {
                        if (!listed.contains(person.pid)) {
                            person.permits.remove(module.name());
                        }
                    }
                }
            }
            if (req.type == PB_SetCrmPermitReq.PB_Type.OVERWRITE_PERSON) {
                // each listed person's record is overwritten: a CRM module not listed is taken
                for (PB_Permit p : perms) {
                    for (PB_PmtModule crm : CRM_MODULES) {
                        if (!req.modules.contains(crm)) {
                            store.persons.get(p.uid).permits.remove(crm.name());
                        }
                    }
                }
            }
            MoaServer.log("CRM permits " + req.modules + " of pids " + listed + " set by pid " + s.pid);
        }
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- others' visits

    /** The others' visits the person may read, signed from start (inclusive) to end (exclusive). */
    private List<PB_Legwork> others(Session s, long start, long end) throws IOException {
        List<PB_Legwork> found = new ArrayList<PB_Legwork>();
        for (PB_Legwork lw : all()) {
            if (lw.uid != null && lw.uid != s.pid && lw.lwtime >= start && lw.lwtime < end && mayRead(s, lw)) {
                found.add(lw);
            }
        }
        Collections.sort(found, new Comparator<PB_Legwork>() {
            public int compare(PB_Legwork a, PB_Legwork b) {
                return Long.compare(b.lwtime, a.lwtime);
            }
        });
        return found;
    }

    /** The start of the day of the time, in this server's zone. */
    private static long dayOf(long time) {
        ZoneId zone = ZoneId.systemDefault();
        return Instant.ofEpochMilli(time).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
    }

    private static long nextDay(long day) {
        ZoneId zone = ZoneId.systemDefault();
        return Instant.ofEpochMilli(day).atZone(zone).toLocalDate().plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
    }

    /**
     * The days with others' visits the person may read, newest first, each with its visit and
     * signer counts: BY_TIME those from stime to etime, else count days before prev_day.
     */
    private PB_GetCcTotalRsp ccTotal(Session s, PB_GetCcTotalReq req) throws IOException {
        boolean byTime = req.type == PB_GetCcTotalReq.PB_Type.BY_TIME;
        long start = byTime && req.stime != null ? req.stime : 0;
        long end = byTime && req.etime != null ? req.etime : Long.MAX_VALUE;
        if (!byTime && req.prev_day != null && req.prev_day > 0) {
            end = dayOf(req.prev_day);
        }
        Map<Long, List<PB_Legwork>> days = new TreeMap<Long, List<PB_Legwork>>(Collections.<Long>reverseOrder());
        PB_GetCcTotalRsp rsp = new PB_GetCcTotalRsp();
        for (PB_Legwork lw : others(s, start, end)) {
            long day = dayOf(lw.lwtime);
            if (!days.containsKey(day)) {
                days.put(day, new ArrayList<PB_Legwork>());
            }
            days.get(day).add(lw);
            rsp.earliest_day = day;
        }
        int count = byTime || req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
        rsp.daycnts = new ArrayList<PB_GetCcTotalRsp.PB_Record>();
        for (Map.Entry<Long, List<PB_Legwork>> e : days.entrySet()) {
            if (rsp.daycnts.size() >= count) {
                break;
            }
            PB_GetCcTotalRsp.PB_Record r = new PB_GetCcTotalRsp.PB_Record();
            r.day = e.getKey();
            r.lwcount = e.getValue().size();
            r.pscount = signers(e.getValue()).size();
            r.read = false;
            rsp.daycnts.add(r);
        }
        rsp.result = 0;
        return rsp;
    }

    private static Set<Long> signers(List<PB_Legwork> visits) {
        Set<Long> pids = new HashSet<Long>();
        for (PB_Legwork lw : visits) {
            pids.add(lw.uid);
        }
        return pids;
    }

    /** The groups of the others' visits the person may read from stime to etime, with their counts. */
    private PB_GetCcGroupsRsp ccGroups(Session s, PB_GetCcGroupsReq req) throws IOException {
        long start = req.stime == null ? 0 : req.stime;
        long end = req.etime == null || req.etime <= 0 ? Long.MAX_VALUE : req.etime;
        Map<Long, List<PB_Legwork>> groups = new TreeMap<Long, List<PB_Legwork>>();
        for (PB_Legwork lw : others(s, start, end)) {
            long gid = lw.gid == null ? 0 : lw.gid;
            if (!groups.containsKey(gid)) {
                groups.put(gid, new ArrayList<PB_Legwork>());
            }
            groups.get(gid).add(lw);
        }
        PB_GetCcGroupsRsp rsp = new PB_GetCcGroupsRsp();
        rsp.groups = new ArrayList<PB_GetCcGroupsRsp.PB_GroupStatic>();
        for (Map.Entry<Long, List<PB_Legwork>> e : groups.entrySet()) {
            PB_GetCcGroupsRsp.PB_GroupStatic g = new PB_GetCcGroupsRsp.PB_GroupStatic();
            g.gid = e.getKey();
            g.lwcount = e.getValue().size();
            g.pscount = signers(e.getValue()).size();
            rsp.groups.add(g);
        }
        rsp.result = 0;
        return rsp;
    }

    /**
     * The others' visits the person may read on the day, of the given groups (none: all), newest
     * first, count of them signed before prev_lwtime.
     */
    private PB_GetCcDetailRsp ccDetail(Session s, PB_GetCcDetailReq req) throws IOException {
        PB_GetCcDetailRsp rsp = new PB_GetCcDetailRsp();
        if (req.day == null || req.day <= 0) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        long day = dayOf(req.day);
        int count = req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
        rsp.legworks = new ArrayList<PB_Legwork>();
        for (PB_Legwork lw : others(s, day, nextDay(day))) {
            boolean inGroups = req.gids == null || req.gids.isEmpty() || req.gids.contains(lw.gid);
            boolean before = req.prev_lwtime == null || req.prev_lwtime <= 0 || lw.lwtime < req.prev_lwtime;
            if (inGroups && before && rsp.legworks.size() < count) {
                rsp.legworks.add(lw);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** Administrators switch return visits on or off. */
    private PB_SetReturnVisitSwitchRsp setSwitch(Session s, PB_SetReturnVisitSwitchReq req) {
        PB_SetReturnVisitSwitchRsp rsp = new PB_SetReturnVisitSwitchRsp();
        Store.Person me = store.persons.get(s.pid);
        if (me == null || !me.admin) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
            return rsp;
        }
        if (req.rtswitch == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", 1);
        record.addProperty("rtswitch", req.rtswitch.name());
        store.saveRecord(SWITCH, record, s.pid);
        rsp.result = 0;
        return rsp;
    }

    /** The legwork config in force: the one an administrator set, else the data file's (also for tests). */
    public static JsonObject config(Store store) {
        JsonObject set = store.record(CONFIG, 1);
        return set != null ? set : store.legwork;
    }

    /** Administrators set the config and whether a visit must name a customer; what is not sent stays. */
    private PB_SetLwConfigRsp setConfig(Session s, PB_SetLwConfigReq req) {
        PB_SetLwConfigRsp rsp = new PB_SetLwConfigRsp();
        Store.Person me = store.persons.get(s.pid);
        if (me == null || !me.admin) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
            return rsp;
        }
        if ((req.config == null && req.customer_required == null)
                || (req.customer_required != null && req.customer_required != 0 && req.customer_required != 1)) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        JsonObject old = config(store);
        JsonObject record = new JsonObject();
        record.addProperty("id", 1);
        record.addProperty("config", req.config != null ? req.config : old.get("config").getAsLong());
        record.addProperty("customer_required",
                req.customer_required != null ? req.customer_required : old.get("customer_required").getAsLong());
        store.saveRecord(CONFIG, record, s.pid);
        rsp.result = 0;
        return rsp;
    }

    /** The data file's fixed copy-to persons still in the company. */
    private List<Long> fixedCc() {
        List<Long> pids = new ArrayList<Long>();
        for (JsonElement e : store.legwork.getAsJsonArray("spec_cc")) {
            if (store.persons.containsKey(e.getAsLong())) {
                pids.add(e.getAsLong());
            }
        }
        return pids;
    }

    /** One visit, for whoever may read it. */
    private PB_GetLegworkRsp get(Session s, PB_GetLegworkReq req) throws IOException {
        PB_GetLegworkRsp rsp = new PB_GetLegworkRsp();
        JsonObject record = req.lwid == null ? null : store.record(LEGWORKS, req.lwid);
        if (record == null) {
            rsp.result = ErrorCodes.LEGWORK_RECORD_NOT_EXIST;
            return rsp;
        }
        PB_Legwork lw = decode(record);
        if (!mayRead(s, lw)) {
            rsp.result = ErrorCodes.LEGWORK_NO_PERMISSION;
            return rsp;
        }
        if (lw.uid == null || lw.uid != s.pid) {
            look(LOOK_LEGWORK, req.lwid, s.pid);
        }
        rsp.result = 0;
        rsp.legwork = lw;
        return rsp;
    }

    /** Keeps that the person read the item of the look module (PB_LookModule's number). */
    private void look(long module, long subid, long pid) {
        synchronized (store) {
            JsonObject record = store.record(LOOKS + module, subid);
            if (record == null) {
                record = new JsonObject();
                record.addProperty("id", subid);
                record.add("pids", new JsonArray());
            }
            if (!record.getAsJsonArray("pids").contains(new com.google.gson.JsonPrimitive(pid))) {
                record.getAsJsonArray("pids").add(pid);
            }
            store.saveRecord(LOOKS + module, record, pid);
        }
    }

    /**
     * Who read each asked item, as kept (field visits: when read by another than the signer); a
     * field visit the asker may not read is answered with no one.
     */
    private PB_LkGetLookRsp looks(Session s, PB_LkGetLookReq req) throws IOException {
        PB_LkGetLookRsp rsp = new PB_LkGetLookRsp();
        rsp.looks = new ArrayList<PB_LkLook>();
        for (PB_LkLook asked : req.looks == null ? new ArrayList<PB_LkLook>() : req.looks) {
            if (asked.module == null || asked.subid == null) {
                rsp.result = ErrorCodes.INVALID_PARAM;
                rsp.looks.clear();
                return rsp;
            }
            PB_LkLook look = new PB_LkLook();
            look.module = asked.module;
            look.subid = asked.subid;
            look.subpid = asked.subpid;
            look.did = store.company.did;
            look.look_pids = new ArrayList<Long>();
            JsonObject visit = asked.module == LOOK_LEGWORK ? store.record(LEGWORKS, asked.subid) : null;
            JsonObject record = store.record(LOOKS + asked.module, asked.subid);
            if (record != null && (asked.module != LOOK_LEGWORK || visit != null && mayRead(s, decode(visit)))) {
                for (JsonElement e : record.getAsJsonArray("pids")) {
                    look.look_pids.add(e.getAsLong());
                }
            }
            rsp.looks.add(look);
        }
        rsp.result = 0;
        return rsp;
    }

    /**
     * Its signer, the people it was copied to, an administrator, whoever holds the legwork
     * permit over a group of the signer (group 1: the whole company), and whoever was sent it in
     * a chat (a kept message carrying the visit, to him or a group of his, from one who may read it).
     */
    private boolean mayRead(Session s, PB_Legwork lw) {
        return mayRead(s.pid, lw, new HashSet<Long>());
    }

    private boolean mayRead(long pid, PB_Legwork lw, Set<Long> asked) {
        if ((lw.uid != null && lw.uid == pid) || (lw.cc != null && lw.cc.contains(pid))) {
            return true;
        }
        Store.Person me = store.persons.get(pid);
        if (me == null) {
            return false;
        }
        if (me.admin || (me.permits.containsKey("PMT_LEGWORK") && me.permits.get("PMT_LEGWORK").contains(AddressBookHandlers.COMPANY_GID))) {
            return true;
        }
        if (me.permits.containsKey("PMT_LEGWORK") && lw.uid != null) {
            for (Store.Group g : store.groupsOf(lw.uid)) {
                if (me.permits.get("PMT_LEGWORK").contains(g.gid)) {
                    return true;
                }
            }
        }
        return asked.add(pid) && forwardedTo(pid, lw, asked);
    }

    /** Whether a chat message delivered to pid (or to a group of his) carries the visit, sent by one who may read it. */
    private boolean forwardedTo(long pid, PB_Legwork lw, Set<Long> asked) {
        List<Store.ChatMessage> delivered = new ArrayList<Store.ChatMessage>();
        for (Store.ChatMessage m : store.userMessages(pid, 0)) {
            if (m.toPid == pid) {
                delivered.add(m);
            }
        }
        for (Store.Group g : store.groupsOf(pid)) {
            delivered.addAll(store.groupMessages(g.gid, 0, false, 0));
        }
        for (Store.ChatMessage m : delivered) {
            try {
                List<PB_Attachment> atts = m.gid == 0 ? wire.parseFrom(m.body, com.garsadex.pocket.protobuf.PB_ImUserMessage.class).atts
                        : wire.parseFrom(m.body, com.garsadex.pocket.protobuf.PB_ImGroupMessage.class).atts;
                for (PB_Attachment a : atts == null ? new ArrayList<PB_Attachment>() : atts) {
                    if (a.typeinfo != null && a.value != null && "legWork".equals(new String(a.typeinfo.toByteArray(), StandardCharsets.UTF_8))
                            && new JsonParser().parse(new String(a.value.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject().get("legWorkSid").getAsLong() == lw.lwid
                            && m.fromPid != pid && mayRead(m.fromPid, lw, asked)) {
                        return true;
                    }
                }
            } catch (IOException | RuntimeException e) {
                // not a message the stand-in can read: it carries no visit
            }
        }
        return false;
    }

    /**
     * The visit's log (attachment "legworkLog"), written as it is signed or edited: the place its
     * customer has then (kept by CustomerHandlers) and that place's distance in metres from where
     * the visit was signed. A visit whose customer has no place gets none; a log the client sent
     * is dropped.
     */
    private void logCustomer(PB_Legwork lw) {
        List<PB_Attachment> atts = new ArrayList<PB_Attachment>();
        for (PB_Attachment a : lw.atts == null ? new ArrayList<PB_Attachment>() : lw.atts) {
            if (a.typeinfo == null || !"legworkLog".equals(new String(a.typeinfo.toByteArray(), StandardCharsets.UTF_8))) {
                atts.add(a);
            }
        }
        PB_Customer c;
        synchronized (store) {
            c = lw.customer_id == null ? null : store.customers.get(lw.customer_id);
        }
        if (c != null && c.post != null && c.post.lat != null && c.post.lon != null) {
            JsonObject log = new JsonObject();
            log.addProperty("address", c.post.mapaddr);
            log.addProperty("distance", CustomerHandlers.metres(lw.pos.lat, lw.pos.lon, c.post.lat, c.post.lon));
            log.addProperty("latitude", c.post.lat);
            log.addProperty("longtitude", c.post.lon);
            PB_Attachment att = new PB_Attachment();
            att.typeinfo = com.squareup.wire.ByteString.of("legworkLog".getBytes(StandardCharsets.UTF_8));
            att.value = com.squareup.wire.ByteString.of(log.toString().getBytes(StandardCharsets.UTF_8));
            atts.add(att);
        }
        lw.atts = atts;
    }

    private void save(PB_Legwork lw) {
        JsonObject record = new JsonObject();
        record.addProperty("id", lw.lwid);
        record.addProperty("pb", Base64.getEncoder().encodeToString(lw.toByteArray()));
        store.saveRecord(LEGWORKS, record, lw.uid);
    }

    private PB_Legwork decode(JsonObject record) throws IOException {
        return wire.parseFrom(Base64.getDecoder().decode(record.get("pb").getAsString()), PB_Legwork.class);
    }

    private List<PB_Legwork> all() throws IOException {
        List<PB_Legwork> list = new ArrayList<PB_Legwork>();
        JsonArray records = store.listRecords(LEGWORKS, null, null);
        for (JsonElement e : records) {
            list.add(decode(e.getAsJsonObject()));
        }
        return list;
    }
}
