// Stand-in for the company server's attendance service (server type 17; not part of the app): the
// attendance rules come from data.json ("attendance": members by group, place with the allowed
// deviation in metres, the day's sign slots as HH:mm), the signs people make are stored in the Store
// ("wa_signs" records). Answers the sync (ProtocolCodes.WA_SYNC) and the sign-in
// (AttendanceRequest.WA_SIGN) with the app's protobuf classes; the person's own records: the days signed
// on (WA_MY_HIS_DATE_LIST), a day's slots and signs (WA_MY_HIS_DATE_DETAIL) and the month's report
// (WA_GET_PERSONS_REPORT_INFO: normal days; late, early, out-of-range and unsigned slots; overtime days); the
// manager's month report of a rule's members (WA_GET_MONTH_REPORT_LIST, by pid after last_pid) and of
// one member (WA_GET_MONTH_REPORT_PERSON_SUM), for the rule's creator and look_up_pids only; the
// 考勤管理/统计 list of the rules a person created or may look at (WA_GET_LIST); a rule made (WA_CREATE)
// or changed (WA_MODIFY) by an attendance admin or (a change) its creator is kept in the rules and judges
// later signs: its place and deviation, each slot's standard (late) time and repeat days as sent; the
// 考勤分析 days (WA_DA_DATE_LIST) on which the members of the rules a person may look at signed, and
// one day's counts of each of those rules (WA_DA_DATE_SUM_LIST); a rule's 考勤记录: the days its members
// signed (WA_SYNC_DATE_LIST) and a day's counts per slot type (WA_GET_STAT_SUM); the departments a
// rule's chooser shows as its own or held by another rule (WA_SYNC_GROUP_STATUS); a rule deleted
// (WA_DELETE) by an admin or its creator, kept among the deleted ("wa_deleted") that admins list
// (WA_GET_DELETE_LIST) and recover (WA_RECOVER) while no kept rule holds its departments; a day's
// lists of 考勤记录: a sign category (WA_GET_STAT_DETAIL), the out-of-range signs by out type
// (WA_GET_OUT_STAT_SUM, WA_GET_OUT_STAT_DETAIL), overtime as signs on a day off of the rule
// (WA_GET_EXTRA_STAT_SUM, WA_GET_EXTRA_STAT_DETAIL); a person's signs of a month report type
// (WA_GET_PERSON_REPORT_DETAIL), a sign's reason (WA_GET_EXCEPTION_REASON), a rule's place
// (WA_GET_STD_POSITION); each person's auto sign and reminders ("wa_settings"; WA_GET_USER_SETTING,
// WA_SET_USER_SETTING).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_WaBaseInfo;
import com.garsadex.pocket.protobuf.PB_WaChangePush;
import com.garsadex.pocket.protobuf.PB_WaChangePushType;
import com.garsadex.pocket.protobuf.PB_WaDeleteInfo;
import com.garsadex.pocket.protobuf.PB_WaDeleteReq;
import com.garsadex.pocket.protobuf.PB_WaDeleteRsp;
import com.garsadex.pocket.protobuf.PB_WaExtraPersonNotSignDetail;
import com.garsadex.pocket.protobuf.PB_WaExtraPersonSignDetail;
import com.garsadex.pocket.protobuf.PB_WaExtraSignDetail;
import com.garsadex.pocket.protobuf.PB_WaExtraSignTime;
import com.garsadex.pocket.protobuf.PB_WaExtraStatSum;
import com.garsadex.pocket.protobuf.PB_WaGetDeleteListReq;
import com.garsadex.pocket.protobuf.PB_WaGetDeleteListRsp;
import com.garsadex.pocket.protobuf.PB_WaGetExceptionReasonReq;
import com.garsadex.pocket.protobuf.PB_WaGetExceptionReasonRsp;
import com.garsadex.pocket.protobuf.PB_WaGetExtraStatDetailReq;
import com.garsadex.pocket.protobuf.PB_WaGetExtraStatDetailRsp;
import com.garsadex.pocket.protobuf.PB_WaGetExtraStatSumReq;
import com.garsadex.pocket.protobuf.PB_WaGetExtraStatSumRsp;
import com.garsadex.pocket.protobuf.PB_WaGetOutStatDetailReq;
import com.garsadex.pocket.protobuf.PB_WaGetOutStatDetailRsp;
import com.garsadex.pocket.protobuf.PB_WaGetOutStatSumReq;
import com.garsadex.pocket.protobuf.PB_WaGetOutStatSumRsp;
import com.garsadex.pocket.protobuf.PB_WaGetPersonReportDetailReq;
import com.garsadex.pocket.protobuf.PB_WaGetPersonReportDetailRsp;
import com.garsadex.pocket.protobuf.PB_WaGetStatDetailReq;
import com.garsadex.pocket.protobuf.PB_WaGetStatDetailRsp;
import com.garsadex.pocket.protobuf.PB_WaGetStdPositionReq;
import com.garsadex.pocket.protobuf.PB_WaGetStdPositionRsp;
import com.garsadex.pocket.protobuf.PB_WaGetUserSettingRsp;
import com.garsadex.pocket.protobuf.PB_WaOutStatSum;
import com.garsadex.pocket.protobuf.PB_WaOutType;
import com.garsadex.pocket.protobuf.PB_WaRecoverReq;
import com.garsadex.pocket.protobuf.PB_WaRecoverRsp;
import com.garsadex.pocket.protobuf.PB_WaSetUserSettingReq;
import com.garsadex.pocket.protobuf.PB_WaSetUserSettingRsp;
import com.garsadex.pocket.protobuf.PB_WaSignBoundType;
import com.garsadex.pocket.protobuf.PB_WaStatOrderType;
import com.garsadex.pocket.protobuf.PB_WaStatSignKey;
import com.garsadex.pocket.protobuf.PB_WaUserAwokeSetting;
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
import com.garsadex.pocket.protobuf.PB_WaVersionInfo;
import com.garsadex.pocket.workattendance.net.AttendanceRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.Base64;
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
    /** The Store collection of the deleted rules: id (the rule's), rule, deleteTime, deletePid. */
    static final String DELETED = "wa_deleted";
    /** The Store collection of the persons' settings: id (the pid), autoSign, awoke (type, index, valid, before, after). */
    static final String SETTINGS = "wa_settings";
    private static final long MINUTE = 60000L;

    private final Store store;
    private final Wire wire = new Wire();
    /** Pushes a rule's change to its people (pushChange); null for the tests' own calls. */
    private MoaServer server;

    private AttendanceHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final AttendanceHandlers h = new AttendanceHandlers(server.store);
        h.server = server;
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
        server.on(AttendanceRequest.WA_DELETE, (s, body) -> h.delete(s.pid, h.wire.parseFrom(body, PB_WaDeleteReq.class)));
        server.on(AttendanceRequest.WA_GET_DELETE_LIST, (s, body) -> h.deletedList(s.pid, h.wire.parseFrom(body, PB_WaGetDeleteListReq.class)));
        server.on(AttendanceRequest.WA_RECOVER, (s, body) -> h.recover(s.pid, h.wire.parseFrom(body, PB_WaRecoverReq.class)));
        server.on(AttendanceRequest.WA_GET_STAT_DETAIL, (s, body) -> h.statDetail(s.pid, h.wire.parseFrom(body, PB_WaGetStatDetailReq.class)));
        server.on(AttendanceRequest.WA_GET_OUT_STAT_SUM, (s, body) -> h.outSum(s.pid, h.wire.parseFrom(body, PB_WaGetOutStatSumReq.class)));
        server.on(AttendanceRequest.WA_GET_OUT_STAT_DETAIL, (s, body) -> h.outDetail(s.pid, h.wire.parseFrom(body, PB_WaGetOutStatDetailReq.class)));
        server.on(AttendanceRequest.WA_GET_EXTRA_STAT_SUM, (s, body) -> h.extraSum(s.pid, h.wire.parseFrom(body, PB_WaGetExtraStatSumReq.class)));
        server.on(AttendanceRequest.WA_GET_EXTRA_STAT_DETAIL, (s, body) -> h.extraDetail(s.pid, h.wire.parseFrom(body, PB_WaGetExtraStatDetailReq.class)));
        server.on(AttendanceRequest.WA_GET_PERSON_REPORT_DETAIL, (s, body) -> h.reportDetail(s.pid, h.wire.parseFrom(body, PB_WaGetPersonReportDetailReq.class)));
        server.on(AttendanceRequest.WA_GET_USER_SETTING, (s, body) -> h.userSetting(s.pid));
        server.on(AttendanceRequest.WA_SET_USER_SETTING, (s, body) -> h.setUserSetting(s.pid, h.wire.parseFrom(body, PB_WaSetUserSettingReq.class)));
        server.on(AttendanceRequest.WA_GET_EXCEPTION_REASON, (s, body) -> h.reason(s.pid, h.wire.parseFrom(body, PB_WaGetExceptionReasonReq.class)));
        server.on(AttendanceRequest.WA_GET_STD_POSITION, (s, body) -> h.stdPosition(s.pid, h.wire.parseFrom(body, PB_WaGetStdPositionReq.class)));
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

    /** Whether the slot's sign window on the day has closed (a minute after its end): a slot not signed is missed only then. */
    private static boolean closed(JsonObject slot, long day) {
        return System.currentTimeMillis() >= at(day, slot.get("end").getAsString()) + MINUTE;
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
            rsp.create_res.delete_ids = gone(req.create_ver_infos, pid);
        }
        if (all || Boolean.TRUE.equals(req.sync_ctrl.look_up_res)) {
            rsp.look_up_res = infos(rules, day, "look_up_pids", pid);
            rsp.look_up_res.delete_ids = gone(req.look_up_ver_infos, pid);
        }
        if (all || Boolean.TRUE.equals(req.sync_ctrl.enable_sign_res)) {
            rsp.enable_sign_res = !rules.isEmpty();
        }
        if (all || Boolean.TRUE.equals(req.sync_ctrl.enable_look_up_res)) {
            rsp.enable_look_up_res = infos(rules, day, "look_up_pids", pid).wa_infos.size() > 0;
        }
        if (all || Boolean.TRUE.equals(req.sync_ctrl.person_auto_sign_res)) {
            JsonObject setting = store.record(SETTINGS, pid);
            rsp.person_auto_sign_res = setting != null && setting.get("autoSign").getAsBoolean();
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
     * made in range and on time), late, early, out of range, the sign-in or sign-out not made
     * (once its window has closed), nothing signed (absent). No overtime is kept.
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
                    boolean missed = !signs.containsKey(e.getAsJsonObject().get("index").getAsInt()) && closed(e.getAsJsonObject(), day);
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

    /** 考勤记录 (17/22): the days the rule's members signed under it, newest first, before req.date (0: all), at most count; those with overtime (a day off of the rule) also as extra dates. */
    Message recordDates(long pid, PB_WaSyncDateListReq req) {
        JsonObject rule = ruleById(req.id, req.deleted);
        if (rule == null || !mayLook(rule, pid)) {
            return new MoaServer.ResultOnly(rule == null ? ErrorCodes.ATTENDANCE_PARAM_ERROR : ErrorCodes.NO_PERMISSION);
        }
        PB_WaSyncDateListRsp rsp = new PB_WaSyncDateListRsp();
        rsp.result = 0;
        rsp.dates = signedDays(Collections.singletonList(rule), req.date, req.count);
        rsp.extra_dates = new ArrayList<Long>();
        for (long day : rsp.dates) {
            if (extraCount(rule, day, null) > 0) {
                rsp.extra_dates.add(day);
            }
        }
        return rsp;
    }

    /**
     * A day of 考勤记录 (17/11): for each day asked, of the rule's members (in the groups named, else
     * all), the sign-ins and sign-outs on time, late or early, out of range and not made, and who
     * signed overtime; the members of each of the rule's groups. A slot not signed counts as not made once its
     * sign window has closed.
     */
    Message statSum(long pid, PB_WaGetStatSumReq req) {
        JsonObject rule = ruleById(req.id, req.deleted);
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
                    if (sign == null && !closed(e.getAsJsonObject(), day)) {
                        continue; // not missed while the slot can still be signed
                    }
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
            sum.extra_sign_cnt = extraCount(rule, day, req.gids);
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

    /** The rules the client holds that are no longer kept (deleted) or no longer his to create or look at. */
    private List<Long> gone(List<PB_WaVersionInfo> held, long pid) {
        List<Long> ids = new ArrayList<Long>();
        for (PB_WaVersionInfo v : held == null ? new ArrayList<PB_WaVersionInfo>() : held) {
            JsonObject rule = v.id == null || v.id <= 0 ? null : ruleById(v.id);
            if (v.id != null && v.id > 0 && (rule == null || !mayLook(rule, pid)) && !ids.contains(v.id)) {
                ids.add(v.id);
            }
        }
        return ids;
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
        if (create) {
            store.attendance.add(rule); // once whole: a reader of the rules never sees it half made
        }
        MoaServer.log((create ? "attendance created by pid " : "attendance changed by pid ") + pid + ": " + rule);
        pushChange(rule, pid);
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
     * (a second request with the first's order id adds the reason and out type to it). In range when within the
     * rule's deviation of its place; on time when a begin-work sign is not after the late time and
     * an end-work sign not before it, and any sign on a day off of the rule (overtime). In range and on
     * time is a success, anything else an exception.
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
                done.add("reason", attachments(in.reason));
            }
            if (in.out_type != null) {
                done.addProperty("outType", in.out_type.name());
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
        boolean onTime = dayOff(rule, day) || (in.type == PB_WaType.WA_BEGIN_WORK ? now < late + MINUTE : now >= late);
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
        if (in.out_type != null) {
            sign.addProperty("outType", in.out_type.name());
        }
        if (in.reason != null) {
            sign.add("reason", attachments(in.reason));
        }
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
        record.mode = dayOff(rule, day) ? PB_WaMode.WA_EXTRA : PB_WaMode.WA_NORMAL;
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

    /** A stored sign as the records show it; std_sign_time is its slot's late time (on a day off the day: one overtime record). */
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
        d.mode = dayOff(rule, day) ? PB_WaMode.WA_EXTRA : PB_WaMode.WA_NORMAL;
        d.range_type = PB_WaSignRangeType.valueOf(sign.get("range").getAsString());
        d.time_type = PB_WaSignTimeType.valueOf(sign.get("timeType").getAsString());
        JsonObject slot = slot(rule, d.index);
        d.std_sign_time = slot == null ? d.sign_wa_time : d.mode == PB_WaMode.WA_EXTRA ? day : at(day, slot.get("late").getAsString());
        d.reason = attachments(sign.getAsJsonArray("reason"));
        d.out_type = sign.has("outType") ? PB_WaOutType.valueOf(sign.get("outType").getAsString()) : null;
        if (sign.has("latitude")) {
            PB_WaPosition place = new PB_WaPosition();
            place.latitude = sign.get("latitude").getAsDouble();
            place.longitude = sign.get("longitude").getAsDouble();
            place.address = sign.get("address").isJsonNull() ? "" : sign.get("address").getAsString();
            d.position = place;
            d.offset = distance(position(rule).latitude, position(rule).longitude, place.latitude, place.longitude);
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
     * out-of-range sign and each slot not signed once its sign window has closed counts under its
     * report type with the day's date. A day off of the rule counts as overtime (WA_REPORT_EXTRA) only.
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
            // a day off is overtime, as extraSigns finds it: none of its slots is late, early, out or missed
            boolean off = dayOff(rule, day);
            if (off) {
                count(counted, PB_WaPersonReportDetailType.WA_REPORT_EXTRA, day);
            }
            boolean ok = !off;
            for (JsonElement e : rule.getAsJsonArray("slots")) {
                JsonObject slot = e.getAsJsonObject();
                JsonObject done = signOf(p, rule.get("id").getAsLong(), day, slot.get("index").getAsInt());
                PB_WaPersonReportDetailType type = null;
                if (done == null && (off || !closed(slot, day))) {
                    continue; // not missed while the slot can still be signed
                } else if (done == null) {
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
                    if (off) {
                        continue;
                    }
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

    /**
     * Tells the people of a changed rule (17/2: the one who changed it and its creator, those who may
     * look at it, its members) that it changed; their app syncs its attendance again (its rules kept
     * on the phone, which 考勤管理's editor reads).
     */
    private void pushChange(JsonObject rule, long pid) {
        TreeSet<Long> told = new TreeSet<Long>(membersOf(rule));
        told.addAll(longs(rule.getAsJsonArray("look_up_pids")));
        told.add(rule.get("create_pid").getAsLong());
        told.add(pid);
        for (long p : told) {
            PB_WaChangePush push = new PB_WaChangePush();
            push.type = p == rule.get("create_pid").getAsLong() ? PB_WaChangePushType.WA_ADMIN_CHANGE
                    : contains(rule.getAsJsonArray("look_up_pids"), p) ? PB_WaChangePushType.WA_LOOK_UP_CHANGE
                    : PB_WaChangePushType.WA_SIGN_CHANGE;
            if (server != null) {
                server.push(p, ProtocolCodes.WA_CHANGE_PUSH, push);
            }
        }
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
        r.perfect_attendance = info.normal_cnt > 0;
        for (PB_WaPersonReportSumData sum : info.sum_datas) {
            r.perfect_attendance &= sum.report_type == PB_WaPersonReportDetailType.WA_REPORT_EXTRA.ordinal();
        }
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

    // ---------------------------------------------------------------- delete, recover (17/8, 17/17, 17/18)

    /**
     * 删除考勤 (17/8): each rule named, by an attendance admin or its creator, leaves the kept rules
     * (its signs stay) and is kept among the deleted with the time and who deleted it. Nothing is
     * deleted when one of them is gone already or not the caller's.
     */
    Message delete(long pid, PB_WaDeleteReq req) {
        if (req.ids == null || req.ids.isEmpty()) {
            return new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_PARAM_ERROR);
        }
        Store.Person me = store.persons.get(pid);
        for (long id : req.ids) {
            JsonObject rule = ruleById(id);
            if (rule == null) {
                return new MoaServer.ResultOnly(ErrorCodes.WA_ATTENDANCE_DELETED);
            }
            if (!(me != null && me.admin || rule.get("create_pid").getAsLong() == pid)) {
                return new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_NO_PERMISSION);
            }
        }
        PB_WaDeleteRsp rsp = new PB_WaDeleteRsp();
        rsp.result = 0;
        rsp.detail_results = new ArrayList<Integer>();
        for (long id : req.ids) {
            JsonObject rule = ruleById(id);
            store.attendance.remove(rule);
            JsonObject deleted = new JsonObject();
            deleted.addProperty("id", id);
            deleted.add("rule", rule);
            deleted.addProperty("deleteTime", System.currentTimeMillis());
            deleted.addProperty("deletePid", pid);
            store.saveRecord(DELETED, deleted, pid);
            rsp.detail_results.add(0);
            MoaServer.log("attendance " + id + " deleted by pid " + pid);
            pushChange(rule, pid);
        }
        return rsp;
    }

    /**
     * 已删除考勤 (17/17), for attendance admins: the deleted rules, last deleted first, after the one
     * deleted at last_delete_time with last_id (0: from the top), at most count; total_count counts all.
     */
    Message deletedList(long pid, PB_WaGetDeleteListReq req) {
        Store.Person me = store.persons.get(pid);
        if (me == null || !me.admin) {
            return new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_NO_PERMISSION);
        }
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : store.listRecords(DELETED, null, null)) {
            all.add(e.getAsJsonObject());
        }
        all.sort((a, b) -> a.get("deleteTime").getAsLong() != b.get("deleteTime").getAsLong()
                ? Long.compare(b.get("deleteTime").getAsLong(), a.get("deleteTime").getAsLong())
                : Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        long lastTime = req.last_delete_time == null ? 0 : req.last_delete_time;
        long lastId = req.last_id == null ? 0 : req.last_id;
        int count = req.count == null || req.count <= 0 ? all.size() : req.count;
        PB_WaGetDeleteListRsp rsp = new PB_WaGetDeleteListRsp();
        rsp.result = 0;
        rsp.total_count = all.size();
        rsp.delete_infos = new ArrayList<PB_WaDeleteInfo>();
        for (JsonObject d : all) {
            long time = d.get("deleteTime").getAsLong();
            boolean after = lastTime <= 0 || time < lastTime || time == lastTime && d.get("id").getAsLong() < lastId;
            if (after && rsp.delete_infos.size() < count) {
                PB_WaDeleteInfo info = new PB_WaDeleteInfo();
                info.wa_info = info(d.getAsJsonObject("rule"), dayStart(time));
                info.delete_time = time;
                rsp.delete_infos.add(info);
            }
        }
        return rsp;
    }

    /**
     * 恢复考勤 (17/18), by an attendance admin: the deleted rule is kept again (a new version), unless
     * another kept rule now holds one of its departments.
     */
    Message recover(long pid, PB_WaRecoverReq req) {
        Store.Person me = store.persons.get(pid);
        if (me == null || !me.admin) {
            return new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_NO_PERMISSION);
        }
        JsonObject deleted = req.id == null ? null : store.record(DELETED, req.id);
        if (deleted == null) {
            return new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_PARAM_ERROR);
        }
        JsonObject rule = deleted.getAsJsonObject("rule");
        for (JsonObject other : store.attendance) {
            for (long gid : longs(rule.getAsJsonArray("gids"))) {
                if (contains(other.getAsJsonArray("gids"), gid)) {
                    return new MoaServer.ResultOnly(ErrorCodes.WORKATTENDANCE_DEPT_SELECTED);
                }
            }
        }
        rule.addProperty("version", rule.get("version").getAsInt() + 1);
        store.attendance.add(rule);
        store.deleteRecord(DELETED, req.id);
        MoaServer.log("attendance " + req.id + " recovered by pid " + pid);
        pushChange(rule, pid);
        PB_WaRecoverRsp rsp = new PB_WaRecoverRsp();
        rsp.result = 0;
        return rsp;
    }

    /** The rule as kept, or (deleted) as deleted; null when there is none. */
    private JsonObject ruleById(Long id, Boolean deleted) {
        if (id == null || !Boolean.TRUE.equals(deleted)) {
            return id == null ? null : ruleById(id);
        }
        JsonObject d = store.record(DELETED, id);
        return d == null ? null : d.getAsJsonObject("rule");
    }

    /** The refusal of a rule that is not there or that the person may not look at; null when he may. */
    private static Message refusal(JsonObject rule, long pid) {
        return rule == null ? new MoaServer.ResultOnly(ErrorCodes.WA_ATTENDANCE_DELETED)
                : mayLook(rule, pid) ? null : new MoaServer.ResultOnly(ErrorCodes.NO_PERMISSION);
    }

    // ---------------------------------------------------------------- a day's lists (17/12 - 17/16)

    /**
     * A day's sign category (17/12): the rule's members' signs (of the groups named, of the sign type
     * asked) that the sign key takes, by sign time (WA_CLOCK_WISE, else latest first), after the sign
     * whose id is order_id, at most count; with the not-signed key (or no key) the members (by pid,
     * after its pid) who did not sign a slot of that type whose window has closed. The counts of 17/11 join the slots of a
     * type, so index is not kept apart.
     */
    Message statDetail(long pid, PB_WaGetStatDetailReq req) {
        JsonObject rule = ruleById(req.id, req.deleted);
        Message refused = refusal(rule, pid);
        if (refused != null || req.date == null) {
            return refused != null ? refused : new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_PARAM_ERROR);
        }
        long day = dayStart(req.date);
        List<JsonObject> signed = new ArrayList<JsonObject>();
        List<PB_WaPersonNotSignDetail> missed = new ArrayList<PB_WaPersonNotSignDetail>();
        for (Map.Entry<Long, Map<Integer, JsonObject>> member : daySigns(rule, day, req.gids).entrySet()) {
            boolean listed = false;
            for (JsonElement e : rule.getAsJsonArray("slots")) {
                JsonObject slot = e.getAsJsonObject();
                if (req.wa_type != null && !req.wa_type.name().equals(slot.get("type").getAsString())) {
                    continue;
                }
                JsonObject sign = member.getValue().get(slot.get("index").getAsInt());
                if (sign != null && (req.sign_key == null || takes(req.sign_key, sign))) {
                    signed.add(sign);
                } else if (sign == null && !listed && closed(slot, day)) {
                    listed = true;
                    PB_WaPersonNotSignDetail d = new PB_WaPersonNotSignDetail();
                    d.pid = member.getKey();
                    d.date = yyyymmdd(day);
                    d.type = PB_WaType.valueOf(slot.get("type").getAsString()).ordinal();
                    d.index = slot.get("index").getAsInt();
                    d.all_not_sign = member.getValue().isEmpty();
                    missed.add(d);
                }
            }
        }
        PB_WaGetStatDetailRsp rsp = new PB_WaGetStatDetailRsp();
        rsp.result = 0;
        rsp.sign_details = new ArrayList<PB_WaPersonSignDetail>();
        rsp.not_sign_details = new ArrayList<PB_WaPersonNotSignDetail>();
        rsp.not_sign_total_cnt = missed.size();
        if (req.sign_key != null || req.not_sign_key == null) {
            boolean latest = req.sign_key != null && req.sign_key.order_type == PB_WaStatOrderType.WA_ANTICLOCK_WISE;
            for (JsonObject sign : page(byTime(signed, latest), req.sign_key == null ? null : req.sign_key.order_id,
                    req.sign_key == null ? null : req.sign_key.count)) {
                rsp.sign_details.add(detail(sign, rule, sign.get("pid").getAsLong()));
            }
        }
        if (req.not_sign_key != null || req.sign_key == null) {
            long after = req.not_sign_key == null || req.not_sign_key.pid == null ? 0 : req.not_sign_key.pid;
            Integer count = req.not_sign_key == null ? null : req.not_sign_key.count;
            for (PB_WaPersonNotSignDetail d : missed) {
                if (d.pid > after && (count == null || count <= 0 || rsp.not_sign_details.size() < count)) {
                    rsp.not_sign_details.add(d);
                }
            }
        }
        return rsp;
    }

    /** Whether the key takes the sign, as 17/11 counts it: out of range first, else by its time. */
    private static boolean takes(PB_WaStatSignKey key, JsonObject sign) {
        boolean out = PB_WaSignRangeType.WA_RANGE_TYPE_OUT.name().equals(sign.get("range").getAsString());
        if (key.bound_type == PB_WaSignBoundType.WA_BOUND_INVALID) {
            return false; // no sign is kept as made from an unbound phone
        }
        if (key.range_type == PB_WaSignRangeType.WA_RANGE_TYPE_OUT) {
            return out;
        }
        if (key.time_type != null) {
            return !out && key.time_type.name().equals(sign.get("timeType").getAsString());
        }
        return key.range_type == null || !out;
    }

    private static List<JsonObject> byTime(List<JsonObject> signs, boolean latestFirst) {
        List<JsonObject> list = new ArrayList<JsonObject>(signs);
        list.sort((a, b) -> latestFirst ? Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong())
                : Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong()));
        return list;
    }

    /** The signs after the one whose id is the cursor (0: from the first; one not among them: none), at most count (0: all). */
    private static List<JsonObject> page(List<JsonObject> list, Long cursor, Integer count) {
        int from = 0;
        if (cursor != null && cursor != 0) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                from = list.get(i).get("id").getAsLong() == cursor ? i + 1 : from;
            }
        }
        int to = count == null || count <= 0 ? list.size() : Math.min(list.size(), from + count);
        return list.subList(from, Math.max(from, to));
    }

    /** The out-of-range signs of the rule's members (of the groups named) on the day, of the sign type (null: both). */
    private List<JsonObject> outSigns(JsonObject rule, long day, List<Long> gids, PB_WaType type) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Map<Integer, JsonObject> signs : daySigns(rule, day, gids).values()) {
            for (JsonObject sign : signs.values()) {
                if (PB_WaSignRangeType.WA_RANGE_TYPE_OUT.name().equals(sign.get("range").getAsString())
                        && (type == null || type.name().equals(sign.get("type").getAsString()))) {
                    list.add(sign);
                }
            }
        }
        return byTime(list, false);
    }

    private static PB_WaOutType outType(JsonObject sign) {
        return sign.has("outType") ? PB_WaOutType.valueOf(sign.get("outType").getAsString()) : PB_WaOutType.WA_OUT_OTHER;
    }

    /** The out-of-range row (17/15): per day asked, the out-of-range signs by the out type the signer gave (none: other). */
    Message outSum(long pid, PB_WaGetOutStatSumReq req) {
        JsonObject rule = ruleById(req.id, req.deleted);
        Message refused = refusal(rule, pid);
        if (refused != null || req.dates == null || req.dates.isEmpty()) {
            return refused != null ? refused : new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_PARAM_ERROR);
        }
        PB_WaGetOutStatSumRsp rsp = new PB_WaGetOutStatSumRsp();
        rsp.result = 0;
        rsp.out_stat_sums = new ArrayList<PB_WaOutStatSum>();
        for (long date : req.dates) {
            int[] n = new int[3]; // business travel, field personnel, other
            for (JsonObject sign : outSigns(rule, dayStart(date), req.gids, req.wa_type)) {
                PB_WaOutType type = outType(sign);
                n[type == PB_WaOutType.WA_OUT_BUSINESS_TRAVEL ? 0 : type == PB_WaOutType.WA_OUT_FIELD_PERSONNEL ? 1 : 2]++;
            }
            PB_WaOutStatSum sum = new PB_WaOutStatSum();
            sum.date = dayStart(date);
            sum.result = 0;
            sum.business_travel = n[0];
            sum.field_personnel = n[1];
            sum.other = n[2];
            rsp.out_stat_sums.add(sum);
        }
        return rsp;
    }

    /** The out-of-range list (17/16): those signs of the out type asked (none: all), by time, after order_id, at most count. */
    Message outDetail(long pid, PB_WaGetOutStatDetailReq req) {
        JsonObject rule = ruleById(req.id, req.deleted);
        Message refused = refusal(rule, pid);
        if (refused != null || req.date == null) {
            return refused != null ? refused : new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_PARAM_ERROR);
        }
        List<JsonObject> signs = new ArrayList<JsonObject>();
        for (JsonObject sign : outSigns(rule, dayStart(req.date), req.gids, req.wa_type)) {
            if (req.out_type == null || req.out_type == outType(sign)) {
                signs.add(sign);
            }
        }
        PB_WaGetOutStatDetailRsp rsp = new PB_WaGetOutStatDetailRsp();
        rsp.result = 0;
        rsp.out_sign_details = new ArrayList<PB_WaPersonSignDetail>();
        for (JsonObject sign : page(signs, req.order_id, req.count)) {
            rsp.out_sign_details.add(detail(sign, rule, sign.get("pid").getAsLong()));
        }
        return rsp;
    }

    /** Overtime: the members' signs under the rule on a day that is none of its repeat days (0 Sunday .. 6). */
    private Map<Long, Map<Integer, JsonObject>> extraSigns(JsonObject rule, long day, List<Long> gids) {
        Map<Long, Map<Integer, JsonObject>> members = daySigns(rule, day, gids);
        for (Map<Integer, JsonObject> signs : members.values()) {
            if (!dayOff(rule, day)) {
                signs.clear();
            }
        }
        return members;
    }

    /** Whether the day is none of the rule's repeat days (0 Sunday .. 6): a sign on it is overtime. */
    private static boolean dayOff(JsonObject rule, long day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        return rule.has("days") && !contains(rule.getAsJsonArray("days"), c.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /** The members (of the groups named) who signed under the rule on the day as overtime. */
    private int extraCount(JsonObject rule, long day, List<Long> gids) {
        int n = 0;
        for (Map<Integer, JsonObject> signs : extraSigns(rule, day, gids).values()) {
            n += signs.isEmpty() ? 0 : 1;
        }
        return n;
    }

    /** An overtime day (17/13): per day asked, the members who signed on it as overtime and those who did not; the rule's place. */
    Message extraSum(long pid, PB_WaGetExtraStatSumReq req) {
        JsonObject rule = ruleById(req.id, req.deleted);
        Message refused = refusal(rule, pid);
        if (refused != null || req.extra_dates == null || req.extra_dates.isEmpty()) {
            return refused != null ? refused : new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_PARAM_ERROR);
        }
        PB_WaGetExtraStatSumRsp rsp = new PB_WaGetExtraStatSumRsp();
        rsp.result = 0;
        rsp.extra_stat_sums = new ArrayList<PB_WaExtraStatSum>();
        for (long date : req.extra_dates) {
            PB_WaExtraStatSum sum = new PB_WaExtraStatSum();
            sum.date = dayStart(date);
            sum.result = 0;
            sum.extra_sign = 0;
            sum.extra_not_sign = 0;
            for (Map<Integer, JsonObject> signs : extraSigns(rule, sum.date, null).values()) {
                sum.extra_sign += signs.isEmpty() ? 0 : 1;
                sum.extra_not_sign += signs.isEmpty() ? 1 : 0;
            }
            sum.extra_position = position(rule);
            sum.location_type = 0;
            rsp.extra_stat_sums.add(sum);
        }
        return rsp;
    }

    /** An overtime category (17/14): the members who signed overtime (their signs) after order_id's, or those who did not after the pid. */
    Message extraDetail(long pid, PB_WaGetExtraStatDetailReq req) {
        JsonObject rule = ruleById(req.id, req.deleted);
        Message refused = refusal(rule, pid);
        if (refused != null || req.date == null) {
            return refused != null ? refused : new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_PARAM_ERROR);
        }
        PB_WaGetExtraStatDetailRsp rsp = new PB_WaGetExtraStatDetailRsp();
        rsp.result = 0;
        rsp.extra_sign_details = new ArrayList<PB_WaExtraPersonSignDetail>();
        rsp.extra_not_sign_details = new ArrayList<PB_WaExtraPersonNotSignDetail>();
        long afterOrder = req.extra_sign_key == null || req.extra_sign_key.order_id == null ? 0 : req.extra_sign_key.order_id;
        long afterPid = req.extra_not_sign_key == null || req.extra_not_sign_key.pid == null ? 0 : req.extra_not_sign_key.pid;
        boolean passed = afterOrder == 0;
        for (Map.Entry<Long, Map<Integer, JsonObject>> member : extraSigns(rule, dayStart(req.date), req.gids).entrySet()) {
            if (member.getValue().isEmpty()) {
                if (req.extra_not_sign_key != null && member.getKey() > afterPid) {
                    PB_WaExtraPersonNotSignDetail d = new PB_WaExtraPersonNotSignDetail();
                    d.pid = member.getKey();
                    rsp.extra_not_sign_details.add(d);
                }
                continue;
            }
            PB_WaExtraPersonSignDetail d = new PB_WaExtraPersonSignDetail();
            d.pid = member.getKey();
            d.extra_sign_time = new PB_WaExtraSignTime();
            d.sign_details = new ArrayList<PB_WaExtraSignDetail>();
            for (JsonObject sign : member.getValue().values()) {
                d.order_id = d.order_id == null ? sign.get("id").getAsLong() : d.order_id;
                PB_WaExtraSignDetail s = new PB_WaExtraSignDetail();
                s.type = PB_WaType.valueOf(sign.get("type").getAsString());
                s.sign_time = sign.get("time").getAsLong();
                s.range_type = PB_WaSignRangeType.valueOf(sign.get("range").getAsString());
                s.reasons = attachments(sign.getAsJsonArray("reason"));
                d.sign_details.add(s);
                if (s.type == PB_WaType.WA_BEGIN_WORK) {
                    d.extra_sign_time.begin_work_sign_time = s.sign_time;
                } else {
                    d.extra_sign_time.end_work_sign_time = s.sign_time;
                }
            }
            if (req.extra_sign_key != null && passed) {
                rsp.extra_sign_details.add(d);
            }
            passed |= d.order_id == afterOrder;
        }
        return rsp;
    }

    // ---------------------------------------------------------------- a person's signs (17/21, 17/29, 17/32)

    /**
     * A person's month report row (17/32): his signs under the rule (0: any rule) on the dates asked
     * (none: all) that the report type counts, as 17/31 counts them (late, early, out of range, or
     * normal: in range and on time; overtime: on a day off of the rule), by time; another person's for who may look at the rule.
     */
    Message reportDetail(long pid, PB_WaGetPersonReportDetailReq req) {
        long target = req.pid == null || req.pid <= 0 ? pid : req.pid;
        JsonObject rule = req.id == null || req.id == 0 ? null : ruleById(req.id, req.deleted);
        if (req.id != null && req.id != 0 && (rule == null || target != pid && !mayLook(rule, pid))) {
            return refusal(rule, pid);
        }
        if (rule == null && target != pid) {
            return new MoaServer.ResultOnly(ErrorCodes.NO_PERMISSION);
        }
        PB_WaGetPersonReportDetailRsp rsp = new PB_WaGetPersonReportDetailRsp();
        rsp.result = 0;
        rsp.details = new ArrayList<PB_WaPersonSignDetail>();
        for (JsonObject sign : byTime(signs(target), false)) {
            JsonObject of = rule != null ? rule : ruleById(sign.get("rule").getAsLong());
            if (of == null || of.get("id").getAsLong() != sign.get("rule").getAsLong() || req.dates != null
                    && !req.dates.isEmpty() && !req.dates.contains(yyyymmdd(sign.get("date").getAsLong()))) {
                continue;
            }
            boolean out = PB_WaSignRangeType.WA_RANGE_TYPE_OUT.name().equals(sign.get("range").getAsString());
            String time = sign.get("timeType").getAsString();
            PB_WaPersonReportDetailType type = req.report_type;
            if (type == PB_WaPersonReportDetailType.WA_REPORT_LATE && PB_WaSignTimeType.WA_TIME_LATE.name().equals(time)
                    || type == PB_WaPersonReportDetailType.WA_REPORT_EARLY && PB_WaSignTimeType.WA_TIME_EARLY.name().equals(time)
                    || type == PB_WaPersonReportDetailType.WA_REPORT_OUT && out
                    || type == PB_WaPersonReportDetailType.WA_REPORT_NORMAL && !out && PB_WaSignTimeType.WA_TIME_ON.name().equals(time)
                    || type == PB_WaPersonReportDetailType.WA_REPORT_EXTRA && dayOff(of, sign.get("date").getAsLong())) {
                rsp.details.add(detail(sign, of, target));
            }
        }
        return rsp;
    }

    /**
     * A sign's reason (17/21): the attachments kept with the person's (none: the caller's) sign of
     * the type under the rule on the day (the slot index asked, else the first of the type).
     */
    Message reason(long pid, PB_WaGetExceptionReasonReq req) {
        long target = req.pid == null || req.pid <= 0 ? pid : req.pid;
        JsonObject rule = ruleById(req.id, req.deleted);
        if (rule == null || target != pid && !mayLook(rule, pid)) {
            return refusal(rule, pid);
        }
        JsonObject found = null;
        for (JsonObject sign : signs(target)) {
            if (sign.get("rule").getAsLong() == rule.get("id").getAsLong() && req.date != null
                    && sign.get("date").getAsLong() == dayStart(req.date)
                    && (req.wa_type == null || req.wa_type.name().equals(sign.get("type").getAsString()))
                    && (found == null || req.index != null && sign.get("index").getAsInt() == req.index)) {
                found = sign;
            }
        }
        if (found == null) {
            return new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_PARAM_ERROR);
        }
        PB_WaGetExceptionReasonRsp rsp = new PB_WaGetExceptionReasonRsp();
        rsp.result = 0;
        rsp.reason = attachments(found.getAsJsonArray("reason"));
        return rsp;
    }

    /** A rule's place (17/29), kept or deleted, for who signs under it or may look at it. */
    Message stdPosition(long pid, PB_WaGetStdPositionReq req) {
        JsonObject rule = req.id == null ? null : ruleById(req.id);
        rule = rule != null || req.id == null ? rule : ruleById(req.id, true);
        if (rule == null || !mayLook(rule, pid) && !membersOf(rule).contains(pid)) {
            return refusal(rule, pid);
        }
        PB_WaGetStdPositionRsp rsp = new PB_WaGetStdPositionRsp();
        rsp.result = 0;
        rsp.std_position = position(rule);
        rsp.std_positions = new ArrayList<PB_WaPosition>();
        return rsp;
    }

    private static JsonArray attachments(List<PB_Attachment> list) {
        JsonArray a = new JsonArray();
        for (PB_Attachment att : list) {
            a.add(Base64.getEncoder().encodeToString(att.toByteArray()));
        }
        return a;
    }

    private static List<PB_Attachment> attachments(JsonArray kept) {
        List<PB_Attachment> list = new ArrayList<PB_Attachment>();
        for (int i = 0; kept != null && i < kept.size(); i++) {
            try {
                list.add(new Wire().parseFrom(Base64.getDecoder().decode(kept.get(i).getAsString()), PB_Attachment.class));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- settings (17/19, 17/20)

    /**
     * 自动签到's screen (17/19): the person's auto sign as he set it (off until then) and a reminder
     * for each slot of the rules that apply to him (type, index), as he set it, else off, 10 minutes.
     */
    Message userSetting(long pid) {
        JsonObject kept = store.record(SETTINGS, pid);
        PB_WaGetUserSettingRsp rsp = new PB_WaGetUserSettingRsp();
        rsp.result = 0;
        rsp.auto_sign = kept != null && kept.get("autoSign").getAsBoolean();
        rsp.relate_wa_sign_type = 0;
        rsp.awoke_settings = new ArrayList<PB_WaUserAwokeSetting>();
        List<String> listed = new ArrayList<String>();
        for (JsonObject rule : rulesOf(pid)) {
            rsp.relate_wa_sign_type = Math.max(rsp.relate_wa_sign_type, rule.getAsJsonArray("slots").size() > 2 ? 1 : 0);
            for (JsonElement e : rule.getAsJsonArray("slots")) {
                String key = e.getAsJsonObject().get("type").getAsString() + "/" + e.getAsJsonObject().get("index").getAsInt();
                if (listed.contains(key)) {
                    continue;
                }
                listed.add(key);
                PB_WaUserAwokeSetting a = new PB_WaUserAwokeSetting();
                a.type = PB_WaType.valueOf(e.getAsJsonObject().get("type").getAsString());
                a.index = e.getAsJsonObject().get("index").getAsInt();
                a.valid = false;
                a.minute_before_late = 10;
                a.minute_after_late = 10;
                for (int i = 0; kept != null && i < kept.getAsJsonArray("awoke").size(); i++) {
                    JsonObject set = kept.getAsJsonArray("awoke").get(i).getAsJsonObject();
                    if (key.equals(set.get("type").getAsString() + "/" + set.get("index").getAsInt())) {
                        a.valid = set.get("valid").getAsBoolean();
                        a.minute_before_late = set.get("before").getAsInt();
                        a.minute_after_late = set.get("after").getAsInt();
                    }
                }
                rsp.awoke_settings.add(a);
            }
        }
        return rsp;
    }

    /** The person's auto sign and reminders (17/20) as sent, kept for 17/19 and the sync. */
    Message setUserSetting(long pid, PB_WaSetUserSettingReq req) {
        JsonObject kept = new JsonObject();
        kept.addProperty("id", pid);
        kept.addProperty("autoSign", Boolean.TRUE.equals(req.auto_sign));
        JsonArray awoke = new JsonArray();
        for (PB_WaUserAwokeSetting a : req.awoke_settings == null ? new ArrayList<PB_WaUserAwokeSetting>() : req.awoke_settings) {
            if (a.type == null) {
                return new MoaServer.ResultOnly(ErrorCodes.ATTENDANCE_PARAM_ERROR);
            }
            JsonObject set = new JsonObject();
            set.addProperty("type", a.type.name());
            set.addProperty("index", a.index == null ? 0 : a.index);
            set.addProperty("valid", Boolean.TRUE.equals(a.valid));
            set.addProperty("before", a.minute_before_late == null ? 0 : a.minute_before_late);
            set.addProperty("after", a.minute_after_late == null ? 0 : a.minute_after_late);
            awoke.add(set);
        }
        kept.add("awoke", awoke);
        store.saveRecord(SETTINGS, kept, pid);
        MoaServer.log("attendance settings of pid " + pid + ": " + kept);
        PB_WaSetUserSettingRsp rsp = new PB_WaSetUserSettingRsp();
        rsp.result = 0;
        return rsp;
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
