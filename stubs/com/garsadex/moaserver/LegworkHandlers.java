// Stand-in for the company server (not part of the app): its field visit (legwork) service, server
// type 55 (ProtocolCodes GET_LOCATE_MODE .. LW_GET_CC_CONFIG). The server time a visit is signed
// with, the company's locate mode and legwork config, signing a visit in (LW_ADD_LEGWORK), the list
// of one's own visits and reading one visit. Visits are kept in the Store's records (collection
// "legwork"): the PB_Legwork as the server completed it.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_AddLegworkReq;
import com.garsadex.pocket.protobuf.PB_AddLegworkRsp;
import com.garsadex.pocket.protobuf.PB_GetLegworkReq;
import com.garsadex.pocket.protobuf.PB_GetLegworkRsp;
import com.garsadex.pocket.protobuf.PB_GetLegworksReq;
import com.garsadex.pocket.protobuf.PB_GetLegworksRsp;
import com.garsadex.pocket.protobuf.PB_GetLocateModeRsp;
import com.garsadex.pocket.protobuf.PB_GetLwConfigRsp;
import com.garsadex.pocket.protobuf.PB_GetServerTimestampRsp;
import com.garsadex.pocket.protobuf.PB_Legwork;
import com.garsadex.pocket.protobuf.PB_LocateMode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The legwork handlers, and a reader of the stored visits. */
public final class LegworkHandlers {

    static final String LEGWORKS = "legwork";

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
            // one location per visit: no sign-out is asked for
            PB_GetLocateModeRsp rsp = new PB_GetLocateModeRsp();
            rsp.result = 0;
            rsp.mode = PB_LocateMode.ONCE;
            return rsp;
        });
        server.on(ProtocolCodes.GET_LW_CONFIG, (s, body) -> {
            PB_GetLwConfigRsp rsp = new PB_GetLwConfigRsp();
            rsp.result = 0;
            rsp.config = 0L;
            rsp.customer_required = 0L;
            return rsp;
        });
        server.on(ProtocolCodes.LW_ADD_LEGWORK, (s, body) -> h.add(s, h.wire.parseFrom(body, PB_AddLegworkReq.class)));
        server.on(ProtocolCodes.LW_GET_LEGWORKS, (s, body) -> h.list(s, h.wire.parseFrom(body, PB_GetLegworksReq.class)));
        server.on(ProtocolCodes.LW_GET_LEGWORK, (s, body) -> h.get(s, h.wire.parseFrom(body, PB_GetLegworkReq.class)));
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
        lw.ver = 1;
        lw.publish_time = now;
        lw.modify_time = now;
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
        rsp.result = 0;
        rsp.legwork = lw;
        return rsp;
    }

    /**
     * Its signer, the people it was copied to, an administrator, and whoever holds the legwork
     * permit over a group of the signer (-1: every group).
     */
    private boolean mayRead(Session s, PB_Legwork lw) {
        if ((lw.uid != null && lw.uid == s.pid) || (lw.cc != null && lw.cc.contains(s.pid))) {
            return true;
        }
        Store.Person me = store.persons.get(s.pid);
        if (me == null) {
            return false;
        }
        if (me.admin || (me.permits.containsKey("PMT_LEGWORK") && me.permits.get("PMT_LEGWORK").contains(-1L))) {
            return true;
        }
        if (me.permits.containsKey("PMT_LEGWORK") && lw.uid != null) {
            for (Store.Group g : store.groupsOf(lw.uid)) {
                if (me.permits.get("PMT_LEGWORK").contains(g.gid)) {
                    return true;
                }
            }
        }
        return false;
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
