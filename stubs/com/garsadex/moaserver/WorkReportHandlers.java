// Stand-in for the company server (not part of the app): its work report service (server type
// 57, codes private to the app's workreport part: WrkReportService). Submitting a report, the
// list of one's own (sent) reports and reading one report. Reports are kept in the Store's
// records (collection "workreport"): the PB_WorkReport as the server completed it.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.protobuf.PB_Form;
import com.garsadex.pocket.protobuf.PB_WRCreateWorkReportReq;
import com.garsadex.pocket.protobuf.PB_WRCreateWorkReportRsp;
import com.garsadex.pocket.protobuf.PB_WRGetWorkReportReq;
import com.garsadex.pocket.protobuf.PB_WRGetWorkReportRsp;
import com.garsadex.pocket.protobuf.PB_WRGetWorkReportsReq;
import com.garsadex.pocket.protobuf.PB_WRGetWorkReportsRsp;
import com.garsadex.pocket.protobuf.PB_WorkReport;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The work report handlers, and a reader of the stored reports. */
public final class WorkReportHandlers {

    /** The app's codes (WrkReportService): server type 57. */
    static final int WR_CREATE_WORK_REPORT = 0x39000002;
    static final int WR_GET_WORK_REPORT = 0x39000005;
    static final int WR_GET_WORK_REPORTS = 0x39000006;

    static final String REPORTS = "workreport";
    /** The report types the app sends (ReportType's ordinal): daily, weekly, monthly. */
    private static final int MAX_TYPE = 2;

    private final Store store;
    private final Wire wire = new Wire();

    private WorkReportHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final WorkReportHandlers h = new WorkReportHandlers(server.store);
        server.on(WR_CREATE_WORK_REPORT, (s, body) -> h.create(s, h.wire.parseFrom(body, PB_WRCreateWorkReportReq.class)));
        server.on(WR_GET_WORK_REPORTS, (s, body) -> h.list(s, h.wire.parseFrom(body, PB_WRGetWorkReportsReq.class)));
        server.on(WR_GET_WORK_REPORT, (s, body) -> h.get(s, h.wire.parseFrom(body, PB_WRGetWorkReportReq.class)));
    }

    /** The stored reports, oldest first (for tests and tools). */
    public static List<PB_WorkReport> reports(Store store) throws IOException {
        return new WorkReportHandlers(store).all();
    }

    /**
     * A report needs a known type, a report date, and some content (text, a filled form or an
     * attachment). The author is the session's person; the group, when not given, the first
     * group the author belongs to.
     */
    private PB_WRCreateWorkReportRsp create(Session s, PB_WRCreateWorkReportReq req) {
        PB_WRCreateWorkReportRsp rsp = new PB_WRCreateWorkReportRsp();
        PB_WorkReport r = req.workreport;
        if (r == null || r.type == null || r.type < 0 || r.type > MAX_TYPE || r.wrdate == null || r.wrdate <= 0
                || !hasContent(r)) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        long now = System.currentTimeMillis();
        r.work_report_id = store.newId();
        r.create_pid = s.pid;
        r.version = 1;
        r.create_time = now;
        r.modify_pid = null;
        r.modify_time = null;
        if (r.gid == null || r.gid <= 0) {
            List<Store.Group> groups = store.groupsOf(s.pid);
            r.gid = groups.isEmpty() ? 0L : groups.get(0).gid;
        }
        save(r);
        MoaServer.log("work report " + r.work_report_id + " (type " + r.type + ") submitted by pid " + s.pid);
        rsp.result = 0;
        rsp.work_report_id = r.work_report_id;
        rsp.version = r.version;
        return rsp;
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

    /** One report, for its author, the owner of its group, or an administrator. */
    private PB_WRGetWorkReportRsp get(Session s, PB_WRGetWorkReportReq req) throws IOException {
        PB_WRGetWorkReportRsp rsp = new PB_WRGetWorkReportRsp();
        JsonObject record = req.work_report_id == null ? null : store.record(REPORTS, req.work_report_id);
        if (record == null) {
            rsp.result = ErrorCodes.NOT_EXIST;
            return rsp;
        }
        PB_WorkReport r = decode(record);
        Store.Person me = store.persons.get(s.pid);
        Store.Group group = r.gid == null ? null : store.groups.get(r.gid);
        boolean allowed = (r.create_pid != null && r.create_pid == s.pid) || (me != null && me.admin)
                || (group != null && group.owner == s.pid);
        if (!allowed) {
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
