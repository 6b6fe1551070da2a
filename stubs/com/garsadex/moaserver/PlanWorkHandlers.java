// Stand-in for the company server (not part of the app): its plan-work (排班) service, server
// type 80. The app itself syncs the person's day (PW_SYNC), clocks in and out of the day's shift
// (80/5, ProtocolCodes.tv) and lists the plans it manages (PW_GET_MAN_LIST); plans are made on the company's web console, which
// publish(...) stands for. Plans and clocks are kept in the Store's records (collections
// "planwork" and "planwork_clock"): the PB_PwBase with its PB_PwShift, and each PB_PwClock.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_PwBase;
import com.garsadex.pocket.protobuf.PB_PwClock;
import com.garsadex.pocket.protobuf.PB_PwClockException;
import com.garsadex.pocket.protobuf.PB_PwClockReq;
import com.garsadex.pocket.protobuf.PB_PwClockRsp;
import com.garsadex.pocket.protobuf.PB_PwGetManListReq;
import com.garsadex.pocket.protobuf.PB_PwGetManListRsp;
import com.garsadex.pocket.protobuf.PB_PwRecord;
import com.garsadex.pocket.protobuf.PB_PwShift;
import com.garsadex.pocket.protobuf.PB_PwShiftDetail;
import com.garsadex.pocket.protobuf.PB_PwSyncReq;
import com.garsadex.pocket.protobuf.PB_PwSyncRsp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

/** The plan-work handlers, the console's publish, and a reader of the stored clocks. */
public final class PlanWorkHandlers {

    static final String PLANS = "planwork";
    static final String CLOCKS = "planwork_clock";
    /** PB_PwClockType: begin and end of work. */
    private static final int BEG_WORK = 0;
    /** PB_PwClockResult: normal, outside the place, late, early; PB_PwClockExceptionType of the last three. */
    private static final int SUCCESS = 1, OUT = 2, LATE = 3, EARLY = 4;
    private static final int[] EXCEPTION_TYPE = {0, 0, 2, 0, 1};

    private final Store store;
    private final Wire wire = new Wire();

    private PlanWorkHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final PlanWorkHandlers h = new PlanWorkHandlers(server.store);
        server.on(ProtocolCodes.PW_SYNC, (s, body) -> h.sync(s, h.wire.parseFrom(body, PB_PwSyncReq.class)));
        server.on(ProtocolCodes.tv, (s, body) -> h.clock(s, h.wire.parseFrom(body, PB_PwClockReq.class)));
        server.on(ProtocolCodes.PW_GET_MAN_LIST, (s, body) -> h.manList(s, h.wire.parseFrom(body, PB_PwGetManListReq.class)));
    }

    /**
     * The web console's publishing of a plan: its persons (pids, or members of gids, less
     * exclude_pids) work the shift every day. The plan gets an id and version 1, the shift an id.
     */
    public static long publish(Store store, PB_PwBase base, PB_PwShift shift) {
        base.b_id = store.newId();
        base.version = 1;
        shift.sf_id = store.newId();
        shift.version = 1;
        JsonObject record = new JsonObject();
        record.addProperty("id", base.b_id);
        record.addProperty("base", Base64.getEncoder().encodeToString(base.toByteArray()));
        record.addProperty("shift", Base64.getEncoder().encodeToString(shift.toByteArray()));
        store.saveRecord(PLANS, record, 0);
        MoaServer.log("plan work " + base.b_id + " published for " + base.pids + " / groups " + base.gids);
        return base.b_id;
    }

    /** The stored clocks, oldest first (for tests and tools). */
    public static List<PB_PwClock> clocks(Store store) throws IOException {
        PlanWorkHandlers h = new PlanWorkHandlers(store);
        List<PB_PwClock> list = new ArrayList<PB_PwClock>();
        for (JsonElement e : store.listRecords(CLOCKS, null, null)) {
            list.add(h.wire.parseFrom(Base64.getDecoder().decode(e.getAsJsonObject().get("pb").getAsString()), PB_PwClock.class));
        }
        return list;
    }

    // ---------------------------------------------------------------- sync

    /**
     * The person's day: today's record of the plan the person works (none: using false, no
     * record), its shift, and the person's clocks of today when asked for.
     */
    private PB_PwSyncRsp sync(Session s, PB_PwSyncReq req) throws IOException {
        long now = System.currentTimeMillis();
        long today = startOfDay(now);
        PB_PwSyncRsp rsp = new PB_PwSyncRsp();
        rsp.result = 0;
        rsp.date = today;
        rsp.blank = false;
        rsp.none = false;
        if (req.sync_ctrl != null && Boolean.TRUE.equals(req.sync_ctrl.server_time)) {
            rsp.server_time = now;
        }
        JsonObject plan = planOf(s.pid);
        rsp.using = plan != null;
        if (plan != null) {
            PB_PwRecord record = new PB_PwRecord();
            record.bs = base(plan);
            record.r_b_id = record.bs.b_id;
            record.date = today;
            record.begin_date = today;
            rsp.now_r_bs = record;
            rsp.now_sf = shift(plan);
            if (req.sync_ctrl == null || !Boolean.FALSE.equals(req.sync_ctrl.clocks)) {
                rsp.now_clocks = clocksOf(s.pid, today);
            }
        }
        return rsp;
    }

    // ---------------------------------------------------------------- clock

    /**
     * A clock of today's shift of the plan the person works, once per shift item (index and
     * type), inside the item's window (begin..end, offsets from the day's start). After the
     * standard time for the begin of work: late; before it for the end of work: early; farther
     * from the plan's place than its deviation: out. Those are kept as the clock's exception.
     */
    private PB_PwClockRsp clock(Session s, PB_PwClockReq req) throws IOException {
        PB_PwClockRsp rsp = new PB_PwClockRsp();
        long now = System.currentTimeMillis();
        long today = startOfDay(now);
        rsp.server_current_time = now;
        PB_PwClock c = req.clock;
        JsonObject plan = planOf(s.pid);
        if (plan == null) {
            rsp.result = ErrorCodes.PW_CLOCK_NO_SCHEDULE;
            return rsp;
        }
        PB_PwBase base = base(plan);
        PB_PwShift shift = shift(plan);
        if (c == null || c.index == null || c.clock_type == null || !base.b_id.equals(c.b_id)
                || !shift.sf_id.equals(c.sf_id)) {
            rsp.result = c == null ? ErrorCodes.INVALID_PARAM : ErrorCodes.PW_CLOCK_SHIFT_CHANGED;
            rsp.sf = shift;
            return rsp;
        }
        PB_PwShiftDetail item = null;
        for (PB_PwShiftDetail d : shift.details) {
            if (c.index.equals(d.index) && c.clock_type.equals(d.clock_type)) {
                item = d;
            }
        }
        if (item == null) {
            rsp.result = ErrorCodes.PW_CLOCK_NOT_IN_SHIFT;
            return rsp;
        }
        for (PB_PwClock done : clocksOf(s.pid, today)) {
            if (c.index.equals(done.index) && c.clock_type.equals(done.clock_type)) {
                rsp.result = ErrorCodes.PW_CLOCK_REPEATED;
                return rsp;
            }
        }
        long offset = now - today;
        if (item.begin != null && offset < item.begin) {
            rsp.result = ErrorCodes.PW_CLOCK_TOO_EARLY;
            return rsp;
        }
        if (item.end != null && offset > item.end) {
            rsp.result = ErrorCodes.PW_CLOCK_TOO_LATE;
            return rsp;
        }
        int result = SUCCESS;
        long standard = item.standard == null ? offset : item.standard;
        if (c.clock_type == BEG_WORK ? offset > standard : offset < standard) {
            result = c.clock_type == BEG_WORK ? LATE : EARLY;
        }
        if (base.deviation != null && base.gps_location != null && base.gps_location.point != null
                && (c.location == null || c.location.point == null
                        || distance(base.gps_location.point.latitude, base.gps_location.point.longitude,
                                c.location.point.latitude, c.location.point.longitude) > base.deviation)) {
            result = OUT;
        }
        c.exception = null;
        if (result != SUCCESS) {
            c.exception = new PB_PwClockException();
            c.exception.exception_type = EXCEPTION_TYPE[result];
        }
        c.clock_id = store.newId();
        c.clock_time = now;
        c.date = today;
        c.r_b_id = base.b_id;
        JsonObject record = new JsonObject();
        record.addProperty("id", c.clock_id);
        record.addProperty("pid", s.pid);
        record.addProperty("date", today);
        record.addProperty("pb", Base64.getEncoder().encodeToString(c.toByteArray()));
        store.saveRecord(CLOCKS, record, s.pid);
        MoaServer.log("plan work clock " + c.clock_id + " by pid " + s.pid + ": item " + c.index + " type "
                + c.clock_type + ", result " + result);
        rsp.result = 0;
        rsp.clock_id = c.clock_id;
        rsp.clock_time = now;
        rsp.clock_result = result;
        rsp.sf = shift;
        return rsp;
    }

    // ---------------------------------------------------------------- plans the asker manages

    /**
     * The plans the asker may look at (the plan management and statistics lists): those naming
     * the asker among look_up_pids, every plan for an administrator; by id after last_b_id, at
     * most count. flag is 1 when the asker sees every stored plan (none left to ask rights for).
     */
    private PB_PwGetManListRsp manList(Session s, PB_PwGetManListReq req) throws IOException {
        PB_PwGetManListRsp rsp = new PB_PwGetManListRsp();
        Store.Person me = store.persons.get(s.pid);
        long after = req.last_b_id != null ? req.last_b_id : 0;
        int count = req.count != null && req.count > 0 ? req.count : 15;
        List<PB_PwBase> seen = new ArrayList<PB_PwBase>();
        int all = 0;
        for (JsonElement e : store.listRecords(PLANS, null, null)) {
            PB_PwBase b = base(e.getAsJsonObject());
            all++;
            if ((me != null && me.admin) || (b.look_up_pids != null && b.look_up_pids.contains(s.pid))) {
                seen.add(b);
            }
        }
        rsp.flag = seen.size() == all ? 1 : 0;
        seen.sort((a, b) -> Long.compare(a.b_id, b.b_id));
        List<PB_PwBase> page = new ArrayList<PB_PwBase>();
        for (PB_PwBase b : seen) {
            if (b.b_id > after && page.size() < count) {
                page.add(b);
            }
        }
        rsp.result = 0;
        rsp.bss = page;
        return rsp;
    }

    // ---------------------------------------------------------------- storage

    /** The newest plan the person works: named in pids or a member of one of gids, not excluded. */
    private JsonObject planOf(long pid) throws IOException {
        JsonObject found = null;
        for (JsonElement e : store.listRecords(PLANS, null, null)) {
            PB_PwBase b = base(e.getAsJsonObject());
            boolean in = b.pids != null && b.pids.contains(pid);
            if (!in && b.gids != null) {
                for (Store.Group g : store.groupsOf(pid)) {
                    in |= b.gids.contains(g.gid);
                }
            }
            if (in && (b.exclude_pids == null || !b.exclude_pids.contains(pid))) {
                found = e.getAsJsonObject();
            }
        }
        return found;
    }

    private List<PB_PwClock> clocksOf(long pid, long day) throws IOException {
        List<PB_PwClock> list = new ArrayList<PB_PwClock>();
        for (JsonElement e : store.listRecords(CLOCKS, "pid", String.valueOf(pid))) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("date").getAsLong() == day) {
                list.add(wire.parseFrom(Base64.getDecoder().decode(o.get("pb").getAsString()), PB_PwClock.class));
            }
        }
        return list;
    }

    private PB_PwBase base(JsonObject plan) throws IOException {
        return wire.parseFrom(Base64.getDecoder().decode(plan.get("base").getAsString()), PB_PwBase.class);
    }

    private PB_PwShift shift(JsonObject plan) throws IOException {
        return wire.parseFrom(Base64.getDecoder().decode(plan.get("shift").getAsString()), PB_PwShift.class);
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Metres between two points (haversine). */
    private static double distance(Double lat1, Double lon1, Double lat2, Double lon2) {
        if (lat1 == null || lon1 == null || lat2 == null || lon2 == null) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
