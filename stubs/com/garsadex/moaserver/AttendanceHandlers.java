// Stand-in for the company server's attendance service (server type 17; not part of the app): the
// attendance rules come from data.json ("attendance": members by group, place with the allowed
// deviation in metres, the day's sign slots as HH:mm), the signs people make are stored in the Store
// ("wa_signs" records). Answers the sync (ProtocolCodes.WA_SYNC) and the sign-in
// (AttendanceRequest.WA_SIGN) with the app's protobuf classes; the person's own records: the days signed
// on (WA_MY_HIS_DATE_LIST), a day's slots and signs (WA_MY_HIS_DATE_DETAIL) and the month's report
// (WA_GET_PERSONS_REPORT_INFO: normal days; late, early, out-of-range and unsigned slots); the
// manager's month report of a rule's members (WA_GET_MONTH_REPORT_LIST, by pid after last_pid) and of
// one member (WA_GET_MONTH_REPORT_PERSON_SUM), for the rule's creator and look_up_pids only; the
// 考勤管理/统计 list of the rules a person created or may look at (WA_GET_LIST); a rule made (WA_CREATE)
// or changed (WA_MODIFY) by an attendance admin or (a change) its creator is kept in the rules and judges
// later signs: its place and deviation, each slot's standard (late) time and repeat days as sent; the
// 考勤分析 days (WA_DA_DATE_LIST) on which the members of the rules a person may look at signed, and
// one day's counts of each of those rules (WA_DA_DATE_SUM_LIST); a rule's 考勤记录: the days its members
// signed (WA_SYNC_DATE_LIST) and a day's counts per slot type (WA_GET_STAT_SUM); the departments a
// rule's chooser shows as its own or held by another rule (WA_SYNC_GROUP_STATUS).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_WaBaseInfo;
import com.garsadex.pocket.protobuf.PB_WaCreateReq;
import com.garsadex.pocket.protobuf.PB_WaCreateRsp;
import com.garsadex.pocket.protobuf.PB_WaCycleType;
import com.garsadex.pocket.protobuf.PB_WaDaDateListReq;
import com.garsadex.pocket.protobuf.PB_WaDaDateSum;
import com.garsadex.pocket.protobuf.PB_WaDaDateSumListReq;
import com.garsadex.pocket.protobuf.PB_WaDaDateSumListRsp;
import com.garsadex.pocket.protobuf.PB_WaDaDateListRsp;
import com.garsadex.pocket.protobuf.PB_WaModifyReq;
import com.garsadex.pocket.protobuf.PB_WaModifyRsp;
import com.garsadex.pocket.protobuf.PB_WaRepeat;
import com.garsadex.pocket.protobuf.PB_WaWeekDayTime;
import com.garsadex.pocket.protobuf.PB_WaDateRecord;
import com.garsadex.pocket.protobuf.PB_WaDateStatus;
import com.garsadex.pocket.protobuf.PB_WaGetListReq;
import com.garsadex.pocket.protobuf.PB_WaGetListRsp;
import com.garsadex.pocket.protobuf.PB_WaGetMonthReportListReq;
import com.garsadex.pocket.protobuf.PB_WaGetMonthReportListRsp;
import com.garsadex.pocket.protobuf.PB_WaGetMonthReportPersonSumReq;
import com.garsadex.pocket.protobuf.PB_WaGetMonthReportPersonSumRsp;
import com.garsadex.pocket.protobuf.PB_WaGetPersonsReportInfoReq;
import com.garsadex.pocket.protobuf.PB_WaGetPersonsReportInfoRsp;
import com.garsadex.pocket.protobuf.PB_WaGetStatSumReq;
import com.garsadex.pocket.protobuf.PB_WaGetStatSumRsp;
import com.garsadex.pocket.protobuf.PB_WaGroupStat;
import com.garsadex.pocket.protobuf.PB_WaGroupStatus;
import com.garsadex.pocket.protobuf.PB_WaMode;
import com.garsadex.pocket.protobuf.PB_WaMyHisDate;
import com.garsadex.pocket.protobuf.PB_WaMyHisDateDetailReq;
import com.garsadex.pocket.protobuf.PB_WaMyHisDateDetailRsp;
import com.garsadex.pocket.protobuf.PB_WaMyHisDateListReq;
import com.garsadex.pocket.protobuf.PB_WaMyHisDateListRsp;
import com.garsadex.pocket.protobuf.PB_WaPersonNotSignDetail;
import com.garsadex.pocket.protobuf.PB_WaPersonReport;
import com.garsadex.pocket.protobuf.PB_WaPersonReportSubs;
import com.garsadex.pocket.protobuf.PB_WaPersonReportDetailType;
import com.garsadex.pocket.protobuf.PB_WaPersonReportInfo;
import com.garsadex.pocket.protobuf.PB_WaPersonReportSumData;
import com.garsadex.pocket.protobuf.PB_WaPersonSignDetail;
import com.garsadex.pocket.protobuf.PB_WaInfo;
import com.garsadex.pocket.protobuf.PB_WaItem;
import com.garsadex.pocket.protobuf.PB_WaPersonSign;
import com.garsadex.pocket.protobuf.PB_WaPosition;
import com.garsadex.pocket.protobuf.PB_WaSignRangeType;
import com.garsadex.pocket.protobuf.PB_WaSignReq;
import com.garsadex.pocket.protobuf.PB_WaSignResult;
import com.garsadex.pocket.protobuf.PB_WaSignResultItem;
import com.garsadex.pocket.protobuf.PB_WaSignRsp;
import com.garsadex.pocket.protobuf.PB_WaSignSyncInfoItem;
import com.garsadex.pocket.protobuf.PB_WaSignTimeType;
import com.garsadex.pocket.protobuf.PB_WaStatSum;
import com.garsadex.pocket.protobuf.PB_WaStatus;
import com.garsadex.pocket.protobuf.PB_WaSetGroupStatus;
import com.garsadex.pocket.protobuf.PB_WaSyncDateListReq;
import com.garsadex.pocket.protobuf.PB_WaSyncDateListRsp;
import com.garsadex.pocket.protobuf.PB_WaSyncReq;
import com.garsadex.pocket.protobuf.PB_WaSyncGroupStatusReq;
import com.garsadex.pocket.protobuf.PB_WaSyncGroupStatusRsp;
import com.garsadex.pocket.protobuf.PB_WaSyncResult;
import com.garsadex.pocket.protobuf.PB_WaSyncRsp;
import com.garsadex.pocket.protobuf.PB_WaTime;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.workattendance.net.AttendanceRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/** The attendance handlers: rules from the data file, signs in the Store. */
public final class AttendanceHandlers {

    /** The Store collection of the signs: pid, rule, date (day start), index, type, time, place, result. */
    static final String SIGNS = "wa_signs";
    private static final long MINUTE = 60000L;

    private final Store store;
    private final Wire wire = new Wire();

    private AttendanceHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final AttendanceHandlers h = new AttendanceHandlers(server.store);
        server.on(ProtocolCodes.WA_SYNC, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.sync(s.pid, h.wire.parseFrom(body, PB_WaSyncReq.class), System.currentTimeMillis());
            }
        });
        server.on(AttendanceRequest.WA_SIGN, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.sign(s.pid, h.wire.parseFrom(body, PB_WaSignReq.class), System.currentTimeMillis());
            }
        });
        server.on(AttendanceRequest.WA_MY_HIS_DATE_LIST, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.hisDates(s.pid, h.wire.parseFrom(body, PB_WaMyHisDateListReq.class));
            }
        });
        server.on(AttendanceRequest.WA_MY_HIS_DATE_DETAIL, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.hisDetail(s.pid, h.wire.parseFrom(body, PB_WaMyHisDateDetailReq.class));
            }
        });
        server.on(AttendanceRequest.WA_GET_PERSONS_REPORT_INFO, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.monthReport(s.pid, h.wire.parseFrom(body, PB_WaGetPersonsReportInfoReq.class));
            }
        });
        server.on(AttendanceRequest.WA_GET_MONTH_REPORT_LIST, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.monthList(s.pid, h.wire.parseFrom(body, PB_WaGetMonthReportListReq.class));
            }
        });
        server.on(AttendanceRequest.WA_GET_LIST, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.list(s.pid, h.wire.parseFrom(body, PB_WaGetListReq.class), System.currentTimeMillis());
            }
        });
        server.on(AttendanceRequest.WA_DA_DATE_LIST, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.analysisDates(s.pid, h.wire.parseFrom(body, PB_WaDaDateListReq.class));
            }
        });
        server.on(AttendanceRequest.WA_DA_DATE_SUM_LIST, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.analysisSums(s.pid, h.wire.parseFrom(body, PB_WaDaDateSumListReq.class));
            }
        });
        server.on(AttendanceRequest.WA_SYNC_DATE_LIST, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.recordDates(s.pid, h.wire.parseFrom(body, PB_WaSyncDateListReq.class));
            }
        });
        server.on(AttendanceRequest.WA_GET_STAT_SUM, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.statSum(s.pid, h.wire.parseFrom(body, PB_WaGetStatSumReq.class));
            }
        });
        server.on(AttendanceRequest.WA_CREATE, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.save(s.pid, h.wire.parseFrom(body, PB_WaCreateReq.class).wa_info, true);
            }
        });
        server.on(AttendanceRequest.WA_MODIFY, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.save(s.pid, h.wire.parseFrom(body, PB_WaModifyReq.class).wa_info, false);
            }
        });
        server.on(AttendanceRequest.WA_SYNC_GROUP_STATUS, new MoaServer.Handler() {
            public Message handle(Session s, byte[] body) throws Exception {
                return h.groupStatus(h.wire.parseFrom(body, PB_WaSyncGroupStatusReq.class));
            }
        });
        server.on(AttendanceRequest.WA_GET_MONTH_REPORT_PERSON_SUM, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.personSum(s.pid, h.wire.parseFrom(body, PB_WaGetMonthReportPersonSumReq.class));
            }
        });
    }

    /** For tests: the person's sign made at the given time (a sign of an earlier day), as the sign request makes it. */
    public static Message signAt(MoaServer server, long pid, PB_WaSignReq req, long time) {
        return new AttendanceHandlers(server.store).sign(pid, req, time);
    }

    /** For tests: the signs stored for the person, oldest first. */
    public static List<JsonObject> signs(MoaServer server, long pid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : server.store.listRecords(SIGNS, "pid", String.valueOf(pid))) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** For tests: the attendance rules as kept (data.json's, as changed, and those created). */
    public static List<JsonObject> rules(MoaServer server) {
        return server.store.attendance;
    }

    /** For tests: removes the person's signs of the days from (inclusive) to (exclusive). */
    public static void unsign(MoaServer server, long pid, long from, long to) {
        for (JsonObject sign : signs(server, pid)) {
            long day = sign.get("date").getAsLong();
            if (day >= from && day < to) {
                server.store.deleteRecord(SIGNS, sign.get("id").getAsLong());
            }
        }
    }

    // ---------------------------------------------------------------- rules

    /** The rules that apply to the person: a member of one of the rule's groups and not excluded. */
    private List<JsonObject> rulesOf(long pid) {
        List<Long> gids = new ArrayList<Long>();
        for (Store.Group g : store.groupsOf(pid)) {
            gids.add(g.gid);
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (store.attendance == null) {
            return list;
        }
        for (JsonObject rule : store.attendance) {
            if (contains(rule.getAsJsonArray("exclude_pids"), pid)) {
                continue;
            }
            for (long gid : gids) {
                if (contains(rule.getAsJsonArray("gids"), gid)) {
                    list.add(rule);
                    break;
                }
            }
        }
        return list;
    }

    private JsonObject ruleOf(long pid, long id) {
        for (JsonObject rule : rulesOf(pid)) {
            if (rule.get("id").getAsLong() == id) {
                return rule;
            }
        }
        return null;
    }

    private static boolean contains(JsonArray array, long value) {
        if (array != null) {
            for (JsonElement e : array) {
                if (e.getAsLong() == value) {
                    return true;
                }
            }
        }
        return false;
    }

    static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** "HH:mm" on the day. */
    private static long at(long day, String hhmm) {
        String[] p = hhmm.split(":");
        return day + Integer.parseInt(p[0]) * 60 * MINUTE + Integer.parseInt(p[1]) * MINUTE;
    }

    private static JsonObject slot(JsonObject rule, int index) {
        for (JsonElement e : rule.getAsJsonArray("slots")) {
            if (e.getAsJsonObject().get("index").getAsInt() == index) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static PB_WaPosition position(JsonObject rule) {
        JsonObject p = rule.getAsJsonObject("position");
        PB_WaPosition pb = new PB_WaPosition();
        pb.latitude = p.get("latitude").getAsDouble();
        pb.longitude = p.get("longitude").getAsDouble();
        pb.address = p.get("address").getAsString();
        return pb;
    }

    private static List<Long> longs(JsonArray array) {
        List<Long> list = new ArrayList<Long>();
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsLong());
            }
        }
        return list;
    }

    /** The rule with its slots' times on the day. */
    private static PB_WaInfo info(JsonObject rule, long day) {
        PB_WaInfo pb = new PB_WaInfo();
        pb.id = rule.get("id").getAsLong();
        pb.version = rule.get("version").getAsInt();
        pb.gids = longs(rule.getAsJsonArray("gids"));
        pb.look_up_pids = longs(rule.getAsJsonArray("look_up_pids"));
        pb.exclude_pids = longs(rule.getAsJsonArray("exclude_pids"));
        pb.create_pid = rule.get("create_pid").getAsLong();
        pb.position = position(rule);
        pb.deviation_value = rule.get("deviation").getAsDouble();
        pb.location_type = 0;
        pb.valid = true;
        if (rule.has("days")) {
            pb.repeat = new PB_WaRepeat();
            pb.repeat.type = PB_WaCycleType.EVERY_WEEK_DAYS;
            pb.repeat.week_day_times = new ArrayList<PB_WaWeekDayTime>();
            for (long d : longs(rule.getAsJsonArray("days"))) {
                PB_WaWeekDayTime week = new PB_WaWeekDayTime();
                week.day = (int) d;
                pb.repeat.week_day_times.add(week);
            }
        }
        pb.base_infos = new ArrayList<PB_WaBaseInfo>();
        for (JsonElement e : rule.getAsJsonArray("slots")) {
            JsonObject slot = e.getAsJsonObject();
            PB_WaBaseInfo base = new PB_WaBaseInfo();
            base.index = slot.get("index").getAsInt();
            base.type = PB_WaType.valueOf(slot.get("type").getAsString());
            base.status = PB_WaStatus.WA_ENABLE;
            PB_WaTime time = new PB_WaTime();
            time.begin_time = at(day, slot.get("begin").getAsString());
            time.late_time = at(day, slot.get("late").getAsString());
            time.end_time = at(day, slot.get("end").getAsString());
            base.time = time;
            pb.base_infos.add(base);
        }
        return pb;
    }

    private JsonObject signOf(long pid, long ruleId, long day, int index) {
        for (JsonObject sign : signs(pid)) {
            if (sign.get("rule").getAsLong() == ruleId && sign.get("date").getAsLong() == day
                    && sign.get("index").getAsInt() == index) {
                return sign;
            }
        }
        return null;
    }

    private List<JsonObject> signs(long pid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : store.listRecords(SIGNS, "pid", String.valueOf(pid))) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    // ---------------------------------------------------------------- sync (17/4)

    /**
     * Today's attendance of the person: each rule that applies with its times and the signs made
     * today; the rules the client holds that no longer apply as deleted. The parts asked for by
     * sync_ctrl only.
     */
    Message sync(long pid, PB_WaSyncReq req, long now) {
        long day = dayStart(now);
        List<JsonObject> rules = rulesOf(pid);
        PB_WaSyncRsp rsp = new PB_WaSyncRsp();
        rsp.result = 0;
        rsp.server_current_time = now;
        boolean all = req.sync_ctrl == null;
        if (all || Boolean.TRUE.equals(req.sync_ctrl.sign_res)) {
            PB_WaSyncResult res = new PB_WaSyncResult();
            res.wa_items = new ArrayList<PB_WaItem>();
            List<Long> ids = new ArrayList<Long>();
            for (JsonObject rule : rules) {
                PB_WaItem item = new PB_WaItem();
                item.wa_info = info(rule, day);
                ids.add(item.wa_info.id);
                item.sign_results = new ArrayList<PB_WaSignResultItem>();
                for (JsonObject sign : signs(pid)) {
                    if (sign.get("rule").getAsLong() == item.wa_info.id && sign.get("date").getAsLong() == day) {
                        PB_WaSignResultItem r = new PB_WaSignResultItem();
                        r.index = sign.get("index").getAsInt();
                        r.wa_type = PB_WaType.valueOf(sign.get("type").getAsString());
                        r.result = PB_WaSignResult.valueOf(sign.get("result").getAsString());
                        r.sign_time = sign.get("time").getAsLong();
                        r.sign_order_id = sign.get("id").getAsLong();
                        item.sign_results.add(r);
                    }
                }
                res.wa_items.add(item);
            }
            res.delete_ids = new ArrayList<Long>();
            if (req.sign_sync_info != null && req.sign_sync_info.sync_sign_items != null) {
                for (PB_WaSignSyncInfoItem held : req.sign_sync_info.sync_sign_items) {
                    Long id = held.verson_info == null ? null : held.verson_info.id;
                    if (id != null && id > 0 && !ids.contains(id) && !res.delete_ids.contains(id)) {
                        res.delete_ids.add(id);
                    }
                }
            }
            res.relate_wa_info = !rules.isEmpty();
            rsp.sign_res = res;
        }
        if (all || Boolean.TRUE.equals(req.sync_ctrl.create_res)) {
            rsp.create_res = infos(rules, day, "create_pid", pid);
        }
        if (all || Boolean.TRUE.equals(req.sync_ctrl.look_up_res)) {
            rsp.look_up_res = infos(rules, day, "look_up_pids", pid);
        }
        if (all || Boolean.TRUE.equals(req.sync_ctrl.enable_sign_res)) {
            rsp.enable_sign_res = !rules.isEmpty();
        }
        if (all || Boolean.TRUE.equals(req.sync_ctrl.enable_look_up_res)) {
            rsp.enable_look_up_res = infos(rules, day, "look_up_pids", pid).wa_infos.size() > 0;
        }
        if (all || Boolean.TRUE.equals(req.sync_ctrl.person_auto_sign_res)) {
            rsp.person_auto_sign_res = false;
        }
        return rsp;
    }

    /**
     * The 考勤管理 and 统计 lists (17/10): the rules the person created or may look at, newest
     * (highest id) first, after last_id (0: from the top), at most count; total_cnt counts them all.
     */
    Message list(long pid, PB_WaGetListReq req, long now) {
        List<JsonObject> mine = looked(pid);
        long after = req.last_id == null ? 0 : req.last_id;
        int count = req.count == null || req.count <= 0 ? mine.size() : req.count;
        MoaServer.log("attendance list for pid " + pid + ": " + mine.size() + " rule(s)");
        PB_WaGetListRsp rsp = new PB_WaGetListRsp();
        rsp.result = 0;
        rsp.total_cnt = mine.size();
        rsp.wa_infos = new ArrayList<PB_WaInfo>();
        for (JsonObject rule : mine) {
            if ((after <= 0 || rule.get("id").getAsLong() < after) && rsp.wa_infos.size() < count) {
                rsp.wa_infos.add(info(rule, dayStart(now)));
            }
        }
        return rsp;
    }

    /**
     * The department chooser of a rule (17/23): each department a kept rule covers, WA_SELF_MARK
     * when the rule is the one asked about (req.id; 0 for a new rule), else WA_OTHER_MARK.
     */
    Message groupStatus(PB_WaSyncGroupStatusReq req) {
        if (req.id != null && req.id != 0 && ruleById(req.id) == null) {
            return new MoaServer.ResultOnly(ErrorCodes.WA_ATTENDANCE_DELETED);
        }
        PB_WaSyncGroupStatusRsp rsp = new PB_WaSyncGroupStatusRsp();
        rsp.result = 0;
        rsp.group_statuses = new ArrayList<PB_WaSetGroupStatus>();
        for (JsonObject rule : store.attendance) {
            for (long gid : longs(rule.getAsJsonArray("gids"))) {
                PB_WaSetGroupStatus line = new PB_WaSetGroupStatus();
                line.gid = gid;
                line.id = rule.get("id").getAsLong();
                line.status = line.id.equals(req.id) ? PB_WaGroupStatus.WA_SELF_MARK : PB_WaGroupStatus.WA_OTHER_MARK;
                rsp.group_statuses.add(line);
            }
        }
        return rsp;
    }

    /**
     * 考勤分析 (17/24): the days (day start) on which members of the rules the person created or may
     * look at signed under them, newest first, before req.date (0: from the newest), at most count.
     * No day is kept as opened: click_dates is empty.
     */
    Message analysisDates(long pid, PB_WaDaDateListReq req) {
        PB_WaDaDateListRsp rsp = new PB_WaDaDateListRsp();
        rsp.result = 0;
        rsp.dates = signedDays(looked(pid), req.date, req.count);
        rsp.click_dates = new ArrayList<Long>();
        return rsp;
    }

    /** The days (day start) on which members of the rules signed under them, newest first, before the day (0: all), at most count. */
    private List<Long> signedDays(List<JsonObject> rules, Long before, Integer count) {
        TreeSet<Long> days = new TreeSet<Long>(Collections.reverseOrder());
        for (JsonObject rule : rules) {
            for (long p : membersOf(rule)) {
                for (JsonObject sign : signs(p)) {
                    long day = sign.get("date").getAsLong();
                    if (sign.get("rule").getAsLong() == rule.get("id").getAsLong() && (before == null || before <= 0 || day < before)) {
                        days.add(day);
                    }
                }
            }
        }
        int n = count == null || count <= 0 ? days.size() : Math.min(count, days.size());
        return new ArrayList<Long>(new ArrayList<Long>(days).subList(0, n));
    }

    /** The rules the person created or may look at, newest (highest id) first. */
    private List<JsonObject> looked(long pid) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        if (store.attendance != null) {
            for (JsonObject rule : store.attendance) {
                if (mayLook(rule, pid)) {
                    mine.add(rule);
                }
            }
        }
        mine.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        return mine;
    }

    /**
     * 考勤分析's day (17/25): each rule the person may look at, after the rule req.id (0: from the
     * newest), at most count, with the day's (req.date) counts of its members: normal (each sign
     * made in range and on time), late, early, out of range, the sign-in or sign-out not made,
     * nothing signed (absent). No overtime is kept.
     */
    Message analysisSums(long pid, PB_WaDaDateSumListReq req) {
        long day = dayStart(req.date == null ? System.currentTimeMillis() : req.date);
        long after = req.id == null ? 0 : req.id;
        int count = req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
        PB_WaDaDateSumListRsp rsp = new PB_WaDaDateSumListRsp();
        rsp.result = 0;
        rsp.sums = new ArrayList<PB_WaDaDateSum>();
        for (JsonObject rule : looked(pid)) {
            if ((after > 0 && rule.get("id").getAsLong() >= after) || rsp.sums.size() >= count) {
                continue;
            }
            int[] n = new int[7]; // normal, late, early, out, begin not signed, end not signed, absent
            for (Map<Integer, JsonObject> signs : daySigns(rule, day, null).values()) {
                boolean begin = false, end = false;
                for (JsonElement e : rule.getAsJsonArray("slots")) {
                    boolean isBegin = PB_WaType.WA_BEGIN_WORK.name().equals(e.getAsJsonObject().get("type").getAsString());
                    boolean missed = !signs.containsKey(e.getAsJsonObject().get("index").getAsInt());
                    begin |= isBegin && missed;
                    end |= !isBegin && missed;
                }
                n[0] += !signs.isEmpty() && !has(signs, "result", PB_WaSignResult.WA_SIGN_EXCEPTION.name()) ? 1 : 0;
                n[1] += has(signs, "timeType", PB_WaSignTimeType.WA_TIME_LATE.name()) ? 1 : 0;
                n[2] += has(signs, "timeType", PB_WaSignTimeType.WA_TIME_EARLY.name()) ? 1 : 0;
                n[3] += has(signs, "range", PB_WaSignRangeType.WA_RANGE_TYPE_OUT.name()) ? 1 : 0;
                n[4] += begin ? 1 : 0;
                n[5] += end ? 1 : 0;
                n[6] += signs.isEmpty() ? 1 : 0;
            }
            PB_WaDaDateSum sum = new PB_WaDaDateSum();
            sum.id = rule.get("id").getAsLong();
            sum.wa_sign_type = rule.getAsJsonArray("slots").size() > 2 ? 1 : 0;
            sum.wa_extra_type = -1;
            sum.gids = longs(rule.getAsJsonArray("gids"));
            sum.normal = n[0];
            sum.late = n[1];
            sum.early = n[2];
            sum.out = n[3];
            sum.begin_no_sign = n[4];
            sum.end_no_sign = n[5];
            sum.absenteeism = n[6];
            sum.extra = 0;
            sum.bound_invalid = 0;
            rsp.sums.add(sum);
        }
        return rsp;
    }

    /** 考勤记录 (17/22): the days the rule's members signed under it, newest first, before req.date (0: all), at most count. */
    Message recordDates(long pid, PB_WaSyncDateListReq req) {
        JsonObject rule = req.id == null ? null : ruleById(req.id);
        if (rule == null || !mayLook(rule, pid)) {
            return new MoaServer.ResultOnly(rule == null ? ErrorCodes.ATTENDANCE_PARAM_ERROR : ErrorCodes.NO_PERMISSION);
        }
        PB_WaSyncDateListRsp rsp = new PB_WaSyncDateListRsp();
        rsp.result = 0;
        rsp.dates = signedDays(Collections.singletonList(rule), req.date, req.count);
        rsp.extra_dates = new ArrayList<Long>();
        return rsp;
    }

    /**
     * A day of 考勤记录 (17/11): for each day asked, of the rule's members (in the groups named, else
     * all), the sign-ins and sign-outs on time, late or early, out of range and not made; the
     * members of each of the rule's groups.
     */
    Message statSum(long pid, PB_WaGetStatSumReq req) {
        JsonObject rule = req.id == null ? null : ruleById(req.id);
        if (rule == null || req.dates == null || req.dates.isEmpty() || !mayLook(rule, pid)) {
            return new MoaServer.ResultOnly(rule == null || req.dates == null || req.dates.isEmpty()
                    ? ErrorCodes.ATTENDANCE_PARAM_ERROR : ErrorCodes.NO_PERMISSION);
        }
        PB_WaGetStatSumRsp rsp = new PB_WaGetStatSumRsp();
        rsp.result = 0;
        rsp.stat_sums = new ArrayList<PB_WaStatSum>();
        for (long date : req.dates) {
            long day = dayStart(date);
            int[] begin = new int[4], end = new int[4]; // on time, late or early, out of range, not signed (each sign once)
            for (Map<Integer, JsonObject> signs : daySigns(rule, day, req.gids).values()) {
                for (JsonElement e : rule.getAsJsonArray("slots")) {
                    JsonObject sign = signs.get(e.getAsJsonObject().get("index").getAsInt());
                    int[] n = PB_WaType.WA_BEGIN_WORK.name().equals(e.getAsJsonObject().get("type").getAsString()) ? begin : end;
                    n[sign == null ? 3 : PB_WaSignRangeType.WA_RANGE_TYPE_OUT.name().equals(sign.get("range").getAsString()) ? 2
                            : PB_WaSignTimeType.WA_TIME_ON.name().equals(sign.get("timeType").getAsString()) ? 0 : 1]++;
                }
            }
            PB_WaStatSum sum = new PB_WaStatSum();
            sum.date = day;
            sum.result = 0;
            sum.begin_work_on_time = begin[0];
            sum.begin_work_late = begin[1];
            sum.begin_work_out = begin[2];
            sum.begin_work_no_sign = begin[3];
            sum.end_work_on_time = end[0];
            sum.end_work_early = end[1];
            sum.end_work_out = end[2];
            sum.end_work_no_sign = end[3];
            sum.extra_sign_cnt = 0;
            sum.positions = Collections.singletonList(position(rule));
            sum.group_stats = new ArrayList<PB_WaGroupStat>();
            for (long gid : longs(rule.getAsJsonArray("gids"))) {
                PB_WaGroupStat g = new PB_WaGroupStat();
                g.gid = gid;
                g.count = daySigns(rule, day, Collections.singletonList(gid)).size();
                sum.group_stats.add(g);
            }
            rsp.stat_sums.add(sum);
        }
        return rsp;
    }

    /** The rule's members (of the groups named, else all) with their signs under it on the day, by slot index. */
    private Map<Long, Map<Integer, JsonObject>> daySigns(JsonObject rule, long day, List<Long> gids) {
        Map<Long, Map<Integer, JsonObject>> members = new TreeMap<Long, Map<Integer, JsonObject>>();
        for (long p : membersOf(rule)) {
            boolean named = gids == null || gids.isEmpty();
            for (Store.Group g : store.groupsOf(p)) {
                named = named || gids.contains(g.gid);
            }
            if (!named) {
                continue;
            }
            Map<Integer, JsonObject> signs = new TreeMap<Integer, JsonObject>();
            for (JsonObject sign : signs(p)) {
                if (sign.get("rule").getAsLong() == rule.get("id").getAsLong() && sign.get("date").getAsLong() == day) {
                    signs.put(sign.get("index").getAsInt(), sign);
                }
            }
            members.put(p, signs);
        }
        return members;
    }

    private static boolean has(Map<Integer, JsonObject> signs, String field, String value) {
        for (JsonObject sign : signs.values()) {
            if (value.equals(sign.get(field).getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The rules the person created (field create_pid) or may look at (field look_up_pids). */
    private PB_WaSyncResult infos(List<JsonObject> rules, long day, String field, long pid) {
        PB_WaSyncResult res = new PB_WaSyncResult();
        res.wa_infos = new ArrayList<PB_WaInfo>();
        if (store.attendance != null) {
            for (JsonObject rule : store.attendance) {
                JsonElement v = rule.get(field);
                boolean match = v != null && (v.isJsonArray() ? contains(v.getAsJsonArray(), pid) : v.getAsLong() == pid);
                if (match) {
                    res.wa_infos.add(info(rule, day));
                }
            }
        }
        return res;
    }

    // ---------------------------------------------------------------- create, modify (17/6, 17/7)

    /**
     * A new rule (create) or a change of the rule req.id: attendance admins may create, admins and the
     * rule's creator change. It needs groups, a place and at least one slot. Each slot sent keeps
     * its index and type with its standard (late) time; its sign window stays the slot's old one
     * (a new slot: all day). The repeat days are the week days sent.
     */
    Message save(long pid, PB_WaInfo in, boolean create) {
        Store.Person me = store.persons.get(pid);
        JsonObject rule = create || in == null || in.id == null ? null : ruleById(in.id);
        if (!create && rule == null) {
            return new MoaServer.ResultOnly(in == null ? ErrorCodes.ATTENDANCE_PARAM_ERROR : ErrorCodes.WA_ATTENDANCE_DELETED);
        }
        if (!(me != null && me.admin || rule != null && rule.get("create_pid").getAsLong() == pid)) {
            return new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_NO_PERMISSION);
        }
        PB_WaPosition place = in.positions != null && !in.positions.isEmpty() ? in.positions.get(0) : in.position;
        if (in.gids == null || in.gids.isEmpty() || in.base_infos == null || in.base_infos.isEmpty()
                || place == null || place.latitude == null || place.longitude == null || in.deviation_value == null) {
            return new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_PARAM_ERROR);
        }
        if (create) {
            long id = 400;
            for (JsonObject r : store.attendance) {
                id = Math.max(id, r.get("id").getAsLong());
            }
            rule = new JsonObject();
            rule.addProperty("id", id + 1);
            rule.addProperty("create_pid", pid);
            rule.addProperty("version", 0);
            rule.add("slots", new JsonArray());
            store.attendance.add(rule);
        }
        rule.add("gids", array(in.gids));
        rule.add("look_up_pids", array(in.look_up_pids));
        rule.add("exclude_pids", array(in.exclude_pids));
        JsonObject position = new JsonObject();
        position.addProperty("latitude", place.latitude);
        position.addProperty("longitude", place.longitude);
        position.addProperty("address", place.address == null ? "" : place.address);
        rule.add("position", position);
        rule.addProperty("deviation", in.deviation_value);
        JsonArray slots = new JsonArray();
        for (PB_WaBaseInfo base : in.base_infos) {
            int index = base.index == null ? 0 : base.index;
            JsonObject old = slot(rule, index);
            JsonObject slot = new JsonObject();
            slot.addProperty("index", index);
            slot.addProperty("type", (base.type != null ? base.type
                    : index % 2 == 0 ? PB_WaType.WA_BEGIN_WORK : PB_WaType.WA_END_WORK).name());
            slot.addProperty("begin", old == null ? "00:00" : old.get("begin").getAsString());
            slot.addProperty("late", hhmm(base.time == null || base.time.late_time == null ? 0 : base.time.late_time));
            slot.addProperty("end", old == null ? "23:59" : old.get("end").getAsString());
            slots.add(slot);
        }
        rule.add("slots", slots);
        JsonArray days = new JsonArray();
        if (in.repeat != null && in.repeat.week_day_times != null) {
            for (PB_WaWeekDayTime day : in.repeat.week_day_times) {
                days.add(day.day);
            }
        }
        rule.add("days", days);
        rule.addProperty("version", rule.get("version").getAsInt() + 1);
        MoaServer.log((create ? "attendance created by pid " : "attendance changed by pid ") + pid + ": " + rule);
        if (create) {
            PB_WaCreateRsp rsp = new PB_WaCreateRsp();
            rsp.result = 0;
            rsp.id = rule.get("id").getAsLong();
            rsp.version = rule.get("version").getAsInt();
            rsp.valid = true;
            return rsp;
        }
        PB_WaModifyRsp rsp = new PB_WaModifyRsp();
        rsp.result = 0;
        rsp.id = rule.get("id").getAsLong();
        rsp.version = rule.get("version").getAsInt();
        rsp.valid = true;
        return rsp;
    }

    private static JsonArray array(List<Long> values) {
        JsonArray a = new JsonArray();
        if (values != null) {
            for (Long v : values) {
                a.add(v);
            }
        }
        return a;
    }

    /** A time of day (milliseconds since midnight, or a time on some day) as "HH:mm". */
    private static String hhmm(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time < 24 * 60 * MINUTE ? dayStart(System.currentTimeMillis()) + time : time);
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    // ---------------------------------------------------------------- sign (17/5)

    /**
     * A sign of a slot of today: not before the slot begins nor after it ends, once per slot
     * (a second request with the first's order id adds the reason to it). In range when within the
     * rule's deviation of its place; on time when a begin-work sign is not after the late time and
     * an end-work sign not before it. In range and on time is a success, anything else an exception.
     */
    Message sign(long pid, PB_WaSignReq req, long now) {
        PB_WaPersonSign in = req.person_wa_sign;
        if (in == null || in.id == null || in.type == null) {
            return new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_PARAM_ERROR);
        }
        JsonObject rule = ruleOf(pid, in.id);
        if (rule == null) {
            return new MoaServer.ResultOnly(ErrorCodes.WA_ATTENDANCE_DELETED);
        }
        int index = in.index == null ? 0 : in.index;
        JsonObject slot = slot(rule, index);
        if (slot == null || !in.type.name().equals(slot.get("type").getAsString())) {
            return new MoaServer.ResultOnly(ErrorCodes.WA_TIME_CHANGED);
        }
        long day = dayStart(now);
        JsonObject done = signOf(pid, in.id, day, index);
        if (done != null) {
            if (in.order_id == null || in.order_id != done.get("id").getAsLong()) {
                return new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_SIGN_REPEATED);
            }
            if (in.reason != null) {
                done.addProperty("reasons", in.reason.size());
            }
            return answer(rule, store.saveRecord(SIGNS, done, pid), now);
        }
        if (now < at(day, slot.get("begin").getAsString())) {
            return new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_SIGN_NOT_STARTED);
        }
        if (now >= at(day, slot.get("end").getAsString()) + MINUTE) {
            return new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_SIGN_INVALID);
        }
        long late = at(day, slot.get("late").getAsString());
        boolean onTime = in.type == PB_WaType.WA_BEGIN_WORK ? now < late + MINUTE : now >= late;
        PB_WaPosition place = position(rule);
        boolean inRange = in.position != null && in.position.latitude != null && in.position.longitude != null
                && distance(place.latitude, place.longitude, in.position.latitude, in.position.longitude)
                <= rule.get("deviation").getAsDouble();

        JsonObject sign = new JsonObject();
        sign.addProperty("pid", pid);
        sign.addProperty("rule", in.id);
        sign.addProperty("date", day);
        sign.addProperty("index", index);
        sign.addProperty("type", in.type.name());
        sign.addProperty("time", now);
        if (in.position != null) {
            sign.addProperty("latitude", in.position.latitude);
            sign.addProperty("longitude", in.position.longitude);
            sign.addProperty("address", in.position.address);
        }
        sign.addProperty("auto", Boolean.TRUE.equals(in.auto_sign));
        sign.addProperty("device", in.unique_code);
        sign.addProperty("range", (inRange ? PB_WaSignRangeType.WA_RANGE_TYPE_IN : PB_WaSignRangeType.WA_RANGE_TYPE_OUT).name());
        sign.addProperty("timeType", (onTime ? PB_WaSignTimeType.WA_TIME_ON
                : in.type == PB_WaType.WA_BEGIN_WORK ? PB_WaSignTimeType.WA_TIME_LATE : PB_WaSignTimeType.WA_TIME_EARLY).name());
        sign.addProperty("result", (inRange && onTime ? PB_WaSignResult.WA_SIGN_SUCCESS : PB_WaSignResult.WA_SIGN_EXCEPTION).name());
        JsonObject saved = store.saveRecord(SIGNS, sign, pid);
        MoaServer.log("pid " + pid + " signed " + in.type + " of attendance " + in.id + ": " + saved.get("result").getAsString());
        return answer(rule, saved, now);
    }

    // ---------------------------------------------------------------- my records (17/27, 17/28)

    /**
     * The days the person signed on (day start, the rule's id), newest first, before the cursor day
     * (0: from the newest), at most count.
     */
    Message hisDates(long pid, PB_WaMyHisDateListReq req) {
        long cursor = req.date == null ? 0 : req.date;
        List<PB_WaMyHisDate> days = new ArrayList<PB_WaMyHisDate>();
        for (JsonObject sign : signs(pid)) {
            long day = sign.get("date").getAsLong();
            long rule = sign.get("rule").getAsLong();
            boolean listed = cursor > 0 && day >= cursor;
            for (PB_WaMyHisDate d : days) {
                listed |= d.date == day && d.id == rule;
            }
            if (!listed) {
                PB_WaMyHisDate d = new PB_WaMyHisDate();
                d.date = day;
                d.id = rule;
                days.add(d);
            }
        }
        Collections.sort(days, new Comparator<PB_WaMyHisDate>() {
            public int compare(PB_WaMyHisDate a, PB_WaMyHisDate b) {
                return b.date.compareTo(a.date);
            }
        });
        int count = req.count == null || req.count <= 0 ? days.size() : Math.min(req.count, days.size());
        PB_WaMyHisDateListRsp rsp = new PB_WaMyHisDateListRsp();
        rsp.result = 0;
        rsp.his_datas = new ArrayList<PB_WaMyHisDate>(days.subList(0, count));
        return rsp;
    }

    /**
     * The person's day of a rule: the rule's slots with their times on that day, and the signs made
     * then (time, place, in/out of range, on time/late/early as judged when signed).
     */
    Message hisDetail(long pid, PB_WaMyHisDateDetailReq req) {
        if (req.id == null || req.date == null) {
            return new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_PARAM_ERROR);
        }
        JsonObject rule = ruleById(req.id);
        if (rule == null) {
            return new MoaServer.ResultOnly(ErrorCodes.WA_ATTENDANCE_DELETED);
        }
        long day = dayStart(req.date);
        PB_WaDateRecord record = new PB_WaDateRecord();
        record.id = req.id;
        record.date = yyyymmdd(day);
        record.mode = PB_WaMode.WA_NORMAL;
        record.position = position(rule);
        record.status = new ArrayList<PB_WaDateStatus>();
        for (PB_WaBaseInfo base : info(rule, day).base_infos) {
            PB_WaDateStatus status = new PB_WaDateStatus();
            status.type = base.type;
            status.status = base.status;
            status.time = base.time;
            status.index = base.index;
            record.status.add(status);
        }
        PB_WaMyHisDateDetailRsp rsp = new PB_WaMyHisDateDetailRsp();
        rsp.result = 0;
        rsp.date_record = record;
        rsp.details = new ArrayList<PB_WaPersonSignDetail>();
        for (JsonObject sign : signs(pid)) {
            if (sign.get("rule").getAsLong() != req.id || sign.get("date").getAsLong() != day) {
                continue;
            }
            PB_WaPersonSignDetail d = detail(sign, rule, pid);
            rsp.details.add(d);
        }
        return rsp;
    }

    /** A stored sign as the records show it; std_sign_time is its slot's late time. */
    private static PB_WaPersonSignDetail detail(JsonObject sign, JsonObject rule, long pid) {
        long day = sign.get("date").getAsLong();
        PB_WaPersonSignDetail d = new PB_WaPersonSignDetail();
        d.pid = pid;
        d.id = sign.get("id").getAsLong();
        d.order_id = d.id;
        d.sign_wa_time = sign.get("time").getAsLong();
        d.wa_type = PB_WaType.valueOf(sign.get("type").getAsString());
        d.index = sign.get("index").getAsInt();
        d.date = yyyymmdd(day);
        d.mode = PB_WaMode.WA_NORMAL;
        d.range_type = PB_WaSignRangeType.valueOf(sign.get("range").getAsString());
        d.time_type = PB_WaSignTimeType.valueOf(sign.get("timeType").getAsString());
        d.std_sign_time = at(day, slot(rule, d.index).get("late").getAsString());
        if (sign.has("latitude")) {
            PB_WaPosition place = new PB_WaPosition();
            place.latitude = sign.get("latitude").getAsDouble();
            place.longitude = sign.get("longitude").getAsDouble();
            place.address = sign.get("address").isJsonNull() ? "" : sign.get("address").getAsString();
            d.position = place;
        }
        d.std_position = position(rule);
        d.auto_sign = sign.get("auto").getAsBoolean();
        return d;
    }

    private static int yyyymmdd(long day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private JsonObject ruleById(long id) {
        if (store.attendance != null) {
            for (JsonObject r : store.attendance) {
                if (r.get("id").getAsLong() == id) {
                    return r;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- month report (17/31)

    /**
     * Each asked person's month (the one req.month lies in), from the days they signed on: a day is
     * normal when every slot of its rule is signed in range and on time; otherwise each late, early,
     * out-of-range sign and each slot not signed counts under its report type with the day's date.
     */
    Message monthReport(long pid, PB_WaGetPersonsReportInfoReq req) {
        List<Long> pids = req.pids == null || req.pids.isEmpty() ? Collections.singletonList(pid) : req.pids;
        PB_WaGetPersonsReportInfoRsp rsp = new PB_WaGetPersonsReportInfoRsp();
        rsp.result = 0;
        rsp.persons_report = new ArrayList<PB_WaPersonReportInfo>();
        for (long p : pids) {
            rsp.persons_report.add(personMonth(p, req.month, null));
        }
        return rsp;
    }

    /** The person's month (the one month lies in) as 17/31 counts it, of one rule's signs or (null) all. */
    private PB_WaPersonReportInfo personMonth(long p, Long month, Long ruleId) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(month == null ? System.currentTimeMillis() : month));
        c.set(Calendar.DAY_OF_MONTH, 1);
        long from = c.getTimeInMillis();
        c.add(Calendar.MONTH, 1);
        long to = c.getTimeInMillis();
        PB_WaPersonReportInfo info = new PB_WaPersonReportInfo();
        info.pid = p;
        info.sign_details = new ArrayList<PB_WaPersonSignDetail>();
        info.not_sign_details = new ArrayList<PB_WaPersonNotSignDetail>();
        Map<Integer, List<Integer>> counted = new TreeMap<Integer, List<Integer>>();
        List<String> days = new ArrayList<String>();
        int normal = 0;
        for (JsonObject sign : signs(p)) {
            long day = sign.get("date").getAsLong();
            JsonObject rule = ruleById(sign.get("rule").getAsLong());
            String key = rule == null ? null : sign.get("rule").getAsString() + "/" + day;
            if (day < from || day >= to || rule == null || days.contains(key)
                    || ruleId != null && ruleId != rule.get("id").getAsLong()) {
                continue;
            }
            days.add(key);
            boolean ok = true;
            for (JsonElement e : rule.getAsJsonArray("slots")) {
                JsonObject slot = e.getAsJsonObject();
                JsonObject done = signOf(p, rule.get("id").getAsLong(), day, slot.get("index").getAsInt());
                PB_WaPersonReportDetailType type = null;
                if (done == null) {
                    boolean begin = PB_WaType.WA_BEGIN_WORK.name().equals(slot.get("type").getAsString());
                    type = begin ? PB_WaPersonReportDetailType.WA_REPORT_BEGIN_NOT_SIGN
                            : PB_WaPersonReportDetailType.WA_REPORT_END_NOT_SIGN;
                    PB_WaPersonNotSignDetail missed = new PB_WaPersonNotSignDetail();
                    missed.pid = p;
                    missed.date = yyyymmdd(day);
                    missed.type = PB_WaType.valueOf(slot.get("type").getAsString()).ordinal();
                    missed.index = slot.get("index").getAsInt();
                    missed.all_not_sign = false;
                    info.not_sign_details.add(missed);
                } else {
                    info.sign_details.add(detail(done, rule, p));
                    if (PB_WaSignRangeType.WA_RANGE_TYPE_OUT.name().equals(done.get("range").getAsString())) {
                        count(counted, PB_WaPersonReportDetailType.WA_REPORT_OUT, day);
                        ok = false;
                    }
                    String time = done.get("timeType").getAsString();
                    if (PB_WaSignTimeType.WA_TIME_LATE.name().equals(time)) {
                        type = PB_WaPersonReportDetailType.WA_REPORT_LATE;
                    } else if (PB_WaSignTimeType.WA_TIME_EARLY.name().equals(time)) {
                        type = PB_WaPersonReportDetailType.WA_REPORT_EARLY;
                    }
                }
                if (type != null) {
                    count(counted, type, day);
                    ok = false;
                }
            }
            normal += ok ? 1 : 0;
        }
        info.normal_cnt = normal;
        info.sum_datas = new ArrayList<PB_WaPersonReportSumData>();
        for (Map.Entry<Integer, List<Integer>> e : counted.entrySet()) {
            PB_WaPersonReportSumData sum = new PB_WaPersonReportSumData();
            sum.report_type = e.getKey();
            sum.cnt = e.getValue().size();
            sum.dates = e.getValue();
            info.sum_datas.add(sum);
        }
        return info;
    }

    /** 17/33: the rule's members (by pid) after req.last_pid, req.count of them, with their month. */
    Message monthList(long pid, PB_WaGetMonthReportListReq req) {
        JsonObject rule = req.id == null ? null : ruleById(req.id);
        if (rule == null || !mayLook(rule, pid)) {
            return new MoaServer.ResultOnly(rule == null ? ErrorCodes.ATTENDANCE_PARAM_ERROR : ErrorCodes.NO_PERMISSION);
        }
        PB_WaGetMonthReportListRsp rsp = new PB_WaGetMonthReportListRsp();
        rsp.result = 0;
        rsp.person_reports = new ArrayList<PB_WaPersonReport>();
        long last = req.last_pid == null ? 0 : req.last_pid;
        int count = req.count == null || req.count <= 0 ? 20 : req.count;
        for (long p : membersOf(rule)) {
            if (p > last && rsp.person_reports.size() < count) {
                rsp.person_reports.add(personReport(rule, p, req.month));
            }
        }
        return rsp;
    }

    /** 17/34: one member's month of the rule. */
    Message personSum(long pid, PB_WaGetMonthReportPersonSumReq req) {
        JsonObject rule = req.id == null ? null : ruleById(req.id);
        if (rule == null || req.pid == null || !membersOf(rule).contains(req.pid)) {
            return new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_PARAM_ERROR);
        }
        if (!mayLook(rule, pid)) {
            return new MoaServer.ResultOnly(ErrorCodes.NO_PERMISSION);
        }
        PB_WaGetMonthReportPersonSumRsp rsp = new PB_WaGetMonthReportPersonSumRsp();
        rsp.result = 0;
        rsp.person_report = personReport(rule, req.pid, req.month);
        return rsp;
    }

    private static boolean mayLook(JsonObject rule, long pid) {
        return rule.get("create_pid").getAsLong() == pid || contains(rule.getAsJsonArray("look_up_pids"), pid);
    }

    /** The pids of the rule's groups, less the excluded, in order. */
    private List<Long> membersOf(JsonObject rule) {
        TreeSet<Long> pids = new TreeSet<Long>();
        for (long gid : longs(rule.getAsJsonArray("gids"))) {
            Store.Group g = store.groups.get(gid);
            if (g != null) {
                pids.addAll(g.pids);
            }
        }
        for (long p : longs(rule.getAsJsonArray("exclude_pids"))) {
            pids.remove(p);
        }
        return new ArrayList<Long>(pids);
    }

    /** The member's month of the rule: normal days, perfect when nothing counted, one sub of the counts. */
    private PB_WaPersonReport personReport(JsonObject rule, long p, Long month) {
        PB_WaPersonReportInfo info = personMonth(p, month, rule.get("id").getAsLong());
        PB_WaPersonReport r = new PB_WaPersonReport();
        r.pid = p;
        r.sign_type = rule.getAsJsonArray("slots").size() > 2 ? 1 : 0;
        r.normal_cnt = info.normal_cnt;
        r.perfect_attendance = info.normal_cnt > 0 && info.sum_datas.isEmpty();
        PB_WaPersonReportSubs subs = new PB_WaPersonReportSubs();
        subs.index = 0;
        subs.sum_datas = info.sum_datas;
        r.report_subs = Collections.singletonList(subs);
        return r;
    }

    private static void count(Map<Integer, List<Integer>> counted, PB_WaPersonReportDetailType type, long day) {
        List<Integer> dates = counted.get(type.ordinal());
        if (dates == null) {
            dates = new ArrayList<Integer>();
            counted.put(type.ordinal(), dates);
        }
        dates.add(yyyymmdd(day));
    }

    private static PB_WaSignRsp answer(JsonObject rule, JsonObject sign, long now) {
        PB_WaSignRsp rsp = new PB_WaSignRsp();
        rsp.result = 0;
        rsp.sign_wa_result = PB_WaSignResult.valueOf(sign.get("result").getAsString());
        rsp.sign_wa_time = sign.get("time").getAsLong();
        rsp.range_type = PB_WaSignRangeType.valueOf(sign.get("range").getAsString());
        rsp.time_type = PB_WaSignTimeType.valueOf(sign.get("timeType").getAsString());
        rsp.order_id = sign.get("id").getAsLong();
        rsp.server_current_time = now;
        rsp.extra_position = position(rule);
        rsp.wifi_sign_match_type = 0;
        rsp.point_type = 0;
        return rsp;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
