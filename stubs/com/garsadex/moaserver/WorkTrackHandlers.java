// Stand-in for the company server (not part of the app): its work track service, server type 87
// (ProtocolCodes WT_*, and the track codes private to the app's RealTimeDataRepository). The
// location times come from data.json ("worktrack": upload frequency in minutes, the manager, each
// time's days of the week (0 = Sunday), HH:mm periods and the people who report in it, and who had
// already agreed to report). Each
// person's answer to the upload prompt ("wt_states") and the points they upload ("wt_points") are
// kept in the Store's records. Answers the permit, the company's setting, the ordinary user's sync,
// the answer to the prompt, the upload, and a person's daily tracks with their points.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.worktrack.PB_UserOneDayTrack;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetPermitRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtPoint;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSetting;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSettingGetRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSyncRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTime;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeDetail;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeItem;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTrack;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserGetDetailTrackReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserGetDetailTrackRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserGetTrackListReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserGetTrackListRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserSetSettingReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserUploadReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserUploadRsp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

/** The work track handlers, and a reader of the stored points. */
public final class WorkTrackHandlers {

    /** The app's codes (RealTimeDataRepository): a person's detailed day, a person's days. */
    static final int WT_USER_GET_DETAIL_TRACK = 0x57000013;
    static final int WT_USER_GET_TRACK_LIST = 0x57000014;

    static final String STATES = "wt_states";
    static final String POINTS = "wt_points";
    private static final long MINUTE = 60000L;
    private static final long DAY = 24 * 60 * MINUTE;
    /** Points closer than this to the day's first point are a stay, not a move. */
    private static final double STAY_METRES = 200;
    /** The day's report: 0 no need to report, 1 none reported, 3 a track (WtTrack.reportType). */
    private static final int DAY_NO_NEED = 0;
    private static final int DAY_NO_TRACK = 1;
    private static final int DAY_TRACK = 3;

    private final Store store;
    private final Wire wire = new Wire();

    private WorkTrackHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final WorkTrackHandlers h = new WorkTrackHandlers(server.store);
        server.on(ProtocolCodes.WT_GET_PERMIT, (s, body) -> h.permit(s));
        server.on(ProtocolCodes.WT_SYNC, (s, body) -> h.sync(s));
        server.on(ProtocolCodes.WT_SETTING_GET, (s, body) -> h.setting(s));
        server.on(ProtocolCodes.WT_USER_SET_SETTING, (s, body) -> h.answer(s, h.wire.parseFrom(body, PB_WtUserSetSettingReq.class)));
        server.on(ProtocolCodes.WT_USER_UPLOAD, (s, body) -> h.upload(s, h.wire.parseFrom(body, PB_WtUserUploadReq.class)));
        server.on(WT_USER_GET_TRACK_LIST, (s, body) -> h.days(s, h.wire.parseFrom(body, PB_WtUserGetTrackListReq.class)));
        server.on(WT_USER_GET_DETAIL_TRACK, (s, body) -> h.detail(s, h.wire.parseFrom(body, PB_WtUserGetDetailTrackReq.class)));
    }

    /** For tests: the points the person uploaded, oldest first. */
    public static List<JsonObject> points(MoaServer server, long pid) {
        return new WorkTrackHandlers(server.store).pointsOf(pid, 0, Long.MAX_VALUE);
    }

    // ---------------------------------------------------------------- settings

    /** The location time the person reports in, or null. */
    private JsonObject timeOf(long pid) {
        if (store.worktrack == null) {
            return null;
        }
        for (JsonElement e : store.worktrack.getAsJsonArray("times")) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("pids")) {
                if (p.getAsLong() == pid) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The person's answer to the upload prompt: 1 agreed, 0 refused, -1 not answered yet (data.json "agreed": answered before). */
    private int stateOf(long pid) {
        JsonArray found = store.listRecords(STATES, "pid", String.valueOf(pid));
        if (found.size() > 0) {
            return found.get(0).getAsJsonObject().get("upload").getAsInt();
        }
        JsonArray agreed = store.worktrack.getAsJsonArray("agreed");
        for (int i = 0; agreed != null && i < agreed.size(); i++) {
            if (agreed.get(i).getAsLong() == pid) {
                return 1;
            }
        }
        return -1;
    }

    /** Viewing tracks: the people with the work track permit (PMT_WORKTRACK); need_location: in a location time. */
    private Message permit(Session s) {
        Store.Person me = store.persons.get(s.pid);
        boolean permit = me != null && me.permits.containsKey("PMT_WORKTRACK");
        PB_WtGetPermitRsp rsp = new PB_WtGetPermitRsp();
        rsp.result = 0;
        rsp.permit = permit ? 1 : -1;
        rsp.lookup = permit ? 1 : 0;
        rsp.need_location = timeOf(s.pid) != null ? 1 : 0;
        return rsp;
    }

    /** The company's setting, for the people with the work track permit: who reports, and how often. */
    private Message setting(Session s) {
        Store.Person me = store.persons.get(s.pid);
        if (me == null || !me.permits.containsKey("PMT_WORKTRACK")) {
            return new MoaServer.ResultOnly(ErrorCodes.WT_NO_PERMISSION);
        }
        PB_WtSettingGetRsp rsp = new PB_WtSettingGetRsp();
        rsp.result = 0;
        if (store.worktrack == null) {
            return rsp;
        }
        PB_WtSetting setting = new PB_WtSetting();
        setting.pids = new ArrayList<Long>();
        setting.gids = new ArrayList<Long>();
        setting.version = 0;
        for (JsonElement e : store.worktrack.getAsJsonArray("times")) {
            setting.version += e.getAsJsonObject().get("version").getAsInt();
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("pids")) {
                setting.pids.add(p.getAsLong());
            }
        }
        setting.frequency = store.worktrack.get("frequency").getAsInt();
        rsp.setting = setting;
        return rsp;
    }

    /** The person's location time (none: not to report), their answer, last upload and the frequency. */
    private Message sync(Session s) {
        PB_WtSyncRsp rsp = new PB_WtSyncRsp();
        rsp.result = 0;
        rsp.server_time = System.currentTimeMillis();
        JsonObject time = timeOf(s.pid);
        if (time == null) {
            rsp.upload_location = 0;
            return rsp;
        }
        rsp.location_time = toPb(time);
        rsp.upload_location = stateOf(s.pid);
        List<JsonObject> points = pointsOf(s.pid, 0, Long.MAX_VALUE);
        if (!points.isEmpty()) {
            rsp.last_location_time = points.get(points.size() - 1).get("time").getAsLong();
        }
        rsp.frequency = store.worktrack.get("frequency").getAsInt();
        rsp.manager_pid = store.worktrack.get("manager").getAsLong();
        return rsp;
    }

    private static PB_WtTime toPb(JsonObject time) {
        PB_WtTime pb = new PB_WtTime();
        pb.id = time.get("id").getAsLong();
        pb.version = time.get("version").getAsInt();
        PB_WtTimeDetail detail = new PB_WtTimeDetail();
        detail.id = pb.id;
        detail.days = new ArrayList<Integer>();
        for (JsonElement d : time.getAsJsonArray("days")) {
            detail.days.add(d.getAsInt());
        }
        detail.items = new ArrayList<PB_WtTimeItem>();
        int index = 0;
        for (JsonElement e : time.getAsJsonArray("periods")) {
            JsonArray period = e.getAsJsonArray();
            for (int type = 0; type < 2; type++) { // 0 start, 1 stop
                PB_WtTimeItem item = new PB_WtTimeItem();
                item.index = index;
                item.type = type;
                item.time = ofDay(period.get(type).getAsString());
                detail.items.add(item);
            }
            index++;
        }
        pb.details = new ArrayList<PB_WtTimeDetail>();
        pb.details.add(detail);
        pb.bases = detail.items;
        return pb;
    }

    /** "HH:mm" as milliseconds from the day's start. */
    private static long ofDay(String hhmm) {
        String[] p = hhmm.split(":");
        return (Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1])) * MINUTE;
    }

    /** The answer to the upload prompt (1 agree, 0 refuse), for someone who reports. */
    private Message answer(Session s, PB_WtUserSetSettingReq req) {
        if (req.upload_location == null || (req.upload_location != 0 && req.upload_location != 1)) {
            return new MoaServer.ResultOnly(ErrorCodes.INVALID_PARAM);
        }
        if (timeOf(s.pid) == null) {
            return new MoaServer.ResultOnly(ErrorCodes.WT_NOT_OPENED);
        }
        JsonArray found = store.listRecords(STATES, "pid", String.valueOf(s.pid));
        JsonObject state = found.size() == 0 ? new JsonObject() : found.get(0).getAsJsonObject();
        state.addProperty("pid", s.pid);
        state.addProperty("upload", req.upload_location);
        store.saveRecord(STATES, state, s.pid);
        MoaServer.log("pid " + s.pid + (req.upload_location == 1 ? " agreed to" : " refused to") + " report locations");
        return new MoaServer.ResultOnly(0);
    }

    // ---------------------------------------------------------------- upload

    /**
     * A point from someone who reports and agreed to, inside one of the time's periods today, not
     * sooner than a minute after the last one (the answer then carries the last upload time).
     */
    private Message upload(Session s, PB_WtUserUploadReq req) {
        PB_WtUserUploadRsp rsp = new PB_WtUserUploadRsp();
        long now = System.currentTimeMillis();
        JsonObject time = timeOf(s.pid);
        if (time == null || stateOf(s.pid) != 1 || !reportsAt(time, now)) {
            rsp.result = ErrorCodes.WT_NOT_OPENED;
            return rsp;
        }
        PB_WtPoint point = req.info == null ? null : req.info.point;
        if (point == null || point.latitude == null || point.longitude == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        List<JsonObject> old = pointsOf(s.pid, 0, Long.MAX_VALUE);
        if (!old.isEmpty()) {
            long last = old.get(old.size() - 1).get("time").getAsLong();
            if (now - last < MINUTE) {
                rsp.result = ErrorCodes.WT_UPLOAD_TOO_FREQUENT;
                rsp.last_time = last;
                return rsp;
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("pid", s.pid);
        p.addProperty("date", AttendanceHandlers.dayStart(now));
        p.addProperty("time", now);
        p.addProperty("located", req.info.position_time != null ? req.info.position_time : now);
        p.addProperty("latitude", point.latitude);
        p.addProperty("longitude", point.longitude);
        p.addProperty("radius", point.radius);
        p.addProperty("address", point.addr);
        store.saveRecord(POINTS, p, s.pid);
        MoaServer.log("pid " + s.pid + " reported " + point.latitude + "," + point.longitude);
        rsp.result = 0;
        rsp.last_time = now;
        return rsp;
    }

    private static boolean reportsAt(JsonObject time, long when) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(when);
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        boolean onDay = false;
        for (JsonElement d : time.getAsJsonArray("days")) {
            onDay |= d.getAsInt() == day;
        }
        long ofDay = when - AttendanceHandlers.dayStart(when);
        for (JsonElement e : time.getAsJsonArray("periods")) {
            JsonArray period = e.getAsJsonArray();
            if (onDay && ofDay >= ofDay(period.get(0).getAsString()) && ofDay < ofDay(period.get(1).getAsString()) + MINUTE) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- tracks

    /** The person's points with from <= date < to, oldest first. */
    private List<JsonObject> pointsOf(long pid, long from, long to) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : store.listRecords(POINTS, "pid", String.valueOf(pid))) {
            long date = e.getAsJsonObject().get("date").getAsLong();
            if (date >= from && date < to) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** Oneself, or someone with the work track permit over everyone (PMT_WORKTRACK, group -1) or an administrator. */
    private boolean mayView(Session s, long pid) {
        Store.Person me = store.persons.get(s.pid);
        return pid == s.pid || (me != null && me.permits.containsKey("PMT_WORKTRACK") && (me.admin || me.permits.get("PMT_WORKTRACK").contains(-1L)));
    }

    /**
     * The person's days that have points, newest first: count of them before start_date (0: up to
     * today). next_date: the last day given when there may be more.
     */
    private Message days(Session s, PB_WtUserGetTrackListReq req) {
        PB_WtUserGetTrackListRsp rsp = new PB_WtUserGetTrackListRsp();
        long pid = req.pid == null || req.pid == 0 ? s.pid : req.pid;
        if (!mayView(s, pid)) {
            rsp.result = ErrorCodes.WT_NO_PERMISSION;
            return rsp;
        }
        long before = req.start_date == null || req.start_date <= 0 ? Long.MAX_VALUE : req.start_date;
        int count = req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
        TreeSet<Long> dates = new TreeSet<Long>();
        for (JsonObject p : pointsOf(pid, 0, before)) {
            dates.add(p.get("date").getAsLong());
        }
        rsp.result = 0;
        rsp.tracks = new ArrayList<PB_UserOneDayTrack>();
        rsp.dels = new ArrayList<PB_UserOneDayTrack>();
        for (Long date : dates.descendingSet()) {
            if (rsp.tracks.size() == count) {
                rsp.next_date = rsp.tracks.get(count - 1).date;
                break;
            }
            rsp.tracks.add(day(pid, date));
        }
        MoaServer.log("track days of pid " + pid + " for pid " + s.pid + ": " + rsp.tracks.size());
        return rsp;
    }

    /** The day's summary: the distance moved and the time between the first and last point. */
    private PB_UserOneDayTrack day(long pid, long date) {
        List<JsonObject> points = pointsOf(pid, date, date + 1);
        PB_UserOneDayTrack t = new PB_UserOneDayTrack();
        t.pid = pid;
        t.date = date;
        t.version = points.size();
        t.lost_time = 0L;
        t.type = points.isEmpty() ? (timeOf(pid) == null ? DAY_NO_NEED : DAY_NO_TRACK) : DAY_TRACK;
        t.move_distance = (long) distance(points);
        t.stay_time = points.isEmpty() ? 0L
                : points.get(points.size() - 1).get("time").getAsLong() - points.get(0).get("time").getAsLong();
        return t;
    }

    /**
     * One person's day: the summary and the day as one segment with its points, a stay (type 0)
     * when every point lies near the first, else a move (type 1).
     */
    private Message detail(Session s, PB_WtUserGetDetailTrackReq req) {
        PB_WtUserGetDetailTrackRsp rsp = new PB_WtUserGetDetailTrackRsp();
        long pid = req.pid == null || req.pid == 0 ? s.pid : req.pid;
        if (!mayView(s, pid)) {
            rsp.result = ErrorCodes.WT_NO_PERMISSION;
            return rsp;
        }
        long date = AttendanceHandlers.dayStart(req.date == null || req.date <= 0 ? System.currentTimeMillis() : req.date);
        List<JsonObject> points = pointsOf(pid, date, date + 1);
        rsp.result = 0;
        rsp.server_time = System.currentTimeMillis();
        rsp.day_track = day(pid, date);
        rsp.tracks = new ArrayList<PB_WtTrack>();
        rsp.located_over = date + DAY <= System.currentTimeMillis() ? 1 : 0;
        if (!points.isEmpty()) {
            PB_WtTrack track = new PB_WtTrack();
            track.pid = pid;
            track.date = date;
            track.begin_time = points.get(0).get("time").getAsLong();
            track.end_time = points.get(points.size() - 1).get("time").getAsLong();
            track.move_distance = rsp.day_track.move_distance;
            track.type = isStay(points) ? 0 : 1;
            track.exception_type = 0;
            track.points = new ArrayList<PB_WtPoint>();
            for (JsonObject p : points) {
                PB_WtPoint pb = new PB_WtPoint();
                pb.latitude = p.get("latitude").getAsFloat();
                pb.longitude = p.get("longitude").getAsFloat();
                pb.time = p.get("time").getAsLong();
                pb.type = 0;
                pb.radius = p.get("radius").isJsonNull() ? 0f : p.get("radius").getAsFloat();
                pb.addr = p.get("address").isJsonNull() ? null : p.get("address").getAsString();
                track.points.add(pb);
            }
            rsp.tracks.add(track);
        }
        return rsp;
    }

    private static boolean isStay(List<JsonObject> points) {
        JsonObject first = points.get(0);
        for (JsonObject p : points) {
            if (metres(first, p) > STAY_METRES) {
                return false;
            }
        }
        return true;
    }

    private static double distance(List<JsonObject> points) {
        double sum = 0;
        for (int i = 1; i < points.size(); i++) {
            sum += metres(points.get(i - 1), points.get(i));
        }
        return sum;
    }

    private static double metres(JsonObject a, JsonObject b) {
        return AttendanceHandlers.distance(a.get("latitude").getAsDouble(), a.get("longitude").getAsDouble(),
                b.get("latitude").getAsDouble(), b.get("longitude").getAsDouble());
    }
}
