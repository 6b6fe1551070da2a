// Stand-in for the company server (not part of the app): its work report service (server type
// 57, codes private to the app's workreport part: WrkReportService). Submitting a report, its
// author's edit and delete, the search of the reports one may read, the list of one's own (sent) reports, reading one report, the reports received (of the persons
// one manages), and the managers' statistics: reports per period, who submitted and who did not
// per department, the reports of a period or of one person for the statistics' lists, and the
// customer visits a report binds. A
// manager is an administrator, the owner of a department above the writer, or
// a holder of the work report permit over one of the writer's groups (1: the whole company). Periods
// (day, week from Monday, month) are taken in this server's zone. Reports are kept in the
// Store's records (collection "workreport"): the PB_WorkReport as the server completed it.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.protobuf.PB_Form;
import com.garsadex.pocket.protobuf.PB_GetWRAggregationNumsReq;
import com.garsadex.pocket.protobuf.PB_GetWRAggregationNumsRsp;
import com.garsadex.pocket.protobuf.PB_Legwork;
import com.garsadex.pocket.protobuf.PB_PersonWrCreateTime;
import com.garsadex.pocket.protobuf.PB_RpModule;
import com.garsadex.pocket.protobuf.PB_RpReply;
import com.garsadex.pocket.protobuf.PB_WRCreateWorkReportReq;
import com.garsadex.pocket.protobuf.PB_WRCreateWorkReportRsp;
import com.garsadex.pocket.protobuf.PB_WRDelWorkReportsReq;
import com.garsadex.pocket.protobuf.PB_WRDelWorkReportsRsp;
import com.garsadex.pocket.protobuf.PB_WRModifyWorkReportReq;
import com.garsadex.pocket.protobuf.PB_WRModifyWorkReportRsp;
import com.garsadex.pocket.protobuf.PB_WRSearchReq;
import com.garsadex.pocket.protobuf.PB_WRSearchRsp;
import com.garsadex.pocket.protobuf.PB_WRGetWorkReportReq;
import com.garsadex.pocket.protobuf.PB_WRGetWorkReportRsp;
import com.garsadex.pocket.protobuf.PB_WRGetWorkReportsReq;
import com.garsadex.pocket.protobuf.PB_WRGetManagementGroupWorkReportsStatisticsDetailReq;
import com.garsadex.pocket.protobuf.PB_WRGetManagementGroupWorkReportsStatisticsDetailRsp;
import com.garsadex.pocket.protobuf.PB_WRGetManagementGroupWorkReportsStatisticsReq;
import com.garsadex.pocket.protobuf.PB_WRGetManagementGroupWorkReportsStatisticsRsp;
import com.garsadex.pocket.protobuf.PB_WRGetManagementPeriodTimeDateReq;
import com.garsadex.pocket.protobuf.PB_WRGetManagementPeriodTimeDateRsp;
import com.garsadex.pocket.protobuf.PB_WRGetManagementPeriodTimeWorkReportsReq;
import com.garsadex.pocket.protobuf.PB_WRGetManagementPeriodTimeWorkReportsRsp;
import com.garsadex.pocket.protobuf.PB_WRGetManagementWorkReportListReq;
import com.garsadex.pocket.protobuf.PB_WRGetManagementWorkReportListRsp;
import com.garsadex.pocket.protobuf.PB_WRGetManagementWorkReportsNumReq;
import com.garsadex.pocket.protobuf.PB_WRGetManagementWorkReportsNumRsp;
import com.garsadex.pocket.protobuf.PB_WRGetWorkReportsRsp;
import com.garsadex.pocket.protobuf.PB_WRNotifyGetListReq;
import com.garsadex.pocket.protobuf.PB_WRNotifyGetListRsp;
import com.garsadex.pocket.protobuf.PB_WorkReport;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The work report handlers, and a reader of the stored reports. */
public final class WorkReportHandlers {

    /** The app's codes (WrkReportService): server type 57. */
    static final int WR_CREATE_WORK_REPORT = 0x39000002;
    static final int WR_MODIFY_WORK_REPORT = 0x39000003;
    static final int WR_DEL_WORK_REPORTS = 0x39000004;
    static final int WR_GET_WORK_REPORT = 0x39000005;
    static final int WR_GET_WORK_REPORTS = 0x39000006;
    static final int WR_NOTIFY_GET_LIST = 0x39000007;
    static final int WR_GET_AGGREGATION_NUMS = 0x39000008;
    static final int WR_GET_GROUP_STATISTICS = 0x39000009;
    static final int WR_GET_GROUP_STATISTICS_DETAIL = 0x3900000A;
    static final int WR_GET_PERIOD_TIME_WORK_REPORTS = 0x3900000B;
    static final int WR_SEARCH = 0x3900000C;
    static final int WR_GET_REPORTS_NUM = 0x3900000D;
    static final int WR_GET_PERIOD_TIME_DATES = 0x3900000E;
    static final int WR_GET_MANAGED_REPORTS = 0x3900000F;

    static final String REPORTS = "workreport";
    /** The report types the app sends (ReportType's ordinal): daily, weekly, monthly. */
    private static final int MAX_TYPE = 2;

    private final Store store;
    private final Wire wire = new Wire();
    /** Per reader, the newest received report listed to him. */
    private final Map<Long, Long> seen = new ConcurrentHashMap<Long, Long>();

    private WorkReportHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final WorkReportHandlers h = new WorkReportHandlers(server.store);
        server.on(WR_CREATE_WORK_REPORT, (s, body) -> h.create(s.pid, h.wire.parseFrom(body, PB_WRCreateWorkReportReq.class)));
        server.on(WR_MODIFY_WORK_REPORT, (s, body) -> h.modify(s.pid, h.wire.parseFrom(body, PB_WRModifyWorkReportReq.class)));
        server.on(WR_DEL_WORK_REPORTS, (s, body) -> h.delete(s.pid, h.wire.parseFrom(body, PB_WRDelWorkReportsReq.class)));
        server.on(WR_SEARCH, (s, body) -> h.search(s, h.wire.parseFrom(body, PB_WRSearchReq.class)));
        server.on(WR_GET_WORK_REPORTS, (s, body) -> h.list(s, h.wire.parseFrom(body, PB_WRGetWorkReportsReq.class)));
        server.on(WR_GET_WORK_REPORT, (s, body) -> h.get(s, h.wire.parseFrom(body, PB_WRGetWorkReportReq.class)));
        server.on(WR_NOTIFY_GET_LIST, (s, body) -> h.received(s, h.wire.parseFrom(body, PB_WRNotifyGetListReq.class)));
        server.on(WR_GET_AGGREGATION_NUMS, (s, body) -> h.aggregation(s, h.wire.parseFrom(body, PB_GetWRAggregationNumsReq.class)));
        server.on(WR_GET_REPORTS_NUM, (s, body) -> h.counts(s, h.wire.parseFrom(body, PB_WRGetManagementWorkReportsNumReq.class)));
        server.on(WR_GET_GROUP_STATISTICS, (s, body) -> h.groupStatistics(s,
                h.wire.parseFrom(body, PB_WRGetManagementGroupWorkReportsStatisticsReq.class)));
        server.on(WR_GET_GROUP_STATISTICS_DETAIL, (s, body) -> h.statisticsDetail(s,
                h.wire.parseFrom(body, PB_WRGetManagementGroupWorkReportsStatisticsDetailReq.class)));
        server.on(WR_GET_MANAGED_REPORTS, (s, body) -> h.managed(s, h.wire.parseFrom(body, PB_WRGetManagementWorkReportListReq.class)));
        server.on(WR_GET_PERIOD_TIME_WORK_REPORTS, (s, body) -> h.personReports(s,
                h.wire.parseFrom(body, PB_WRGetManagementPeriodTimeWorkReportsReq.class)));
        server.on(WR_GET_PERIOD_TIME_DATES, (s, body) -> h.personDates(s, h.wire.parseFrom(body, PB_WRGetManagementPeriodTimeDateReq.class)));
    }

    /** For tests: the person's report submitted as the create request makes it (a report from another client). */
    public static long submit(MoaServer server, long pid, PB_WRCreateWorkReportReq req) {
        return new WorkReportHandlers(server.store).create(pid, req).work_report_id;
    }

    /** The stored reports, oldest first (for tests and tools). */
    public static List<PB_WorkReport> reports(Store store) throws IOException {
        return new WorkReportHandlers(store).all();
    }

    /**
     * A report needs a known type, a report date, and some content (text, a filled form or an
     * attachment). The author is pid (the session's person); the group, when not given, the first
     * group the author belongs to.
     */
    private PB_WRCreateWorkReportRsp create(long pid, PB_WRCreateWorkReportReq req) {
        PB_WRCreateWorkReportRsp rsp = new PB_WRCreateWorkReportRsp();
        PB_WorkReport r = req.workreport;
        if (r == null || r.type == null || r.type < 0 || r.type > MAX_TYPE || r.wrdate == null || r.wrdate <= 0
                || !hasContent(r)) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        long now = System.currentTimeMillis();
        r.work_report_id = store.newId();
        r.create_pid = pid;
        r.version = 1;
        r.create_time = now;
        r.modify_pid = null;
        r.modify_time = null;
        if (r.gid == null || r.gid <= 0) {
            List<Store.Group> groups = store.groupsOf(pid);
            r.gid = groups.isEmpty() ? 0L : groups.get(0).gid;
        }
        save(r);
        MoaServer.log("work report " + r.work_report_id + " (type " + r.type + ") submitted by pid " + pid);
        rsp.result = 0;
        rsp.work_report_id = r.work_report_id;
        rsp.version = r.version;
        return rsp;
    }

    /**
     * A report edited by its author: its content, attachments, forms, type and date as sent, its
     * author, group and creation kept; the version goes up.
     */
    private PB_WRModifyWorkReportRsp modify(long pid, PB_WRModifyWorkReportReq req) throws IOException {
        PB_WRModifyWorkReportRsp rsp = new PB_WRModifyWorkReportRsp();
        PB_WorkReport r = req.workreport;
        JsonObject record = r == null || r.work_report_id == null ? null : store.record(REPORTS, r.work_report_id);
        if (record == null) {
            rsp.result = ErrorCodes.NOT_EXIST;
            return rsp;
        }
        PB_WorkReport old = decode(record);
        if (value(old.create_pid) != pid) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
            return rsp;
        }
        if (r.type == null || r.type < 0 || r.type > MAX_TYPE || r.wrdate == null || r.wrdate <= 0 || !hasContent(r)) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        r.create_pid = old.create_pid;
        r.create_time = old.create_time;
        r.gid = old.gid;
        r.version = value(old.version) + 1;
        r.modify_pid = pid;
        r.modify_time = System.currentTimeMillis();
        save(r);
        MoaServer.log("work report " + r.work_report_id + " modified by pid " + pid + " (version " + r.version + ")");
        rsp.result = 0;
        rsp.version = r.version;
        return rsp;
    }

    /** The author's reports deleted, all or none: one that is gone or another's is refused, listed in fails. */
    private PB_WRDelWorkReportsRsp delete(long pid, PB_WRDelWorkReportsReq req) throws IOException {
        PB_WRDelWorkReportsRsp rsp = new PB_WRDelWorkReportsRsp();
        rsp.fails = new ArrayList<PB_WRDelWorkReportsRsp.PB_DelFail>();
        List<Long> ids = req.work_report_ids == null ? new ArrayList<Long>() : req.work_report_ids;
        for (Long id : ids) {
            JsonObject record = store.record(REPORTS, value(id));
            int result = record == null ? ErrorCodes.NOT_EXIST : value(decode(record).create_pid) != pid ? ErrorCodes.ERR_NO_PERMISSION : 0;
            if (result != 0) {
                PB_WRDelWorkReportsRsp.PB_DelFail fail = new PB_WRDelWorkReportsRsp.PB_DelFail();
                fail.work_report_id = id;
                fail.result = result;
                rsp.fails.add(fail);
                rsp.result = result;
            }
        }
        if (rsp.fails.isEmpty()) {
            for (Long id : ids) {
                store.deleteRecord(REPORTS, id);
            }
            MoaServer.log("work reports " + ids + " deleted by pid " + pid);
            rsp.result = 0;
        }
        return rsp;
    }

    /**
     * The reports the asker may read (his own and those of the persons he manages) whose content or
     * form texts hold the keyword, newest first: count of them after the previous page's last
     * (prev_wrid); end when no more follow.
     */
    private PB_WRSearchRsp search(Session s, PB_WRSearchReq req) throws IOException {
        PB_WRSearchRsp rsp = new PB_WRSearchRsp();
        String word = req.keyword == null ? "" : req.keyword.trim();
        List<PB_WorkReport> found = new ArrayList<PB_WorkReport>();
        for (PB_WorkReport r : all()) {
            boolean readable = value(r.create_pid) == s.pid || manages(s.pid, r);
            boolean before = req.prev_wrid == null || req.prev_wrid <= 0 || r.work_report_id < req.prev_wrid;
            if (!word.isEmpty() && readable && before && holds(r, word)) {
                found.add(r);
            }
        }
        Collections.reverse(found);
        int count = req.count == null || req.count <= 0 ? found.size() : Math.min(req.count, found.size());
        rsp.wrs = new ArrayList<PB_WorkReport>(found.subList(0, count));
        rsp.end = count == found.size();
        rsp.result = 0;
        return rsp;
    }

    private static boolean holds(PB_WorkReport r, String word) {
        if (r.content != null && r.content.contains(word)) {
            return true;
        }
        if (r.forms != null) {
            for (PB_Form f : r.forms) {
                if (f.content != null && f.content.contains(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasContent(PB_WorkReport r) {
        if (r.content != null && !r.content.trim().isEmpty()) {
            return true;
        }
        if (r.attrs != null && !r.attrs.isEmpty()) {
            return true;
        }
        if (r.forms != null) {
            for (PB_Form f : r.forms) {
                if ((f.content != null && !f.content.trim().isEmpty()) || (f.attrs != null && !f.attrs.isEmpty())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The person's own reports, newest first: count of them after start_id (0: from the newest,
     * else those with a smaller id). dels: the reports the client listed that are gone or not
     * its own.
     */
    private PB_WRGetWorkReportsRsp list(Session s, PB_WRGetWorkReportsReq req) throws IOException {
        List<PB_WorkReport> own = new ArrayList<PB_WorkReport>();
        Set<Long> ids = new HashSet<Long>();
        for (PB_WorkReport r : all()) {
            if (r.create_pid != null && r.create_pid == s.pid) {
                own.add(r);
                ids.add(r.work_report_id);
            }
        }
        Collections.reverse(own);
        long start = req.start_id == null ? 0 : req.start_id;
        long count = req.count == null ? 0 : req.count;
        List<PB_WorkReport> page = new ArrayList<PB_WorkReport>();
        for (PB_WorkReport r : own) {
            if ((start <= 0 || r.work_report_id < start) && (count <= 0 || page.size() < count)) {
                page.add(r);
            }
        }
        List<Long> dels = new ArrayList<Long>();
        if (req.locals != null) {
            for (PB_WorkReport local : req.locals) {
                if (local.work_report_id != null && !ids.contains(local.work_report_id)) {
                    dels.add(local.work_report_id);
                }
            }
        }
        PB_WRGetWorkReportsRsp rsp = new PB_WRGetWorkReportsRsp();
        rsp.result = 0;
        rsp.workreports = page;
        rsp.dels = dels;
        return rsp;
    }

    // ---------------------------------------------------------------- received

    /**
     * The reports of the persons the asker manages (not his own), newest first: type 0 those he
     * has not commented on, 1 those he has, 2 all; of the given groups and writers only, when
     * named; count of them after skip, with an id below start_id (0: from the newest). A report
     * the client holds in the same version is left out; dels: those it holds that it may no
     * longer see. A report listed to him is read: last_id is the newest he had read before this
     * list (the screen's 已读 divider).
     */
    private PB_WRNotifyGetListRsp received(Session s, PB_WRNotifyGetListReq req) throws IOException {
        int type = req.type == null ? 2 : req.type;
        List<PB_WorkReport> found = new ArrayList<PB_WorkReport>();
        Set<Long> ids = new HashSet<Long>();
        for (PB_WorkReport r : all()) {
            if (value(r.create_pid) == s.pid || !manages(s.pid, r)) {
                continue;
            }
            ids.add(r.work_report_id);
            boolean commented = commented(s.pid, r.work_report_id);
            boolean byType = type == 2 || (type == 1) == commented;
            boolean named = (req.gids == null || req.gids.isEmpty() || req.gids.contains(r.gid))
                    && (req.pids == null || req.pids.isEmpty() || req.pids.contains(r.create_pid));
            if (byType && named) {
                found.add(r);
            }
        }
        Collections.reverse(found);
        long start = req.start_id == null ? 0 : req.start_id;
        int skip = req.skip == null ? 0 : req.skip;
        int count = req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
        Set<String> held = new HashSet<String>();
        List<Long> dels = new ArrayList<Long>();
        if (req.locals != null) {
            for (PB_WRNotifyGetListReq.PB_WRNotifyLocals local : req.locals) {
                held.add(local.wrid + "/" + local.wrver);
                if (local.wrid != null && !ids.contains(local.wrid)) {
                    dels.add(local.wrid);
                }
            }
        }
        PB_WRNotifyGetListRsp rsp = new PB_WRNotifyGetListRsp();
        rsp.wrs = new ArrayList<PB_WorkReport>();
        long read = seen.getOrDefault(s.pid, 0L);
        for (PB_WorkReport r : found) {
            if (r.work_report_id <= read) {
                rsp.last_id = r.work_report_id;
                break;
            }
        }
        int passed = 0;
        int taken = 0;
        for (PB_WorkReport r : found) {
            if ((start > 0 && r.work_report_id >= start) || passed++ < skip) {
                continue;
            }
            if (taken++ >= count) {
                break;
            }
            seen.merge(s.pid, r.work_report_id, Math::max);
            if (!held.contains(r.work_report_id + "/" + r.version)) {
                rsp.wrs.add(r);
            }
        }
        rsp.result = 0;
        rsp.type = type;
        rsp.dels = dels;
        return rsp;
    }

    private boolean commented(long pid, long reportId) throws IOException {
        for (PB_RpReply reply : ReplyHandlers.of(store, PB_RpModule.WORKREPORT, reportId)) {
            if (value(reply.uid) == pid && reply.type != PB_RpReply.PB_Type.LIKE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the person manages the report's writer: an administrator, the owner of the report's
     * group or of one above it, or a holder of the work report permit over one of the writer's
     * groups (1: the whole company).
     */
    private boolean manages(long pid, PB_WorkReport r) {
        Store.Person me = store.persons.get(pid);
        if (me == null) {
            return false;
        }
        if (me.admin) {
            return true;
        }
        for (Store.Group g = r.gid == null ? null : store.groups.get(r.gid); g != null; g = store.groups.get(g.parent)) {
            if (g.owner == pid) {
                return true;
            }
            if (g.parent == g.gid) {
                break;
            }
        }
        List<Long> gids = me.permits.get("PMT_WORKREPORT");
        if (gids != null && r.create_pid != null) {
            if (gids.contains(AddressBookHandlers.COMPANY_GID)) {
                return true;
            }
            for (Store.Group g : store.groupsOf(r.create_pid)) {
                if (gids.contains(g.gid)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- statistics

    /** The start of the period (ReportType ordinal: day, week from Monday, month) holding the time. */
    private static LocalDate periodOf(int type, long time) {
        LocalDate day = Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
        if (type == 1) {
            return day.with(DayOfWeek.MONDAY);
        }
        return type == 2 ? day.withDayOfMonth(1) : day;
    }

    private static LocalDate next(int type, LocalDate period) {
        return type == 1 ? period.plusWeeks(1) : type == 2 ? period.plusMonths(1) : period.plusDays(1);
    }

    private static long millis(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * From the period of start_date on, count periods (at most 100): each period's start and the
     * number of persons who wrote a report of the type in it, of the asker and the persons he manages.
     */
    private PB_WRGetManagementWorkReportsNumRsp counts(Session s, PB_WRGetManagementWorkReportsNumReq req) throws IOException {
        PB_WRGetManagementWorkReportsNumRsp rsp = new PB_WRGetManagementWorkReportsNumRsp();
        int type = req.type == null ? 0 : req.type;
        if (type < 0 || type > MAX_TYPE || req.start_date == null || req.count == null || req.count <= 0) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        List<PB_WorkReport> reports = new ArrayList<PB_WorkReport>();
        for (PB_WorkReport r : all()) {
            if (r.type == type && (value(r.create_pid) == s.pid || manages(s.pid, r))) {
                reports.add(r);
            }
        }
        rsp.records = new ArrayList<PB_WRGetManagementWorkReportsNumRsp.PB_Record>();
        LocalDate period = periodOf(type, req.start_date);
        for (int i = 0; i < Math.min(req.count, 100); i++, period = next(type, period)) {
            long from = millis(period);
            long to = millis(next(type, period));
            Set<Long> writers = new HashSet<Long>();
            for (PB_WorkReport r : reports) {
                if (r.wrdate >= from && r.wrdate < to) {
                    writers.add(r.create_pid);
                }
            }
            PB_WRGetManagementWorkReportsNumRsp.PB_Record record = new PB_WRGetManagementWorkReportsNumRsp.PB_Record();
            record.date = from;
            record.count = (long) writers.size();
            record.read_status = 0;
            rsp.records.add(record);
        }
        rsp.result = 0;
        return rsp;
    }

    /**
     * The departments the asker manages (all for an administrator or a permit over every group;
     * else those he owns, the ones below them, and those of his permit): for each, of its members,
     * how many submitted a report of the type in the period of wrdate and how many did not.
     */
    private PB_WRGetManagementGroupWorkReportsStatisticsRsp groupStatistics(Session s,
            PB_WRGetManagementGroupWorkReportsStatisticsReq req) throws IOException {
        PB_WRGetManagementGroupWorkReportsStatisticsRsp rsp = new PB_WRGetManagementGroupWorkReportsStatisticsRsp();
        int type = req.type == null ? 0 : req.type;
        if (type < 0 || type > MAX_TYPE || req.wrdate == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        Set<Long> submitted = submitters(type, req.wrdate);
        rsp.group_statistics = new ArrayList<PB_WRGetManagementGroupWorkReportsStatisticsRsp.PB_GroupStatistics>();
        for (Store.Group g : managedGroups(s.pid)) {
            PB_WRGetManagementGroupWorkReportsStatisticsRsp.PB_GroupStatistics gs =
                    new PB_WRGetManagementGroupWorkReportsStatisticsRsp.PB_GroupStatistics();
            gs.gid = g.gid;
            gs.pids = new ArrayList<Long>(g.pids);
            long in = 0;
            for (Long pid : g.pids) {
                in += submitted.contains(pid) ? 1 : 0;
            }
            gs.submit_person_count = in;
            gs.unsubmit_person_count = g.pids.size() - in;
            rsp.group_statistics.add(gs);
        }
        rsp.result = 0;
        return rsp;
    }

    /**
     * Who submitted (submit_type 0, with the times of their reports) or did not (1) a report of the
     * type in the period of wrdate: of the named groups (of those the asker manages) or the named
     * persons, else of all he manages; count of them after skip, leaving out local_pids.
     */
    private PB_WRGetManagementGroupWorkReportsStatisticsDetailRsp statisticsDetail(Session s,
            PB_WRGetManagementGroupWorkReportsStatisticsDetailReq req) throws IOException {
        PB_WRGetManagementGroupWorkReportsStatisticsDetailRsp rsp = new PB_WRGetManagementGroupWorkReportsStatisticsDetailRsp();
        int type = req.type == null ? 0 : req.type;
        if (type < 0 || type > MAX_TYPE || req.wrdate == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        boolean wantSubmitted = req.submit_type == null || req.submit_type == 0;
        List<Store.Group> groups = new ArrayList<Store.Group>();
        Set<Long> managedPids = new HashSet<Long>();
        for (Store.Group g : managedGroups(s.pid)) {
            managedPids.addAll(g.pids);
            if (req.gids == null || req.gids.isEmpty() || req.gids.contains(g.gid)) {
                groups.add(g);
            }
        }
        boolean byPersons = req.pids != null && !req.pids.isEmpty() && (req.gids == null || req.gids.isEmpty());
        long from = millis(periodOf(type, req.wrdate));
        long to = millis(next(type, periodOf(type, req.wrdate)));
        List<PB_WorkReport> inPeriod = new ArrayList<PB_WorkReport>();
        for (PB_WorkReport r : all()) {
            if (r.type == type && r.wrdate >= from && r.wrdate < to) {
                inPeriod.add(r);
            }
        }
        long skip = req.skip == null ? 0 : req.skip;
        long count = req.count == null || req.count <= 0 ? Long.MAX_VALUE : req.count;
        long total = 0;
        long given = 0;
        Set<Long> counted = new HashSet<Long>();
        rsp.pgps = new ArrayList<PB_WRGetManagementGroupWorkReportsStatisticsDetailRsp.PB_GroupPerson>();
        List<List<Long>> scopes = new ArrayList<List<Long>>();
        List<Long> scopeGids = new ArrayList<Long>();
        if (byPersons) {
            List<Long> named = new ArrayList<Long>();
            for (Long pid : req.pids) {
                if (managedPids.contains(pid)) {
                    named.add(pid);
                }
            }
            scopes.add(named);
            scopeGids.add(0L);
        } else {
            for (Store.Group g : groups) {
                scopes.add(g.pids);
                scopeGids.add(g.gid);
            }
        }
        for (int i = 0; i < scopes.size(); i++) {
            PB_WRGetManagementGroupWorkReportsStatisticsDetailRsp.PB_GroupPerson gp =
                    new PB_WRGetManagementGroupWorkReportsStatisticsDetailRsp.PB_GroupPerson();
            gp.gid = scopeGids.get(i);
            gp.pids = new ArrayList<Long>();
            gp.pid_wr_create_times = new ArrayList<PB_PersonWrCreateTime>();
            for (Long pid : scopes.get(i)) {
                List<Long> times = new ArrayList<Long>();
                for (PB_WorkReport r : inPeriod) {
                    if (value(r.create_pid) == pid) {
                        times.add(r.create_time);
                    }
                }
                if (times.isEmpty() == wantSubmitted || !counted.add(pid)) {
                    continue;
                }
                total++;
                boolean held = req.local_pids != null && req.local_pids.contains(pid);
                if (held || total <= skip || given >= count) {
                    continue;
                }
                given++;
                gp.pids.add(pid);
                if (wantSubmitted) {
                    PB_PersonWrCreateTime pt = new PB_PersonWrCreateTime();
                    pt.pid = pid;
                    pt.create_time = times;
                    gp.pid_wr_create_times.add(pt);
                }
            }
            if (!gp.pids.isEmpty()) {
                rsp.pgps.add(gp);
            }
        }
        rsp.total_person = total;
        rsp.result = 0;
        return rsp;
    }

    /**
     * The reports of the type in the period of wrdate that the asker may read (his own and those
     * of the persons he manages), of the named groups and writers when named, newest first: count
     * of them after skip (with an id below start_id, when given), and how many there are.
     */
    private PB_WRGetManagementWorkReportListRsp managed(Session s, PB_WRGetManagementWorkReportListReq req) throws IOException {
        PB_WRGetManagementWorkReportListRsp rsp = new PB_WRGetManagementWorkReportListRsp();
        int type = req.type == null ? 0 : req.type;
        if (type < 0 || type > MAX_TYPE || req.wrdate == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        long from = millis(periodOf(type, req.wrdate));
        long to = millis(next(type, periodOf(type, req.wrdate)));
        List<PB_WorkReport> found = new ArrayList<PB_WorkReport>();
        for (PB_WorkReport r : all()) {
            boolean readable = value(r.create_pid) == s.pid || manages(s.pid, r);
            boolean named = (req.gids == null || req.gids.isEmpty() || req.gids.contains(r.gid))
                    && (req.pids == null || req.pids.isEmpty() || req.pids.contains(r.create_pid));
            if (r.type == type && r.wrdate >= from && r.wrdate < to && readable && named) {
                found.add(r);
            }
        }
        Collections.reverse(found);
        int skip = req.skip == null ? 0 : req.skip;
        int count = req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
        rsp.workreports = new ArrayList<PB_WorkReport>();
        int passed = 0;
        for (PB_WorkReport r : found) {
            boolean after = req.start_id == null || req.start_id <= 0 || r.work_report_id < req.start_id;
            if (after && passed++ >= skip && rsp.workreports.size() < count) {
                rsp.workreports.add(r);
            }
        }
        rsp.total_workreports = found.size();
        rsp.result = 0;
        return rsp;
    }

    /** One person's reports of the type dated from start_date to end_date, for him and his managers. */
    private List<PB_WorkReport> personReports(Session s, Long pid, Integer type, Long start, Long end) throws IOException {
        List<PB_WorkReport> found = new ArrayList<PB_WorkReport>();
        for (PB_WorkReport r : all()) {
            boolean readable = value(r.create_pid) == s.pid || manages(s.pid, r);
            if (pid != null && value(r.create_pid) == pid && (type == null || type.equals(r.type)) && readable
                    && (start == null || r.wrdate >= start) && (end == null || end <= 0 || r.wrdate < end)) {
                found.add(r);
            }
        }
        Collections.reverse(found);
        return found;
    }

    private PB_WRGetManagementPeriodTimeWorkReportsRsp personReports(Session s, PB_WRGetManagementPeriodTimeWorkReportsReq req)
            throws IOException {
        PB_WRGetManagementPeriodTimeWorkReportsRsp rsp = new PB_WRGetManagementPeriodTimeWorkReportsRsp();
        rsp.workreports = personReports(s, req.pid, req.type, req.start_date, req.end_date);
        rsp.result = 0;
        return rsp;
    }

    /** The report dates of one person's reports in the range (once each, newest first). */
    private PB_WRGetManagementPeriodTimeDateRsp personDates(Session s, PB_WRGetManagementPeriodTimeDateReq req) throws IOException {
        PB_WRGetManagementPeriodTimeDateRsp rsp = new PB_WRGetManagementPeriodTimeDateRsp();
        rsp.wrdates = new ArrayList<Long>();
        for (PB_WorkReport r : personReports(s, req.pid, req.type, req.start_date, req.end_date)) {
            if (!rsp.wrdates.contains(r.wrdate)) {
                rsp.wrdates.add(r.wrdate);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /**
     * The figures a report binds (the paid report merge): for each condition (its id given back),
     * the customer visits (stored visits with a customer) of the person, or of the group's members,
     * signed from stime to etime, of those the asker may read about (himself, or a person he
     * manages). The stand-in keeps no customer talks or sales follow-ups, so those are not given.
     */
    private PB_GetWRAggregationNumsRsp aggregation(Session s, PB_GetWRAggregationNumsReq req) throws IOException {
        PB_GetWRAggregationNumsRsp rsp = new PB_GetWRAggregationNumsRsp();
        rsp.persons = new ArrayList<PB_GetWRAggregationNumsRsp.PB_PersonStatic>();
        List<PB_Legwork> visits = LegworkHandlers.legworks(store);
        Set<Long> managed = new HashSet<Long>();
        managed.add(s.pid);
        for (Store.Group g : managedGroups(s.pid)) {
            managed.addAll(g.pids);
        }
        if (req.cond != null) {
            for (PB_GetWRAggregationNumsReq.PB_Cond cond : req.cond) {
                Set<Long> pids = new HashSet<Long>();
                if (cond.pid != null && cond.pid > 0) {
                    pids.add(cond.pid);
                } else if (cond.gid != null && store.groups.containsKey(cond.gid)) {
                    pids.addAll(store.groups.get(cond.gid).pids);
                }
                pids.retainAll(managed);
                int n = 0;
                for (PB_Legwork lw : visits) {
                    boolean inTime = (cond.stime == null || lw.lwtime >= cond.stime) && (cond.etime == null || lw.lwtime < cond.etime);
                    n += lw.customer_id != null && lw.customer_id > 0 && pids.contains(lw.uid) && inTime ? 1 : 0;
                }
                PB_GetWRAggregationNumsRsp.PB_PersonStatic p = new PB_GetWRAggregationNumsRsp.PB_PersonStatic();
                p.id = cond.id;
                p.cusvis_count = n;
                rsp.persons.add(p);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** The persons who wrote a report of the type in the period holding the time. */
    private Set<Long> submitters(int type, long time) throws IOException {
        long from = millis(periodOf(type, time));
        long to = millis(next(type, periodOf(type, time)));
        Set<Long> pids = new HashSet<Long>();
        for (PB_WorkReport r : all()) {
            if (r.type == type && r.wrdate >= from && r.wrdate < to) {
                pids.add(r.create_pid);
            }
        }
        return pids;
    }

    /** The departments (organisation groups) the person manages, in the store's order. */
    private List<Store.Group> managedGroups(long pid) {
        Store.Person me = store.persons.get(pid);
        List<Store.Group> list = new ArrayList<Store.Group>();
        if (me == null) {
            return list;
        }
        List<Long> gids = me.permits.get("PMT_WORKREPORT");
        boolean all = me.admin || (gids != null && gids.contains(AddressBookHandlers.COMPANY_GID));
        for (Store.Group g : store.groups.values()) {
            if (!"GT_ORGAN".equals(g.type)) {
                continue;
            }
            boolean managed = all || (gids != null && gids.contains(g.gid));
            for (Store.Group up = g; !managed && up != null; up = up.parent == up.gid ? null : store.groups.get(up.parent)) {
                managed = up.owner == pid;
            }
            if (managed) {
                list.add(g);
            }
        }
        return list;
    }

    private static long value(Long v) {
        return v == null ? 0 : v;
    }

    private static int value(Integer v) {
        return v == null ? 0 : v;
    }

    /** One report, for its author and those who manage him. */
    private PB_WRGetWorkReportRsp get(Session s, PB_WRGetWorkReportReq req) throws IOException {
        PB_WRGetWorkReportRsp rsp = new PB_WRGetWorkReportRsp();
        JsonObject record = req.work_report_id == null ? null : store.record(REPORTS, req.work_report_id);
        if (record == null) {
            rsp.result = ErrorCodes.NOT_EXIST;
            return rsp;
        }
        PB_WorkReport r = decode(record);
        if (value(r.create_pid) != s.pid && !manages(s.pid, r)) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
            return rsp;
        }
        rsp.result = 0;
        rsp.workreport = r;
        return rsp;
    }

    private void save(PB_WorkReport r) {
        JsonObject record = new JsonObject();
        record.addProperty("id", r.work_report_id);
        record.addProperty("pb", Base64.getEncoder().encodeToString(r.toByteArray()));
        store.saveRecord(REPORTS, record, r.create_pid);
    }

    private PB_WorkReport decode(JsonObject record) throws IOException {
        return wire.parseFrom(Base64.getDecoder().decode(record.get("pb").getAsString()), PB_WorkReport.class);
    }

    private List<PB_WorkReport> all() throws IOException {
        List<PB_WorkReport> list = new ArrayList<PB_WorkReport>();
        JsonArray records = store.listRecords(REPORTS, null, null);
        for (JsonElement e : records) {
            list.add(decode(e.getAsJsonObject()));
        }
        return list;
    }
}
