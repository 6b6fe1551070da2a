// Stand-in for the company server (not part of the app): its plan-work (排班) service, server
// type 80. The app syncs the person's day (PW_SYNC), clocks in and out of the day's shift (80/5,
// ProtocolCodes.tv) and adds reasons to clocks (PW_CLOCK_EXTRA); administrators make shifts and
// plans (a plan: its persons, viewers, place and deviation, and its tables, one per week or month,
// naming each person's shift per day), continue them and read the statistics computed from the
// clocks; persons read their tables and keep their auto-sign settings. A plan from the company's
// web console, which publish(...) stands for, has one shift for every day. Kept in the Store's
// records: "planwork" (the PB_PwBase, a console plan's PB_PwShift, the tables with their PB_PwList),
// "planwork_shift" (PB_PwShift), "planwork_clock" (PB_PwClock) and "planwork_user_set" (PB_PwUserSet).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_PwBase;
import com.garsadex.pocket.protobuf.PB_PwBaseCreateReq;
import com.garsadex.pocket.protobuf.PB_PwBaseCreateRsp;
import com.garsadex.pocket.protobuf.PB_PwBaseDeleteReq;
import com.garsadex.pocket.protobuf.PB_PwBaseDeleteRsp;
import com.garsadex.pocket.protobuf.PB_PwBaseModifyReq;
import com.garsadex.pocket.protobuf.PB_PwBaseModifyRsp;
import com.garsadex.pocket.protobuf.PB_PwCell;
import com.garsadex.pocket.protobuf.PB_PwClock;
import com.garsadex.pocket.protobuf.PB_PwClockDetail;
import com.garsadex.pocket.protobuf.PB_PwClockException;
import com.garsadex.pocket.protobuf.PB_PwClockExtraReq;
import com.garsadex.pocket.protobuf.PB_PwClockExtraRsp;
import com.garsadex.pocket.protobuf.PB_PwClockReq;
import com.garsadex.pocket.protobuf.PB_PwClockRsp;
import com.garsadex.pocket.protobuf.PB_PwCreateBaseListReq;
import com.garsadex.pocket.protobuf.PB_PwCreateBaseListRsp;
import com.garsadex.pocket.protobuf.PB_PwDayClockStat;
import com.garsadex.pocket.protobuf.PB_PwGetBaseReq;
import com.garsadex.pocket.protobuf.PB_PwGetBaseRsp;
import com.garsadex.pocket.protobuf.PB_PwGetDateListReq;
import com.garsadex.pocket.protobuf.PB_PwGetDateListRsp;
import com.garsadex.pocket.protobuf.PB_PwGetDayClockStatDetailReq;
import com.garsadex.pocket.protobuf.PB_PwGetDayClockStatDetailRsp;
import com.garsadex.pocket.protobuf.PB_PwGetDayClockStatListReq;
import com.garsadex.pocket.protobuf.PB_PwGetDayClockStatListRsp;
import com.garsadex.pocket.protobuf.PB_PwGetDayClockStatReq;
import com.garsadex.pocket.protobuf.PB_PwGetDayClockStatRsp;
import com.garsadex.pocket.protobuf.PB_PwGetFreeDateListReq;
import com.garsadex.pocket.protobuf.PB_PwGetFreeDateListRsp;
import com.garsadex.pocket.protobuf.PB_PwGetICanLookRsp;
import com.garsadex.pocket.protobuf.PB_PwGetManListReq;
import com.garsadex.pocket.protobuf.PB_PwGetManListRsp;
import com.garsadex.pocket.protobuf.PB_PwGetReportItemStatReq;
import com.garsadex.pocket.protobuf.PB_PwGetReportItemStatRsp;
import com.garsadex.pocket.protobuf.PB_PwGetReportStatDetailReq;
import com.garsadex.pocket.protobuf.PB_PwGetReportStatDetailRsp;
import com.garsadex.pocket.protobuf.PB_PwGetReportStatListReq;
import com.garsadex.pocket.protobuf.PB_PwGetReportStatListRsp;
import com.garsadex.pocket.protobuf.PB_PwGetStatListReq;
import com.garsadex.pocket.protobuf.PB_PwGetStatListRsp;
import com.garsadex.pocket.protobuf.PB_PwGetStatPermitRsp;
import com.garsadex.pocket.protobuf.PB_PwList;
import com.garsadex.pocket.protobuf.PB_PwPerson;
import com.garsadex.pocket.protobuf.PB_PwRecord;
import com.garsadex.pocket.protobuf.PB_PwReportClockStat;
import com.garsadex.pocket.protobuf.PB_PwShift;
import com.garsadex.pocket.protobuf.PB_PwShiftAddReq;
import com.garsadex.pocket.protobuf.PB_PwShiftAddRsp;
import com.garsadex.pocket.protobuf.PB_PwShiftDeleteReq;
import com.garsadex.pocket.protobuf.PB_PwShiftDeleteRsp;
import com.garsadex.pocket.protobuf.PB_PwShiftDetail;
import com.garsadex.pocket.protobuf.PB_PwShiftGetListReq;
import com.garsadex.pocket.protobuf.PB_PwShiftGetListRsp;
import com.garsadex.pocket.protobuf.PB_PwShiftGetUsingReq;
import com.garsadex.pocket.protobuf.PB_PwShiftGetUsingRsp;
import com.garsadex.pocket.protobuf.PB_PwShiftModifyReq;
import com.garsadex.pocket.protobuf.PB_PwShiftModifyRsp;
import com.garsadex.pocket.protobuf.PB_PwShiftRecord;
import com.garsadex.pocket.protobuf.PB_PwStatCond;
import com.garsadex.pocket.protobuf.PB_PwSyncReq;
import com.garsadex.pocket.protobuf.PB_PwSyncRsp;
import com.garsadex.pocket.protobuf.PB_PwUserGetAutoSignRsp;
import com.garsadex.pocket.protobuf.PB_PwUserGetDateListReq;
import com.garsadex.pocket.protobuf.PB_PwUserGetDateListRsp;
import com.garsadex.pocket.protobuf.PB_PwUserGetDetailListReq;
import com.garsadex.pocket.protobuf.PB_PwUserGetDetailListRsp;
import com.garsadex.pocket.protobuf.PB_PwUserSet;
import com.garsadex.pocket.protobuf.PB_PwUserSetAutoSignReq;
import com.garsadex.pocket.protobuf.PB_PwUserSetAutoSignRsp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The plan-work handlers, the console's publish, and a reader of the stored clocks. */
public final class PlanWorkHandlers {

    static final String PLANS = "planwork";
    static final String CLOCKS = "planwork_clock";
    static final String SHIFTS = "planwork_shift";
    static final String USER_SETS = "planwork_user_set";
    private static final long DAY = 86400000L;
    /** A new plan's deviation (metres) until changed. */
    private static final double DEFAULT_DEVIATION = 300;
    /** New shifts' colours, by their number. */
    private static final String[] COLORS = {"#4FA3F7", "#F5A623", "#7ED321", "#BD10E0", "#F8555A", "#50E3C2"};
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
        server.on(ProtocolCodes.PW_GET_STAT_PERMIT, (s, body) -> h.statPermit(s));
        server.on(ProtocolCodes.PW_GET_I_CAN_LOOK, (s, body) -> h.canLook(s));
        server.on(ProtocolCodes.PW_SHIFT_GET_LIST, (s, body) -> h.shiftList(h.wire.parseFrom(body, PB_PwShiftGetListReq.class)));
        server.on(ProtocolCodes.PW_SHIFT_ADD, (s, body) -> h.shiftAdd(s, h.wire.parseFrom(body, PB_PwShiftAddReq.class)));
        server.on(ProtocolCodes.PW_SHIFT_MODIFY, (s, body) -> h.shiftModify(s, h.wire.parseFrom(body, PB_PwShiftModifyReq.class)));
        server.on(ProtocolCodes.PW_SHIFT_DELETE, (s, body) -> h.shiftDelete(s, h.wire.parseFrom(body, PB_PwShiftDeleteReq.class)));
        server.on(ProtocolCodes.PW_SHIFT_GET_USING, (s, body) -> h.shiftUsing(h.wire.parseFrom(body, PB_PwShiftGetUsingReq.class)));
        server.on(ProtocolCodes.PW_BASE_CREATE, (s, body) -> h.create(s, h.wire.parseFrom(body, PB_PwBaseCreateReq.class)));
        server.on(ProtocolCodes.PW_CREATE_BASE_LIST, (s, body) -> h.createList(s, h.wire.parseFrom(body, PB_PwCreateBaseListReq.class)));
        server.on(ProtocolCodes.PW_BASE_DELETE, (s, body) -> h.delete(s, h.wire.parseFrom(body, PB_PwBaseDeleteReq.class)));
        server.on(ProtocolCodes.PW_BASE_MODIFY, (s, body) -> h.modify(s, h.wire.parseFrom(body, PB_PwBaseModifyReq.class)));
        server.on(ProtocolCodes.PW_GET_BASE, (s, body) -> h.getBase(s, h.wire.parseFrom(body, PB_PwGetBaseReq.class)));
        server.on(ProtocolCodes.PW_GET_DATE_LIST, (s, body) -> h.dateList(s, h.wire.parseFrom(body, PB_PwGetDateListReq.class)));
        server.on(ProtocolCodes.PW_GET_FREE_DATE_LIST, (s, body) -> h.freeDates(s, h.wire.parseFrom(body, PB_PwGetFreeDateListReq.class)));
        server.on(ProtocolCodes.PW_USER_GET_DETAIL_LIST, (s, body) -> h.table(s, h.wire.parseFrom(body, PB_PwUserGetDetailListReq.class)));
        server.on(ProtocolCodes.PW_USER_GET_DATE_LIST, (s, body) -> h.myRecords(s, h.wire.parseFrom(body, PB_PwUserGetDateListReq.class)));
        server.on(ProtocolCodes.PW_USER_GET_AUTO_SIGN, (s, body) -> h.getAutoSign(s));
        server.on(ProtocolCodes.PW_USER_SET_AUTO_SIGN, (s, body) -> h.setAutoSign(s, h.wire.parseFrom(body, PB_PwUserSetAutoSignReq.class)));
        server.on(ProtocolCodes.PW_CLOCK_EXTRA, (s, body) -> h.clockExtra(s, h.wire.parseFrom(body, PB_PwClockExtraReq.class)));
        server.on(ProtocolCodes.PW_GET_DAY_CLOCK_STAT, (s, body) -> h.dayStat(s, h.wire.parseFrom(body, PB_PwGetDayClockStatReq.class)));
        server.on(ProtocolCodes.PW_GET_DAY_CLOCK_STAT_LIST, (s, body) -> h.dayStatList(s, h.wire.parseFrom(body, PB_PwGetDayClockStatListReq.class)));
        server.on(ProtocolCodes.PW_GET_DAY_CLOCK_STAT_DETAIL, (s, body) -> h.dayStatDetail(s, h.wire.parseFrom(body, PB_PwGetDayClockStatDetailReq.class)));
        server.on(ProtocolCodes.PW_GET_REPORT_STAT_LIST, (s, body) -> h.reportList(s, h.wire.parseFrom(body, PB_PwGetReportStatListReq.class)));
        server.on(ProtocolCodes.PW_GET_REPORT_STAT_DETAIL, (s, body) -> h.reportDetail(s, h.wire.parseFrom(body, PB_PwGetReportStatDetailReq.class)));
        server.on(ProtocolCodes.PW_GET_REPORT_ITEM_STAT, (s, body) -> h.reportItems(s, h.wire.parseFrom(body, PB_PwGetReportItemStatReq.class)));
        server.on(ProtocolCodes.PW_GET_STAT_LIST, (s, body) -> h.statDates(s, h.wire.parseFrom(body, PB_PwGetStatListReq.class)));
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

    /** The person's kept auto-sign switch, or null before the person saved one (for tests and tools). */
    public static Boolean autoSign(Store store, long pid) throws IOException {
        JsonObject kept = store.record(USER_SETS, pid);
        return kept == null ? null : new PlanWorkHandlers(store).decode(kept, PB_PwUserSet.class).auto_sign;
    }

    // ---------------------------------------------------------------- sync

    /**
     * The person's day: today's record of the plan the person works (none: using false, no
     * record), the person's shift of today (none: blank), and the person's clocks of today when
     * asked for.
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
            rsp.now_r_bs = recordOn(plan, today);
            rsp.now_sf = shiftOn(plan, s.pid, today);
            rsp.blank = rsp.now_sf == null;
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
        PB_PwShift shift = shiftOn(plan, s.pid, today);
        if (shift == null) {
            rsp.result = ErrorCodes.PW_CLOCK_NO_SCHEDULE;
            return rsp;
        }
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
                rsp.result = ErrorCodes.PLANWORK_CLOCK_EXIST;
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
        c.r_b_id = recordOn(plan, today).r_b_id;
        saveClock(s.pid, c);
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

    // ---------------------------------------------------------------- statistics permit

    /** 2 (may look) for an administrator or a viewer of some plan, else 3 (none). */
    private PB_PwGetStatPermitRsp statPermit(Session s) throws IOException {
        PB_PwGetStatPermitRsp rsp = new PB_PwGetStatPermitRsp();
        rsp.result = 0;
        rsp.status = 3;
        for (JsonElement e : store.listRecords(PLANS, null, null)) {
            if (mayLook(s.pid, base(e.getAsJsonObject()))) {
                rsp.status = 2;
            }
        }
        Store.Person me = store.persons.get(s.pid);
        if (me != null && me.admin) {
            rsp.status = 2;
        }
        return rsp;
    }

    /** Every plan, islook 1 where the asker already may look at it; all_look 1 when at all of them. */
    private PB_PwGetICanLookRsp canLook(Session s) throws IOException {
        PB_PwGetICanLookRsp rsp = new PB_PwGetICanLookRsp();
        rsp.result = 0;
        rsp.list = new ArrayList<PB_PwGetICanLookRsp.PB_List>();
        rsp.all_look = 1;
        for (JsonElement e : store.listRecords(PLANS, null, null)) {
            PB_PwGetICanLookRsp.PB_List item = new PB_PwGetICanLookRsp.PB_List();
            item.bs = base(e.getAsJsonObject());
            item.islook = mayLook(s.pid, item.bs) ? 1 : 0;
            rsp.all_look &= item.islook;
            rsp.list.add(item);
        }
        rsp.ended = 1;
        return rsp;
    }

    // ---------------------------------------------------------------- shifts

    /** The shifts by id, after last_sf_id, at most count (0: all); flag 1 when more are left. */
    private PB_PwShiftGetListRsp shiftList(PB_PwShiftGetListReq req) throws IOException {
        PB_PwShiftGetListRsp rsp = new PB_PwShiftGetListRsp();
        long after = req.last_sf_id != null ? req.last_sf_id : 0;
        long count = req.count != null && req.count > 0 ? req.count : Long.MAX_VALUE;
        rsp.sfs = new ArrayList<PB_PwShift>();
        rsp.flag = 0;
        for (PB_PwShift sf : shifts()) {
            if (sf.sf_id > after) {
                if (rsp.sfs.size() < count) {
                    rsp.sfs.add(sf);
                } else {
                    rsp.flag = 1;
                }
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /**
     * A new shift (administrators): its items in order, each ending after it begins. Without a
     * name it is named by the first letter no other shift bears, and coloured by its number; a
     * name given empty is refused.
     */
    private PB_PwShiftAddRsp shiftAdd(Session s, PB_PwShiftAddReq req) throws IOException {
        PB_PwShiftAddRsp rsp = new PB_PwShiftAddRsp();
        PB_PwShift sf = req.sf;
        rsp.result = !isAdmin(s.pid) ? ErrorCodes.PLANWORK_NO_PERMISSION
                : sf == null || !validDetails(sf.details) || sf.name != null && sf.name.trim().isEmpty()
                        ? ErrorCodes.PLANWORK_PARAM_ERROR : 0;
        if (rsp.result != 0) {
            return rsp;
        }
        List<PB_PwShift> all = shifts();
        if (sf.name == null) {
            for (char letter = 'A'; sf.name == null; letter++) {
                boolean taken = false;
                for (PB_PwShift other : all) {
                    taken |= String.valueOf(letter).equals(other.name);
                }
                sf.name = taken ? null : String.valueOf(letter);
            }
        }
        if (sf.color == null) {
            sf.color = COLORS[all.size() % COLORS.length];
        }
        sf.sf_id = store.newId();
        sf.version = 1;
        openAllDay(sf.details);
        saveShift(sf);
        MoaServer.log("plan work shift " + sf.sf_id + " " + sf.name + " added by pid " + s.pid);
        rsp.sf_id = sf.sf_id;
        rsp.version = sf.version;
        rsp.name = sf.name;
        rsp.color = sf.color;
        return rsp;
    }

    /** New items (and a name, when given) of a kept shift; the version goes up. */
    private PB_PwShiftModifyRsp shiftModify(Session s, PB_PwShiftModifyReq req) throws IOException {
        PB_PwShiftModifyRsp rsp = new PB_PwShiftModifyRsp();
        PB_PwShift old = req.sf == null || req.sf.sf_id == null ? null : shiftById(req.sf.sf_id);
        rsp.result = !isAdmin(s.pid) ? ErrorCodes.PLANWORK_NO_PERMISSION
                : old == null ? ErrorCodes.PLANWORK_SHIFT_DELETED
                : !validDetails(req.sf.details) ? ErrorCodes.PLANWORK_PARAM_ERROR : 0;
        if (rsp.result != 0) {
            return rsp;
        }
        old.details = req.sf.details;
        openAllDay(old.details);
        if (req.sf.name != null && !req.sf.name.trim().isEmpty()) {
            old.name = req.sf.name;
        }
        old.version = old.version + 1;
        saveShift(old);
        rsp.version = old.version;
        return rsp;
    }

    /** Deletes a shift no plan uses (one in use: ErrorCodes.SHIFT_IN_USE). */
    private PB_PwShiftDeleteRsp shiftDelete(Session s, PB_PwShiftDeleteReq req) throws IOException {
        long id = req.sf_id != null ? req.sf_id : 0;
        int result = !isAdmin(s.pid) ? ErrorCodes.PLANWORK_NO_PERMISSION
                : shiftById(id) == null ? ErrorCodes.PLANWORK_SHIFT_DELETED
                : inUse(id) ? ErrorCodes.SHIFT_IN_USE : 0;
        if (result == 0) {
            store.deleteRecord(SHIFTS, id);
            MoaServer.log("plan work shift " + id + " deleted by pid " + s.pid);
        }
        PB_PwShiftDeleteRsp rsp = new PB_PwShiftDeleteRsp();
        rsp.result = result;
        return rsp;
    }

    private PB_PwShiftGetUsingRsp shiftUsing(PB_PwShiftGetUsingReq req) throws IOException {
        PB_PwShiftGetUsingRsp rsp = new PB_PwShiftGetUsingRsp();
        rsp.result = 0;
        rsp.using = inUse(req.sf_id != null ? req.sf_id : 0);
        return rsp;
    }

    // ---------------------------------------------------------------- plans

    /**
     * A new plan (administrators) with its first table: persons (pids) and place as given, the
     * asker its viewer, the default deviation; each cell's shift must be kept.
     */
    private PB_PwBaseCreateRsp create(Session s, PB_PwBaseCreateReq req) throws IOException {
        PB_PwBaseCreateRsp rsp = new PB_PwBaseCreateRsp();
        PB_PwBase bs = req.bs;
        rsp.result = !isAdmin(s.pid) ? ErrorCodes.PLANWORK_NO_PERMISSION
                : bs == null || bs.pids == null || bs.pids.isEmpty() || req.b_list == null
                        || req.b_list.begin_date == null ? ErrorCodes.PLANWORK_PARAM_ERROR
                : missingShift(req.b_list) != null ? ErrorCodes.PLANWORK_SHIFT_DELETED : 0;
        rsp.err_sf_id = rsp.result == ErrorCodes.PLANWORK_SHIFT_DELETED ? missingShift(req.b_list) : null;
        if (rsp.result != 0) {
            return rsp;
        }
        bs.b_id = store.newId();
        bs.version = 1;
        bs.type = bs.type != null ? bs.type : 0;
        if (bs.look_up_pids == null || bs.look_up_pids.isEmpty()) {
            bs.look_up_pids = new ArrayList<Long>(Collections.singletonList(s.pid));
        }
        if (bs.deviation == null) {
            bs.deviation = DEFAULT_DEVIATION;
        }
        JsonObject plan = new JsonObject();
        plan.addProperty("id", bs.b_id);
        plan.add("records", new JsonArray());
        plan.addProperty("made", startOfDay(System.currentTimeMillis())); // no absence before it
        long rId = addRecord(plan, bs, req.b_list);
        setBase(plan, bs);
        store.saveRecord(PLANS, plan, s.pid);
        MoaServer.log("plan work " + bs.b_id + " created by pid " + s.pid + " for " + bs.pids);
        rsp.b_id = bs.b_id;
        rsp.version = bs.version;
        rsp.r_bs = record(plan, rId);
        return rsp;
    }

    /** The plan's next table (its administrators), for a period it has none for yet. */
    private PB_PwCreateBaseListRsp createList(Session s, PB_PwCreateBaseListReq req) throws IOException {
        PB_PwCreateBaseListRsp rsp = new PB_PwCreateBaseListRsp();
        JsonObject plan = req.b_id == null ? null : store.record(PLANS, req.b_id);
        rsp.result = plan == null ? ErrorCodes.PLANWORK_PW_NOT_EXIST_1
                : !isAdmin(s.pid) ? ErrorCodes.PLANWORK_NO_PERMISSION
                : req.b_list == null || req.b_list.begin_date == null ? ErrorCodes.PLANWORK_PARAM_ERROR
                : missingShift(req.b_list) != null ? ErrorCodes.PLANWORK_SHIFT_DELETED : 0;
        if (rsp.result == 0) {
            for (JsonElement r : plan.getAsJsonArray("records")) {
                if (r.getAsJsonObject().get("begin").getAsLong() == req.b_list.begin_date) {
                    rsp.result = ErrorCodes.PLANWORK_LIST_EXIST;
                }
            }
        }
        if (rsp.result != 0) {
            return rsp;
        }
        PB_PwBase bs = base(plan);
        long rId = addRecord(plan, bs, req.b_list);
        setBase(plan, bs);
        store.saveRecord(PLANS, plan, s.pid);
        MoaServer.log("plan work " + bs.b_id + " continued by pid " + s.pid + " from " + req.b_list.begin_date);
        rsp.r_bs = record(plan, rId);
        return rsp;
    }

    private PB_PwBaseDeleteRsp delete(Session s, PB_PwBaseDeleteReq req) throws IOException {
        long id = req.b_id != null ? req.b_id : 0;
        int result = !isAdmin(s.pid) ? ErrorCodes.PLANWORK_NO_PERMISSION
                : store.deleteRecord(PLANS, id) ? 0 : ErrorCodes.PLANWORK_PW_NOT_EXIST_1;
        PB_PwBaseDeleteRsp rsp = new PB_PwBaseDeleteRsp();
        rsp.result = result;
        return rsp;
    }

    /**
     * A change of the plan (administrators), the parts ctrl names: persons or viewers added (type
     * 1), removed (2) or set (other types; the persons keep at least one), the deviation, the place.
     */
    private PB_PwBaseModifyRsp modify(Session s, PB_PwBaseModifyReq req) throws IOException {
        PB_PwBaseModifyRsp rsp = new PB_PwBaseModifyRsp();
        JsonObject plan = req.b_id == null ? null : store.record(PLANS, req.b_id);
        rsp.result = plan == null ? ErrorCodes.PLANWORK_PW_NOT_EXIST_1
                : !isAdmin(s.pid) ? ErrorCodes.PLANWORK_NO_PERMISSION
                : req.ctrl == null || req.bs == null ? ErrorCodes.PLANWORK_PARAM_ERROR : 0;
        if (rsp.result != 0) {
            return rsp;
        }
        PB_PwBase bs = base(plan);
        int type = req.ctrl.type != null ? req.ctrl.type : 4;
        if (Boolean.TRUE.equals(req.ctrl.pids)) {
            bs.pids = change(bs.pids, req.bs.pids, type);
            if (bs.pids.isEmpty()) {
                rsp.result = ErrorCodes.PLANWORK_LAST_ONE;
                return rsp;
            }
        }
        if (Boolean.TRUE.equals(req.ctrl.look_ups)) {
            bs.look_up_pids = change(bs.look_up_pids, req.bs.look_up_pids, type);
        }
        if (Boolean.TRUE.equals(req.ctrl.deviation) && req.bs.deviation != null) {
            bs.deviation = req.bs.deviation;
        }
        if (Boolean.TRUE.equals(req.ctrl.gps_location) && req.bs.gps_location != null) {
            bs.gps_location = req.bs.gps_location;
        }
        bs.version = bs.version + 1;
        setBase(plan, bs);
        store.saveRecord(PLANS, plan, s.pid);
        MoaServer.log("plan work " + bs.b_id + " modified by pid " + s.pid + ": persons " + bs.pids + ", viewers "
                + bs.look_up_pids + ", deviation " + bs.deviation);
        rsp.version = bs.version;
        return rsp;
    }

    /** The plans asked for that the asker may look at; date is the end of each one's last table. */
    private PB_PwGetBaseRsp getBase(Session s, PB_PwGetBaseReq req) throws IOException {
        PB_PwGetBaseRsp rsp = new PB_PwGetBaseRsp();
        rsp.result = 0;
        rsp.bss = new ArrayList<PB_PwBase>();
        rsp.b_ids = new ArrayList<Long>();
        for (Long id : req.b_ids != null ? req.b_ids : new ArrayList<Long>()) {
            JsonObject plan = store.record(PLANS, id);
            if (plan != null && mayLook(s.pid, base(plan))) {
                rsp.bss.add(base(plan));
                rsp.b_ids.add(id);
            }
        }
        return rsp;
    }

    /** The plan's tables, newest first, those beginning before last_date (0: all), at most count. */
    private PB_PwGetDateListRsp dateList(Session s, PB_PwGetDateListReq req) throws IOException {
        PB_PwGetDateListRsp rsp = new PB_PwGetDateListRsp();
        JsonObject plan = req.b_id == null ? null : store.record(PLANS, req.b_id);
        if (plan == null || !mayLook(s.pid, base(plan))) {
            rsp.result = plan == null ? ErrorCodes.PLANWORK_PW_NOT_EXIST_1 : ErrorCodes.PLANWORK_NO_PERMISSION;
            return rsp;
        }
        rsp.r_bss = page(records(plan, 0), req.last_date, req.count, rsp);
        rsp.result = 0;
        return rsp;
    }

    /**
     * The periods (weeks from Monday, or months, as the plan's type) a continued table may take:
     * from the one after the plan's last table (or this one), after last_date, count of them.
     */
    private PB_PwGetFreeDateListRsp freeDates(Session s, PB_PwGetFreeDateListReq req) throws IOException {
        PB_PwGetFreeDateListRsp rsp = new PB_PwGetFreeDateListRsp();
        JsonObject plan = req.b_id == null ? null : store.record(PLANS, req.b_id);
        if (plan == null) {
            rsp.result = ErrorCodes.PLANWORK_PW_NOT_EXIST_1;
            return rsp;
        }
        int type = base(plan).type != null ? base(plan).type : 0;
        long next = periodStart(type, System.currentTimeMillis());
        for (JsonElement r : plan.getAsJsonArray("records")) {
            next = Math.max(next, r.getAsJsonObject().get("end").getAsLong() + DAY + DAY / 2);
        }
        next = periodStart(type, next);
        int count = req.count != null && req.count > 0 ? req.count : 15;
        rsp.dates = new ArrayList<Long>();
        for (long d = next; rsp.dates.size() < count; d = periodStart(type, periodEnd(type, d) + DAY + DAY / 2)) {
            if (req.last_date == null || d > req.last_date) {
                rsp.dates.add(d);
            }
        }
        rsp.flag = 1;
        rsp.result = 0;
        return rsp;
    }

    /**
     * A table of the plan (r_b_id; 0: the one of today, else the newest) for a person of it, a
     * viewer or an administrator: everyone's cells, or only pid's when given, with their shifts.
     */
    private PB_PwUserGetDetailListRsp table(Session s, PB_PwUserGetDetailListReq req) throws IOException {
        PB_PwUserGetDetailListRsp rsp = new PB_PwUserGetDetailListRsp();
        JsonObject plan = req.b_id == null ? null : store.record(PLANS, req.b_id);
        PB_PwBase bs = plan == null ? null : base(plan);
        if (bs == null || !mayLook(s.pid, bs) && !bs.pids.contains(s.pid)) {
            rsp.result = bs == null ? ErrorCodes.PLANWORK_PW_NOT_EXIST_1 : ErrorCodes.PLANWORK_NO_PERMISSION;
            return rsp;
        }
        JsonObject found = null;
        long today = startOfDay(System.currentTimeMillis());
        for (JsonElement e : plan.getAsJsonArray("records")) {
            JsonObject r = e.getAsJsonObject();
            long id = r.get("id").getAsLong();
            boolean now = r.get("begin").getAsLong() <= today && today <= r.get("end").getAsLong();
            if (req.r_b_id != null && req.r_b_id != 0 ? id == req.r_b_id
                    : found == null || now || r.get("begin").getAsLong() > found.get("begin").getAsLong()
                            && !(found.get("begin").getAsLong() <= today && today <= found.get("end").getAsLong())) {
                found = r;
            }
        }
        if (found == null) {
            rsp.result = ErrorCodes.PW_NOT_RECORD;
            return rsp;
        }
        rsp.r_bs = record(plan, found.get("id").getAsLong());
        PB_PwList list = list(found);
        if (req.pid != null && req.pid != 0) {
            List<PB_PwPerson> mine = new ArrayList<PB_PwPerson>();
            for (PB_PwPerson p : list.persons) {
                if (req.pid.equals(p.pid)) {
                    mine.add(p);
                }
            }
            list.persons = mine;
        }
        rsp.b_list = list;
        rsp.r_sfs = new ArrayList<PB_PwShiftRecord>();
        Set<Long> done = new HashSet<Long>();
        for (PB_PwPerson p : list.persons) {
            for (PB_PwCell c : p.cells != null ? p.cells : new ArrayList<PB_PwCell>()) {
                PB_PwShift sf = c.sf_id == null || !done.add(c.sf_id) ? null : shiftById(c.sf_id);
                if (sf != null) {
                    PB_PwShiftRecord r = new PB_PwShiftRecord();
                    r.sf = sf;
                    r.time = c.date;
                    rsp.r_sfs.add(r);
                }
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** The asker's tables of the plan (those naming him), newest first, before last_date, count. */
    private PB_PwUserGetDateListRsp myRecords(Session s, PB_PwUserGetDateListReq req) throws IOException {
        PB_PwUserGetDateListRsp rsp = new PB_PwUserGetDateListRsp();
        JsonObject plan = req.b_id == null ? null : store.record(PLANS, req.b_id);
        if (plan == null) {
            rsp.result = ErrorCodes.PLANWORK_PW_NOT_EXIST_1;
            return rsp;
        }
        PB_PwGetDateListRsp paging = new PB_PwGetDateListRsp();
        rsp.r_bss = page(records(plan, s.pid), req.last_date,
                req.count != null ? (int) (long) req.count : null, paging);
        rsp.flag = paging.flag;
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- the person's settings

    private PB_PwUserGetAutoSignRsp getAutoSign(Session s) throws IOException {
        PB_PwUserGetAutoSignRsp rsp = new PB_PwUserGetAutoSignRsp();
        JsonObject kept = store.record(USER_SETS, s.pid);
        rsp.user = kept != null ? decode(kept, PB_PwUserSet.class) : new PB_PwUserSet();
        if (kept == null) {
            rsp.user.pid = s.pid;
            rsp.user.auto_sign = false;
            rsp.user.version = 0;
        }
        rsp.result = 0;
        return rsp;
    }

    /** Keeps the asker's auto-sign setting and reminders; the version goes up. */
    private PB_PwUserSetAutoSignRsp setAutoSign(Session s, PB_PwUserSetAutoSignReq req) throws IOException {
        PB_PwUserSetAutoSignRsp rsp = new PB_PwUserSetAutoSignRsp();
        if (req.user == null) {
            rsp.result = ErrorCodes.PLANWORK_PARAM_ERROR;
            return rsp;
        }
        JsonObject kept = store.record(USER_SETS, s.pid);
        PB_PwUserSet set = req.user;
        set.pid = s.pid;
        set.version = (kept != null ? decode(kept, PB_PwUserSet.class).version : 0) + 1;
        JsonObject record = new JsonObject();
        record.addProperty("id", s.pid);
        record.addProperty("pb", Base64.getEncoder().encodeToString(set.toByteArray()));
        store.saveRecord(USER_SETS, record, s.pid);
        MoaServer.log("plan work auto sign of pid " + s.pid + ": " + set.auto_sign);
        rsp.version = set.version;
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- extra clock

    /**
     * A reason for a clock: the asker's kept clock (clock_id) takes the exception as sent (its
     * type, the kind of field work, the pictures); without a kept clock it is a clock made up
     * afterwards (补签) for an item of the day's shift not clocked yet. The answer's result is the
     * clock's (2 out, 3 late, 4 early, 1 none).
     */
    private PB_PwClockExtraRsp clockExtra(Session s, PB_PwClockExtraReq req) throws IOException {
        PB_PwClockExtraRsp rsp = new PB_PwClockExtraRsp();
        rsp.server_current_time = System.currentTimeMillis();
        PB_PwClock c = req.clock;
        if (c == null || c.exception == null) {
            rsp.result = ErrorCodes.PLANWORK_CLOCK_PARAM_ERROR;
            return rsp;
        }
        PB_PwClock kept = null;
        for (JsonElement e : store.listRecords(CLOCKS, "pid", String.valueOf(s.pid))) {
            if (c.clock_id != null && e.getAsJsonObject().get("id").getAsLong() == c.clock_id) {
                kept = decode(e.getAsJsonObject(), PB_PwClock.class);
            }
        }
        if (kept == null) {
            long day = c.date != null ? c.date : startOfDay(rsp.server_current_time);
            for (PB_PwClock done : clocksOf(s.pid, day)) {
                if (done.index != null && done.index.equals(c.index) && done.clock_type.equals(c.clock_type)) {
                    rsp.result = ErrorCodes.PLANWORK_CLOCK_EXIST;
                    return rsp;
                }
            }
            kept = c;
            kept.clock_id = store.newId();
            kept.clock_time = rsp.server_current_time;
            kept.date = day;
        } else {
            kept.exception = c.exception;
        }
        saveClock(s.pid, kept);
        MoaServer.log("plan work clock " + kept.clock_id + " of pid " + s.pid + ": exception "
                + kept.exception.exception_type + ", out type " + kept.exception.out_type);
        rsp.result = 0;
        rsp.clock_id = kept.clock_id;
        rsp.clock_time = kept.clock_time;
        rsp.clock_result = resultOf(kept);
        return rsp;
    }

    // ---------------------------------------------------------------- statistics

    /**
     * One person's day of a plan with a shift: the shift's items and the person's clocks of the
     * plan that day. Its state (PB_PwStatType): 5 no clock at all, else that of its first clock
     * late (1), early (2) or out of place (3), else 4 when an item is not clocked, else 0 on time.
     */
    private static final class PersonDay {
        long pid;
        long date;
        PB_PwShift shift;
        List<PB_PwClock> clocks = new ArrayList<PB_PwClock>();

        PB_PwClock clockOf(PB_PwShiftDetail d) {
            for (PB_PwClock c : clocks) {
                if (d.index.equals(c.index) && d.clock_type.equals(c.clock_type)) {
                    return c;
                }
            }
            return null;
        }

        int state() {
            if (clocks.isEmpty()) {
                return 5;
            }
            int state = 0;
            boolean missing = false;
            for (PB_PwShiftDetail d : shift.details) {
                int item = itemState(clockOf(d));
                missing |= item == 4;
                state = state == 0 && item != 4 ? item : state;
            }
            return state != 0 ? state : missing ? 4 : 0;
        }

        /**
         * The month report's counts of the day (PB_PwStatType): each exception of its clocks once (late,
         * early, out of place), 4 when an item whose window has ended (before now) is not clocked; 5 when
         * nothing is clocked and an item is due; none while nothing is due yet; else 0 (normal).
         */
        Set<Integer> reportStates(long now) {
            Set<Integer> states = new TreeSet<Integer>();
            boolean due = false;
            for (PB_PwShiftDetail d : shift.details) {
                int item = itemState(clockOf(d));
                boolean past = date + (d.end != null ? d.end : d.standard != null ? d.standard : 0) < now;
                due |= past;
                if (item != 0 && (item != 4 || past)) {
                    states.add(item);
                }
            }
            if (clocks.isEmpty()) {
                states.clear();
                if (due) {
                    states.add(5);
                }
            } else if (states.isEmpty()) {
                states.add(0);
            }
            return states;
        }

        long workTime() {
            long sum = 0;
            for (PB_PwShiftDetail d : shift.details) {
                PB_PwClock c = clockOf(d);
                if (c != null) {
                    sum += d.clock_type == BEG_WORK ? -c.clock_time : c.clock_time;
                }
            }
            return Math.max(sum, 0);
        }
    }

    /** PB_PwStatType of one item's clock: 4 none, 1 late, 2 early, 3 out, 0 on time. */
    private static int itemState(PB_PwClock c) {
        if (c == null) {
            return 4;
        }
        int result = resultOf(c);
        return result == LATE ? 1 : result == EARLY ? 2 : result == OUT ? 3 : 0;
    }

    /**
     * The persons' days with a shift in cond's range (up to today, from the day a plan was made) of
     * the plans the asker may look at (cond.b_id: that one only), by day, then person.
     */
    private List<PersonDay> personDays(Session s, PB_PwStatCond cond) throws IOException {
        List<PersonDay> days = new ArrayList<PersonDay>();
        long today = startOfDay(System.currentTimeMillis());
        long from = cond != null && cond.sdate != null ? startOfDay(cond.sdate) : today;
        long to = Math.min(cond != null && cond.edate != null ? startOfDay(cond.edate) : from, today);
        for (long day = from; day <= to; day = startOfDay(day + DAY + DAY / 2)) {
            for (JsonElement e : store.listRecords(PLANS, null, null)) {
                JsonObject plan = e.getAsJsonObject();
                PB_PwBase bs = base(plan);
                if (cond != null && cond.b_id != null && !cond.b_id.equals(bs.b_id) || !mayLook(s.pid, bs)
                        || plan.has("made") && day < plan.get("made").getAsLong()) {
                    continue;
                }
                List<Long> pids = new ArrayList<Long>(bs.pids != null ? bs.pids : new ArrayList<Long>());
                Collections.sort(pids);
                for (Long pid : pids) {
                    PB_PwShift sf = shiftOn(plan, pid, day);
                    if (sf == null || sf.details == null || sf.details.isEmpty()) {
                        continue;
                    }
                    PersonDay d = new PersonDay();
                    d.pid = pid;
                    d.date = day;
                    d.shift = sf;
                    for (PB_PwClock c : clocksOf(pid, day)) {
                        if (bs.b_id.equals(c.b_id)) {
                            d.clocks.add(c);
                        }
                    }
                    days.add(d);
                }
            }
        }
        return days;
    }

    /** The day's (sdate) persons by state: one stat, not split by shift; no one planned: PW_NOT_RECORD. */
    private PB_PwGetDayClockStatRsp dayStat(Session s, PB_PwGetDayClockStatReq req) throws IOException {
        PB_PwGetDayClockStatRsp rsp = new PB_PwGetDayClockStatRsp();
        List<PersonDay> days = personDays(s, req.cond);
        if (days.isEmpty()) {
            rsp.result = ErrorCodes.PW_NOT_RECORD;
            return rsp;
        }
        int[] counts = new int[6];
        for (PersonDay d : days) {
            counts[d.state()]++;
        }
        PB_PwDayClockStat stat = new PB_PwDayClockStat();
        stat.date = days.get(0).date;
        stat.ontime = counts[0];
        stat.late = counts[1];
        stat.earlygo = counts[2];
        stat.outrange = counts[3];
        stat.noclock = counts[4];
        stat.nowork = counts[5];
        stat.person_cnt = days.size();
        PB_PwGetDayClockStatRsp.PB_List list = new PB_PwGetDayClockStatRsp.PB_List();
        list.sf_id = 0L;
        list.stats = new ArrayList<PB_PwDayClockStat>(Collections.singletonList(stat));
        rsp.list = new ArrayList<PB_PwGetDayClockStatRsp.PB_List>(Collections.singletonList(list));
        rsp.result = 0;
        return rsp;
    }

    /** The persons of the day in state type, after pid, at most size; ended 1 when no more. */
    private PB_PwGetDayClockStatListRsp dayStatList(Session s, PB_PwGetDayClockStatListReq req) throws IOException {
        PB_PwGetDayClockStatListRsp rsp = new PB_PwGetDayClockStatListRsp();
        rsp.pids = new ArrayList<Long>();
        rsp.ended = 1;
        int size = req.size != null && req.size > 0 ? req.size : 20;
        for (PersonDay d : personDays(s, req.cond)) {
            if (req.type != null && d.state() == req.type && (req.pid == null || d.pid > req.pid)
                    && !rsp.pids.contains(d.pid)) {
                if (rsp.pids.size() < size) {
                    rsp.pids.add(d.pid);
                } else {
                    rsp.ended = 0;
                }
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** The person's items of the day with their clocks. */
    private PB_PwGetDayClockStatDetailRsp dayStatDetail(Session s, PB_PwGetDayClockStatDetailReq req) throws IOException {
        PB_PwGetDayClockStatDetailRsp rsp = new PB_PwGetDayClockStatDetailRsp();
        rsp.list = new ArrayList<PB_PwGetDayClockStatDetailRsp.PB_List>();
        for (PersonDay d : personDays(s, req.cond)) {
            if (d.pid != (req.pid != null ? req.pid : 0)) {
                continue;
            }
            PB_PwGetDayClockStatDetailRsp.PB_List list = new PB_PwGetDayClockStatDetailRsp.PB_List();
            list.pid = d.pid;
            list.sf_id = d.shift.sf_id;
            list.details = new ArrayList<PB_PwClockDetail>();
            for (PB_PwShiftDetail item : d.shift.details) {
                PB_PwClockDetail detail = new PB_PwClockDetail();
                detail.shift = item;
                detail.clock = d.clockOf(item);
                list.details.add(detail);
            }
            rsp.list.add(list);
        }
        rsp.result = 0;
        return rsp;
    }

    /** A person's days in the range, each counted under each of its report states, and the time worked. */
    private static PB_PwReportClockStat report(List<PersonDay> days, long pid) {
        PB_PwReportClockStat stat = new PB_PwReportClockStat();
        int[] counts = new int[6];
        long work = 0;
        for (PersonDay d : days) {
            if (d.pid == pid) {
                for (int state : d.reportStates(System.currentTimeMillis())) {
                    counts[state]++;
                }
                work += d.workTime();
            }
        }
        stat.normal = counts[0];
        stat.late = counts[1];
        stat.early = counts[2];
        stat.outrange = counts[3];
        stat.noclock = counts[4];
        stat.absenteeism = counts[5];
        stat.worktime = work;
        return stat;
    }

    /** Each planned person's report of the range, by pid after pid, at most size. */
    private PB_PwGetReportStatListRsp reportList(Session s, PB_PwGetReportStatListReq req) throws IOException {
        PB_PwGetReportStatListRsp rsp = new PB_PwGetReportStatListRsp();
        List<PersonDay> days = personDays(s, req.cond);
        Set<Long> pids = new TreeSet<Long>();
        for (PersonDay d : days) {
            pids.add(d.pid);
        }
        int size = req.size != null && req.size > 0 ? req.size : 20;
        rsp.list = new ArrayList<PB_PwGetReportStatListRsp.PB_List>();
        rsp.ended = 1L;
        for (Long pid : pids) {
            if (req.pid == null || pid > req.pid) {
                if (rsp.list.size() == size) {
                    rsp.ended = 0L;
                    break;
                }
                PB_PwGetReportStatListRsp.PB_List item = new PB_PwGetReportStatListRsp.PB_List();
                item.pid = pid;
                item.stat = report(days, pid);
                item.fulltime = item.stat.normal;
                rsp.list.add(item);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    private PB_PwGetReportStatDetailRsp reportDetail(Session s, PB_PwGetReportStatDetailReq req) throws IOException {
        PB_PwGetReportStatDetailRsp rsp = new PB_PwGetReportStatDetailRsp();
        List<PersonDay> days = personDays(s, req.cond);
        rsp.details = new ArrayList<PB_PwGetReportStatDetailRsp.PB_Detail>();
        for (Long pid : req.pids != null ? req.pids : new ArrayList<Long>()) {
            PB_PwGetReportStatDetailRsp.PB_Detail d = new PB_PwGetReportStatDetailRsp.PB_Detail();
            d.pid = pid;
            d.stat = report(days, pid);
            rsp.details.add(d);
        }
        rsp.result = 0;
        return rsp;
    }

    /**
     * The person's items in the range whose state is type (PB_PwStatClockType: 0 on time, 1 late,
     * 2 early, 3 out, 4 not clocked, 5 a day without clocks), each with its clock and the day's
     * time worked.
     */
    private PB_PwGetReportItemStatRsp reportItems(Session s, PB_PwGetReportItemStatReq req) throws IOException {
        PB_PwGetReportItemStatRsp rsp = new PB_PwGetReportItemStatRsp();
        rsp.list = new ArrayList<PB_PwGetReportItemStatRsp.PB_List>();
        for (PersonDay d : personDays(s, req.cond)) {
            if (d.pid != (req.pid != null ? req.pid : 0) || req.type == null) {
                continue;
            }
            for (PB_PwShiftDetail item : d.shift.details) {
                PB_PwClock c = d.clockOf(item);
                if (req.type == 5 ? d.clocks.isEmpty() : !d.clocks.isEmpty() && itemState(c) == req.type) {
                    PB_PwGetReportItemStatRsp.PB_List l = new PB_PwGetReportItemStatRsp.PB_List();
                    l.date = d.date;
                    l.detail = item;
                    l.clock_info = c;
                    l.wtime = d.workTime();
                    rsp.list.add(l);
                }
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** The plan's days with a shift up to today, newest first, before date (0: all), at most size. */
    private PB_PwGetStatListRsp statDates(Session s, PB_PwGetStatListReq req) throws IOException {
        PB_PwGetStatListRsp rsp = new PB_PwGetStatListRsp();
        JsonObject plan = req.b_id == null ? null : store.record(PLANS, req.b_id);
        if (plan == null || !mayLook(s.pid, base(plan))) {
            rsp.result = plan == null ? ErrorCodes.PLANWORK_PW_NOT_EXIST_1 : ErrorCodes.PLANWORK_NO_PERMISSION;
            return rsp;
        }
        TreeSet<Long> dates = new TreeSet<Long>(Collections.reverseOrder());
        long today = startOfDay(System.currentTimeMillis());
        PB_PwBase bs = base(plan);
        for (JsonElement e : plan.getAsJsonArray("records")) {
            for (PB_PwPerson p : list(e.getAsJsonObject()).persons) {
                for (PB_PwCell c : p.cells != null ? p.cells : new ArrayList<PB_PwCell>()) {
                    if (c.date != null && c.date <= today && c.sf_id != null && c.sf_id > 0
                            && bs.pids.contains(p.pid)) {
                        dates.add(c.date);
                    }
                }
            }
        }
        int size = req.size != null && req.size > 0 ? req.size : 20;
        rsp.dates = new ArrayList<Long>();
        for (Long d : dates) {
            if ((req.date == null || req.date == 0 || d < req.date) && rsp.dates.size() < size) {
                rsp.dates.add(d);
            }
        }
        rsp.result = 0;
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

    private boolean isAdmin(long pid) {
        Store.Person me = store.persons.get(pid);
        return me != null && me.admin;
    }

    /** Administrators look at every plan, others at those naming them among look_up_pids. */
    private boolean mayLook(long pid, PB_PwBase b) {
        return isAdmin(pid) || b.look_up_pids != null && b.look_up_pids.contains(pid);
    }

    /** ids added to (type 1), removed from (2) or set as (other types) the list. */
    private static List<Long> change(List<Long> list, List<Long> ids, int type) {
        List<Long> now = type == 1 || type == 2 ? new ArrayList<Long>(list != null ? list : new ArrayList<Long>())
                : new ArrayList<Long>();
        for (Long id : ids != null ? ids : new ArrayList<Long>()) {
            now.remove(id);
            if (type != 2) {
                now.add(id);
            }
        }
        return now;
    }

    /** The items are in order: each ends after it begins (or is one time), begin ≤ standard ≤ end. */
    private static boolean validDetails(List<PB_PwShiftDetail> details) {
        if (details == null || details.isEmpty()) {
            return false;
        }
        long last = -1;
        for (PB_PwShiftDetail d : details) {
            if (d.index == null || d.clock_type == null || d.begin == null || d.standard == null || d.end == null
                    || d.begin > d.standard || d.standard > d.end || d.standard <= last) {
                return false;
            }
            last = d.standard;
        }
        return true;
    }

    /**
     * An item sent with begin = end (the app's shift form sets only its time) is kept open all day:
     * from the day's start to its end (or to the time, when that is on the next day), the window the
     * day's data then gives the app for its button.
     */
    private static void openAllDay(List<PB_PwShiftDetail> details) {
        for (PB_PwShiftDetail d : details) {
            if (d.begin.equals(d.end)) {
                d.begin = 0L;
                d.end = Math.max(DAY - 1, d.standard);
            }
        }
    }

    private List<PB_PwShift> shifts() throws IOException {
        List<PB_PwShift> list = new ArrayList<PB_PwShift>();
        for (JsonElement e : store.listRecords(SHIFTS, null, null)) {
            list.add(decode(e.getAsJsonObject(), PB_PwShift.class));
        }
        list.sort((a, b) -> Long.compare(a.sf_id, b.sf_id));
        return list;
    }

    private PB_PwShift shiftById(long id) throws IOException {
        JsonObject o = store.record(SHIFTS, id);
        return o == null ? null : decode(o, PB_PwShift.class);
    }

    private void saveShift(PB_PwShift sf) {
        JsonObject record = new JsonObject();
        record.addProperty("id", sf.sf_id);
        record.addProperty("pb", Base64.getEncoder().encodeToString(sf.toByteArray()));
        store.saveRecord(SHIFTS, record, 0);
    }

    /** A console plan's shift, or a cell of some plan's table, is the shift. */
    private boolean inUse(long sfId) throws IOException {
        for (JsonElement e : store.listRecords(PLANS, null, null)) {
            JsonObject plan = e.getAsJsonObject();
            if (plan.has("shift") && shift(plan).sf_id == sfId) {
                return true;
            }
            for (JsonElement r : plan.has("records") ? plan.getAsJsonArray("records") : new JsonArray()) {
                for (PB_PwPerson p : list(r.getAsJsonObject()).persons) {
                    for (PB_PwCell c : p.cells != null ? p.cells : new ArrayList<PB_PwCell>()) {
                        if (c.sf_id != null && c.sf_id == sfId) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** The first shift a cell names (ids above 0; others are rest days) that is not kept, or null. */
    private Long missingShift(PB_PwList list) throws IOException {
        for (PB_PwPerson p : list.persons != null ? list.persons : new ArrayList<PB_PwPerson>()) {
            for (PB_PwCell c : p.cells != null ? p.cells : new ArrayList<PB_PwCell>()) {
                if (c.sf_id != null && c.sf_id > 0 && shiftById(c.sf_id) == null) {
                    return c.sf_id;
                }
            }
        }
        return null;
    }

    /** A new table of the plan: the period (bs.type) from list.begin_date; returns its id. */
    private long addRecord(JsonObject plan, PB_PwBase bs, PB_PwList list) {
        long begin = startOfDay(list.begin_date);
        list.b_id = bs.b_id;
        list.r_b_id = store.newId();
        list.begin_date = begin;
        if (list.persons == null) {
            list.persons = new ArrayList<PB_PwPerson>();
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", list.r_b_id);
        r.addProperty("begin", begin);
        r.addProperty("end", periodEnd(bs.type, begin));
        r.addProperty("pb", Base64.getEncoder().encodeToString(list.toByteArray()));
        plan.getAsJsonArray("records").add(r);
        return list.r_b_id;
    }

    /** Keeps the plan's base, its date the last day of its last table. */
    private void setBase(JsonObject plan, PB_PwBase bs) {
        for (JsonElement r : plan.has("records") ? plan.getAsJsonArray("records") : new JsonArray()) {
            bs.date = Math.max(bs.date != null ? bs.date : 0, r.getAsJsonObject().get("end").getAsLong());
        }
        plan.addProperty("base", Base64.getEncoder().encodeToString(bs.toByteArray()));
    }

    private PB_PwRecord record(JsonObject plan, long rId) throws IOException {
        for (JsonElement e : plan.getAsJsonArray("records")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("id").getAsLong() == rId) {
                PB_PwRecord record = new PB_PwRecord();
                record.r_b_id = rId;
                record.bs = base(plan);
                record.date = record.begin_date = r.get("begin").getAsLong();
                return record;
            }
        }
        return null;
    }

    /** The plan's tables, newest first; with pid, those naming that person. */
    private List<PB_PwRecord> records(JsonObject plan, long pid) throws IOException {
        List<PB_PwRecord> list = new ArrayList<PB_PwRecord>();
        for (JsonElement e : plan.has("records") ? plan.getAsJsonArray("records") : new JsonArray()) {
            boolean named = pid == 0;
            for (PB_PwPerson p : list(e.getAsJsonObject()).persons) {
                named |= p.pid != null && p.pid == pid;
            }
            if (named) {
                list.add(record(plan, e.getAsJsonObject().get("id").getAsLong()));
            }
        }
        list.sort((a, b) -> Long.compare(b.begin_date, a.begin_date));
        return list;
    }

    /** Those beginning before lastDate (none or 0: all), at most count; paging.flag 1 when more are left. */
    private static List<PB_PwRecord> page(List<PB_PwRecord> records, Long lastDate, Integer count,
            PB_PwGetDateListRsp paging) {
        int max = count != null && count > 0 ? count : 15;
        List<PB_PwRecord> page = new ArrayList<PB_PwRecord>();
        paging.flag = 0;
        for (PB_PwRecord r : records) {
            if (lastDate == null || lastDate == 0 || r.begin_date < lastDate) {
                if (page.size() < max) {
                    page.add(r);
                } else {
                    paging.flag = 1;
                }
            }
        }
        return page;
    }

    private PB_PwList list(JsonObject record) throws IOException {
        PB_PwList list = decode(record, PB_PwList.class);
        if (list.persons == null) {
            list.persons = new ArrayList<PB_PwPerson>();
        }
        return list;
    }

    /** The plan's table of the day (a console plan: its own id, that day), else one named by the plan's id. */
    private PB_PwRecord recordOn(JsonObject plan, long day) throws IOException {
        for (JsonElement e : plan.has("records") ? plan.getAsJsonArray("records") : new JsonArray()) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("begin").getAsLong() <= day && day <= r.get("end").getAsLong()) {
                return record(plan, r.get("id").getAsLong());
            }
        }
        PB_PwRecord record = new PB_PwRecord();
        record.bs = base(plan);
        record.r_b_id = record.bs.b_id;
        record.date = record.begin_date = day;
        return record;
    }

    /** The shift the person works on the day in the plan (a console plan: its shift), or null. */
    private PB_PwShift shiftOn(JsonObject plan, long pid, long day) throws IOException {
        if (plan.has("shift")) {
            return shift(plan);
        }
        for (JsonElement e : plan.getAsJsonArray("records")) {
            for (PB_PwPerson p : list(e.getAsJsonObject()).persons) {
                for (PB_PwCell c : p.pid != null && p.pid == pid && p.cells != null ? p.cells : new ArrayList<PB_PwCell>()) {
                    if (c.date != null && startOfDay(c.date) == day && c.sf_id != null && c.sf_id > 0) {
                        return shiftById(c.sf_id);
                    }
                }
            }
        }
        return null;
    }

    private void saveClock(long pid, PB_PwClock c) {
        JsonObject record = new JsonObject();
        record.addProperty("id", c.clock_id);
        record.addProperty("pid", pid);
        record.addProperty("date", c.date);
        record.addProperty("pb", Base64.getEncoder().encodeToString(c.toByteArray()));
        store.saveRecord(CLOCKS, record, pid);
    }

    /** PB_PwClockResult of a kept clock, from its exception (PB_PwClockExceptionType 0 late, 1 early, 2 out). */
    private static int resultOf(PB_PwClock c) {
        if (c.exception == null || c.exception.exception_type == null) {
            return SUCCESS;
        }
        int type = c.exception.exception_type;
        return type == 0 ? LATE : type == 1 ? EARLY : OUT;
    }

    private <M extends com.squareup.wire.Message> M decode(JsonObject o, Class<M> type) throws IOException {
        return wire.parseFrom(Base64.getDecoder().decode(o.get("pb").getAsString()), type);
    }

    /** The first day of the period (type 1: month, else week from Monday) holding time. */
    private static long periodStart(int type, long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startOfDay(time));
        if (type == 1) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7));
        }
        return c.getTimeInMillis();
    }

    /** The last day of the period beginning at begin. */
    private static long periodEnd(Integer type, long begin) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(begin);
        if (type != null && type == 1) {
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else {
            c.add(Calendar.DAY_OF_MONTH, 6);
        }
        return c.getTimeInMillis();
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
