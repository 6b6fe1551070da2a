// Stand-in for the company server (not part of the app): its work track service, server type 87
// (ProtocolCodes WT_*).
// The location times start from data.json ("worktrack": upload frequency in minutes, the
// frequencies an administrator may choose, the manager, each time's days of the week (0 = Sunday),
// HH:mm periods and the people who report in it, who had already agreed to report, and the phone
// brands that keep GPS open); from then on they are kept in the Store's records ("wt_times": each
// time as the app sends it, with the people who report in it), as is the setting ("wt_setting":
// frequency, groups, version). Each person's answer to the upload prompt ("wt_states") and the
// points they upload ("wt_points") are kept too. Answers the permit, the phone setting of the login
// sync, the company's setting (made once, with its location times and who reports in which) and its
// changes (who reports, how often), the location times (list,
// create, change, delete unless someone reports in it, who reports in it, who reports in which),
// the ordinary user's sync, the answer to the prompt, the upload, the search and the online / lost
// / no-need lists of the people one may view (whole or by pages) and a person's state, a person's
// daily tracks with their points, one day's tracks of the people one may view, and
// (server type 26) a phone number's province and city from data.json's "phoneRegions" (number
// prefixes).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_DcGetPhoneAddressReq;
import com.garsadex.pocket.protobuf.PB_DcGetPhoneAddressRsp;
import com.garsadex.pocket.protobuf.PB_Person;
import com.garsadex.pocket.protobuf.worktrack.PB_UserOneDayTrack;
import com.garsadex.pocket.protobuf.worktrack.PB_WtFrequencyGetRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetPhoneSettingReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetPhoneSettingRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetRealTimeStatusReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetRealTimeStatusRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetTrackListReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetTrackListRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtLocationTimeGetUserReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtLocationTimeGetUserRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtPhoneSetting;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSearchReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSearchRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSettingCreateReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSettingCreateRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSettingModifyReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSettingModifyRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeCreateReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeCreateRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeDeleteReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeGetListRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeModifyReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeModifyRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserGetRealTimeListReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserGetRealTimeListRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserGetRealTimeReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserGetRealTimeRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserLocationTimeGetRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserRealTime;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserTime;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetPermitRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtPoint;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSetting;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSettingGetRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSyncRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTime;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeDetail;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeItem;
import com.garsadex.pocket.protobuf.worktrack.PB_WtEvent;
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
import com.google.gson.JsonPrimitive;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** The work track handlers, and a reader of the stored points. */
public final class WorkTrackHandlers {

    static final String STATES = "wt_states";
    static final String POINTS = "wt_points";
    static final String TIMES = "wt_times";
    private static final String SETTING = "wt_setting";
    /** The real-time kinds (RealTimeDataRepository): no need to report, reporting, lost. */
    private static final int RT_NO_NEED = 0;
    private static final int RT_ONLINE = 1;
    private static final int RT_LOST = 2;
    /** PB_WtPhoneSettingType.OPEN_GPS: the phones that keep GPS open. */
    private static final int OPEN_GPS = 1;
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
        server.on(ProtocolCodes.WT_USER_GET_TRACK_LIST, (s, body) -> h.days(s, h.wire.parseFrom(body, PB_WtUserGetTrackListReq.class)));
        server.on(ProtocolCodes.WT_USER_GET_DETAIL_TRACK, (s, body) -> h.detail(s, h.wire.parseFrom(body, PB_WtUserGetDetailTrackReq.class)));
        server.on(ProtocolCodes.WT_GET_PHONE_SETTING, (s, body) -> h.phoneSetting(h.wire.parseFrom(body, PB_WtGetPhoneSettingReq.class)));
        server.on(ProtocolCodes.WT_FREQUENCY_GET, (s, body) -> h.frequencies(s));
        server.on(ProtocolCodes.WT_SETTING_MODIFY, (s, body) -> h.modifySetting(s, h.wire.parseFrom(body, PB_WtSettingModifyReq.class)));
        server.on(ProtocolCodes.WT_TIME_GET_LIST, (s, body) -> h.timeList(s));
        server.on(ProtocolCodes.WT_TIME_CREATE, (s, body) -> h.createTime(s, h.wire.parseFrom(body, PB_WtTimeCreateReq.class)));
        server.on(ProtocolCodes.WT_TIME_MODIFY, (s, body) -> h.modifyTime(s, h.wire.parseFrom(body, PB_WtTimeModifyReq.class)));
        server.on(ProtocolCodes.WT_TIME_DELETE, (s, body) -> h.deleteTime(s, h.wire.parseFrom(body, PB_WtTimeDeleteReq.class)));
        server.on(ProtocolCodes.WT_LOCATION_TIME_GET_USER, (s, body) -> h.timeUsers(s, h.wire.parseFrom(body, PB_WtLocationTimeGetUserReq.class)));
        server.on(ProtocolCodes.WT_SEARCH, (s, body) -> h.search(s, h.wire.parseFrom(body, PB_WtSearchReq.class)));
        server.on(ProtocolCodes.WT_USER_GET_REAL_TIME, (s, body) -> h.realTime(s, h.wire.parseFrom(body, PB_WtUserGetRealTimeReq.class)));
        server.on(ProtocolCodes.WT_USER_LOCATION_TIME_GET, (s, body) -> h.userTimes(s));
        server.on(ProtocolCodes.WT_USER_GET_REAL_TIME_LIST, (s, body) -> h.realTimeList(s, h.wire.parseFrom(body, PB_WtUserGetRealTimeListReq.class)));
        server.on(ProtocolCodes.WT_GET_REAL_TIME_STATUS, (s, body) -> h.realTimeStatus(s, h.wire.parseFrom(body, PB_WtGetRealTimeStatusReq.class)));
        server.on(ProtocolCodes.WT_GET_TRACK_LIST, (s, body) -> h.trackList(s, h.wire.parseFrom(body, PB_WtGetTrackListReq.class)));
        server.on(ProtocolCodes.WT_SETTING_CREATE, (s, body) -> h.createSetting(s, h.wire.parseFrom(body, PB_WtSettingCreateReq.class)));
        server.on(ProtocolCodes.GET_PHONE_ADDRESS, (s, body) -> h.phoneAddress(h.wire.parseFrom(body, PB_DcGetPhoneAddressReq.class)));
        if (server.store.worktrack != null) {
            for (JsonElement e : server.store.worktrack.getAsJsonArray("times")) {
                JsonObject time = e.getAsJsonObject();
                h.saveTime(toPb(time), time.getAsJsonArray("pids"), 0);
            }
        }
    }

    /** For tests: the location times kept, as the app sends them, oldest first. */
    public static List<PB_WtTime> times(MoaServer server) throws IOException {
        return new WorkTrackHandlers(server.store).allTimes();
    }

    /** For tests: the points the person uploaded, oldest first. */
    public static List<JsonObject> points(MoaServer server, long pid) {
        return new WorkTrackHandlers(server.store).pointsOf(pid, 0, Long.MAX_VALUE);
    }

    // ---------------------------------------------------------------- settings

    /** The location time the person reports in, or null. */
    private PB_WtTime timeOf(long pid) throws IOException {
        for (JsonElement e : store.listRecords(TIMES, null, null)) {
            if (e.getAsJsonObject().getAsJsonArray("pids").contains(new JsonPrimitive(pid))) {
                return decode(e.getAsJsonObject());
            }
        }
        return null;
    }

    private void saveTime(PB_WtTime time, JsonArray pids, long by) {
        JsonObject record = new JsonObject();
        record.addProperty("id", time.id);
        record.addProperty("pb", Base64.getEncoder().encodeToString(time.toByteArray()));
        record.add("pids", pids);
        store.saveRecord(TIMES, record, by);
    }

    private PB_WtTime decode(JsonObject record) throws IOException {
        return wire.parseFrom(Base64.getDecoder().decode(record.get("pb").getAsString()), PB_WtTime.class);
    }

    private List<PB_WtTime> allTimes() throws IOException {
        List<PB_WtTime> list = new ArrayList<PB_WtTime>();
        for (JsonElement e : store.listRecords(TIMES, null, null)) {
            list.add(decode(e.getAsJsonObject()));
        }
        return list;
    }

    /** The people who report (in some location time). */
    private Set<Long> reporters() {
        Set<Long> pids = new LinkedHashSet<Long>();
        for (JsonElement e : store.listRecords(TIMES, null, null)) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("pids")) {
                pids.add(p.getAsLong());
            }
        }
        return pids;
    }

    /** The setting kept: frequency, groups and version (the data file's frequency until changed). */
    private JsonObject settingRecord() {
        JsonObject kept = store.record(SETTING, 1);
        if (kept != null) {
            return kept;
        }
        JsonObject first = new JsonObject();
        first.addProperty("id", 1);
        first.addProperty("frequency", store.worktrack == null ? 0 : store.worktrack.get("frequency").getAsInt());
        first.add("gids", new JsonArray());
        first.addProperty("version", 1);
        return first;
    }

    /** Those who manage the work track: administrators, the data file's manager, holders of the permit. */
    private boolean manages(long pid) {
        Store.Person me = store.persons.get(pid);
        return me != null && (me.admin || me.permits.containsKey("PMT_WORKTRACK")
                || (store.worktrack != null && store.worktrack.get("manager").getAsLong() == pid));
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
    private Message permit(Session s) throws IOException {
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
        JsonObject kept = settingRecord();
        PB_WtSetting setting = new PB_WtSetting();
        setting.pids = new ArrayList<Long>(reporters());
        setting.gids = new ArrayList<Long>();
        for (JsonElement g : kept.getAsJsonArray("gids")) {
            setting.gids.add(g.getAsLong());
        }
        setting.version = kept.get("version").getAsInt();
        setting.frequency = kept.get("frequency").getAsInt();
        rsp.setting = setting;
        return rsp;
    }

    /** The phone brands (and models) that keep GPS open, from the data file; type 1 (OPEN_GPS) only. */
    private Message phoneSetting(PB_WtGetPhoneSettingReq req) {
        PB_WtGetPhoneSettingRsp rsp = new PB_WtGetPhoneSettingRsp();
        if (req.type == null || req.type != OPEN_GPS) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        rsp.result = 0;
        rsp.open_gps = new ArrayList<PB_WtPhoneSetting>();
        JsonArray phones = store.worktrack == null ? null : store.worktrack.getAsJsonArray("open_gps");
        for (int i = 0; phones != null && i < phones.size(); i++) {
            JsonObject p = phones.get(i).getAsJsonObject();
            PB_WtPhoneSetting pb = new PB_WtPhoneSetting();
            pb.bread = p.get("brand").getAsString();
            pb.model = p.has("model") ? p.get("model").getAsString() : null;
            rsp.open_gps.add(pb);
        }
        return rsp;
    }

    /** The upload frequencies (minutes) a manager may choose, from the data file. */
    private Message frequencies(Session s) {
        if (!manages(s.pid)) {
            return new MoaServer.ResultOnly(ErrorCodes.WT_NO_PERMISSION);
        }
        PB_WtFrequencyGetRsp rsp = new PB_WtFrequencyGetRsp();
        rsp.result = 0;
        rsp.frequencys = new ArrayList<Integer>();
        JsonArray kept = store.worktrack == null ? null : store.worktrack.getAsJsonArray("frequencies");
        for (int i = 0; kept != null && i < kept.size(); i++) {
            rsp.frequencys.add(kept.get(i).getAsInt());
        }
        return rsp;
    }

    /**
     * A manager changes what the control names: the frequency (one of the data file's), or who
     * reports (the persons, and the members of the groups): those left out stop reporting, those
     * added report in the first location time. The setting's version goes up.
     */
    private Message modifySetting(Session s, PB_WtSettingModifyReq req) throws IOException {
        PB_WtSettingModifyRsp rsp = new PB_WtSettingModifyRsp();
        if (!manages(s.pid)) {
            rsp.result = ErrorCodes.WT_NO_PERMISSION;
            return rsp;
        }
        if (req.ctrl == null || req.setting == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        JsonObject kept = settingRecord();
        if (Boolean.TRUE.equals(req.ctrl.frequency)) {
            JsonArray allowed = store.worktrack.getAsJsonArray("frequencies");
            if (req.setting.frequency == null || !allowed.contains(new JsonPrimitive(req.setting.frequency))) {
                rsp.result = ErrorCodes.INVALID_PARAM;
                return rsp;
            }
            kept.addProperty("frequency", req.setting.frequency);
        }
        Set<Long> wanted = null;
        if (Boolean.TRUE.equals(req.ctrl.pids) || Boolean.TRUE.equals(req.ctrl.gids)) {
            wanted = new LinkedHashSet<Long>();
            for (Long pid : req.setting.pids == null ? new ArrayList<Long>() : req.setting.pids) {
                if (pid == null || !store.persons.containsKey(pid)) {
                    rsp.result = ErrorCodes.USER_NOT_EXIST;
                    return rsp;
                }
                wanted.add(pid);
            }
            JsonArray gids = new JsonArray();
            for (Long gid : req.setting.gids == null ? new ArrayList<Long>() : req.setting.gids) {
                Store.Group g = gid == null ? null : store.groups.get(gid);
                if (g == null) {
                    rsp.result = ErrorCodes.GROUP_NOT_EXIST;
                    return rsp;
                }
                wanted.addAll(g.pids);
                gids.add(gid);
            }
            if (Boolean.TRUE.equals(req.ctrl.gids)) {
                kept.add("gids", gids);
            }
        }
        if (wanted != null) {
            Set<Long> placed = new LinkedHashSet<Long>();
            JsonArray records = store.listRecords(TIMES, null, null);
            for (JsonElement e : records) {
                JsonObject record = e.getAsJsonObject();
                JsonArray pids = new JsonArray();
                for (JsonElement p : record.getAsJsonArray("pids")) {
                    if (wanted.contains(p.getAsLong())) {
                        pids.add(p);
                        placed.add(p.getAsLong());
                    }
                }
                record.add("pids", pids);
                store.saveRecord(TIMES, record, s.pid);
            }
            if (records.size() > 0) {
                JsonObject first = records.get(0).getAsJsonObject();
                for (Long pid : wanted) {
                    if (!placed.contains(pid)) {
                        first.getAsJsonArray("pids").add(pid);
                    }
                }
                store.saveRecord(TIMES, first, s.pid);
            }
        }
        kept.addProperty("version", kept.get("version").getAsInt() + 1);
        store.saveRecord(SETTING, kept, s.pid);
        MoaServer.log("work track setting changed by pid " + s.pid + ": frequency " + kept.get("frequency")
                + ", reporting " + reporters());
        rsp.result = 0;
        rsp.version = kept.get("version").getAsInt();
        return rsp;
    }

    // ---------------------------------------------------------------- location times

    private Message timeList(Session s) throws IOException {
        PB_WtTimeGetListRsp rsp = new PB_WtTimeGetListRsp();
        if (!manages(s.pid)) {
            rsp.result = ErrorCodes.WT_NO_PERMISSION;
            return rsp;
        }
        rsp.result = 0;
        rsp.times = allTimes();
        return rsp;
    }

    /** A time needs at least one day with a start before its stop; a new one reports nobody yet. */
    private Message createTime(Session s, PB_WtTimeCreateReq req) {
        PB_WtTimeCreateRsp rsp = new PB_WtTimeCreateRsp();
        if (!manages(s.pid)) {
            rsp.result = ErrorCodes.WT_NO_PERMISSION;
            return rsp;
        }
        if (!valid(req.time)) {
            MoaServer.log("location time from pid " + s.pid + " refused: no day with a period " + req.time);
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        req.time.id = store.newId();
        req.time.version = 1;
        saveTime(req.time, new JsonArray(), s.pid);
        MoaServer.log("location time " + req.time.id + " made by pid " + s.pid);
        rsp.result = 0;
        rsp.time = req.time;
        return rsp;
    }

    /**
     * A manager's first setting, refused once there is one (a location time or a setting kept): the
     * location times (each made anew), the frequency (one of the data file's) and groups, and who
     * reports (the persons, the groups' members and user_times' people), each in the time his
     * user_time names (by the phone's id), else the first.
     */
    private Message createSetting(Session s, PB_WtSettingCreateReq req) {
        PB_WtSettingCreateRsp rsp = new PB_WtSettingCreateRsp();
        if (!manages(s.pid)) {
            rsp.result = ErrorCodes.WT_NO_PERMISSION;
            return rsp;
        }
        if (store.listRecords(TIMES, null, null).size() > 0 || store.record(SETTING, 1) != null) {
            rsp.result = ErrorCodes.WORK_TRACK_SETTING_EXISTS;
            return rsp;
        }
        JsonArray allowed = store.worktrack == null ? new JsonArray() : store.worktrack.getAsJsonArray("frequencies");
        if (req.times == null || req.times.isEmpty() || req.setting == null || req.setting.frequency == null
                || !allowed.contains(new JsonPrimitive(req.setting.frequency))) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        for (PB_WtTime time : req.times) {
            if (!valid(time)) {
                rsp.result = ErrorCodes.INVALID_PARAM;
                return rsp;
            }
        }
        Map<Long, Long> timeOfPid = new HashMap<Long, Long>();
        for (PB_WtUserTime ut : req.user_times == null ? new ArrayList<PB_WtUserTime>() : req.user_times) {
            if (ut.pid == null || !store.persons.containsKey(ut.pid)) {
                rsp.result = ErrorCodes.USER_NOT_EXIST;
                return rsp;
            }
            timeOfPid.put(ut.pid, ut.id);
        }
        Set<Long> wanted = new LinkedHashSet<Long>();
        for (Long pid : req.setting.pids == null ? new ArrayList<Long>() : req.setting.pids) {
            if (pid == null || !store.persons.containsKey(pid)) {
                rsp.result = ErrorCodes.USER_NOT_EXIST;
                return rsp;
            }
            wanted.add(pid);
        }
        JsonArray gids = new JsonArray();
        for (Long gid : req.setting.gids == null ? new ArrayList<Long>() : req.setting.gids) {
            Store.Group g = gid == null ? null : store.groups.get(gid);
            if (g == null) {
                rsp.result = ErrorCodes.GROUP_NOT_EXIST;
                return rsp;
            }
            wanted.addAll(g.pids);
            gids.add(gid);
        }
        wanted.addAll(timeOfPid.keySet());
        Map<Long, PB_WtTime> made = new HashMap<Long, PB_WtTime>();
        Map<Long, JsonArray> pidsOf = new HashMap<Long, JsonArray>();
        for (PB_WtTime time : req.times) {
            Long phoneId = time.id;
            time.id = store.newId();
            time.version = 1;
            made.put(phoneId, time);
            pidsOf.put(time.id, new JsonArray());
        }
        rsp.user_times = new ArrayList<PB_WtUserTime>();
        for (Long pid : wanted) {
            PB_WtTime time = made.get(timeOfPid.get(pid));
            if (time == null) {
                time = req.times.get(0);
            }
            pidsOf.get(time.id).add(pid);
            PB_WtUserTime ut = new PB_WtUserTime();
            ut.pid = pid;
            ut.id = time.id;
            rsp.user_times.add(ut);
        }
        for (PB_WtTime time : req.times) {
            saveTime(time, pidsOf.get(time.id), s.pid);
        }
        JsonObject setting = settingRecord();
        setting.addProperty("frequency", req.setting.frequency);
        setting.add("gids", gids);
        store.saveRecord(SETTING, setting, s.pid);
        MoaServer.log("work track setting made by pid " + s.pid + ": " + req.times.size() + " times, " + wanted.size() + " people");
        rsp.result = 0;
        rsp.times = req.times;
        return rsp;
    }

    private static boolean valid(PB_WtTime time) {
        if (time == null || time.details == null || time.details.isEmpty()
                || (time.bases != null && periods(time.bases).size() * 2 != time.bases.size())) {
            return false;
        }
        for (PB_WtTimeDetail d : time.details) {
            if (d.days == null || d.days.isEmpty() || periods(d.items != null && !d.items.isEmpty() ? d.items : time.bases).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** The periods of the items: {start, stop} in milliseconds of the day, by index. */
    private static List<long[]> periods(List<PB_WtTimeItem> items) {
        java.util.Map<Integer, long[]> byIndex = new java.util.TreeMap<Integer, long[]>();
        for (PB_WtTimeItem item : items == null ? new ArrayList<PB_WtTimeItem>() : items) {
            if (item.index == null || item.type == null || item.time == null) {
                continue;
            }
            long[] period = byIndex.get(item.index);
            if (period == null) {
                period = new long[] {-1, -1};
                byIndex.put(item.index, period);
            }
            period[item.type == 0 ? 0 : 1] = item.time;
        }
        List<long[]> list = new ArrayList<long[]>();
        for (long[] period : byIndex.values()) {
            if (period[0] >= 0 && period[1] > period[0]) {
                list.add(period);
            }
        }
        return list;
    }

    /** Changes a time (those who report in it stay); the answer carries its next version. */
    private Message modifyTime(Session s, PB_WtTimeModifyReq req) throws IOException {
        PB_WtTimeModifyRsp rsp = new PB_WtTimeModifyRsp();
        if (!manages(s.pid)) {
            rsp.result = ErrorCodes.WT_NO_PERMISSION;
            return rsp;
        }
        JsonObject record = req.time == null || req.time.id == null ? null : store.record(TIMES, req.time.id);
        if (record == null) {
            rsp.result = ErrorCodes.NOT_EXIST;
            return rsp;
        }
        if (!valid(req.time)) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        PB_WtTime old = decode(record);
        req.time.version = (old.version == null ? 0 : old.version) + 1;
        saveTime(req.time, record.getAsJsonArray("pids"), s.pid);
        MoaServer.log("location time " + req.time.id + " changed by pid " + s.pid + ", version " + req.time.version);
        rsp.result = 0;
        rsp.version = req.time.version;
        return rsp;
    }

    /** Deletes a time nobody reports in. */
    private Message deleteTime(Session s, PB_WtTimeDeleteReq req) {
        if (!manages(s.pid)) {
            return new MoaServer.ResultOnly(ErrorCodes.WT_NO_PERMISSION);
        }
        JsonObject record = req.id == null ? null : store.record(TIMES, req.id);
        if (record == null) {
            return new MoaServer.ResultOnly(ErrorCodes.NOT_EXIST);
        }
        if (record.getAsJsonArray("pids").size() > 0) {
            return new MoaServer.ResultOnly(ErrorCodes.WT_TIME_IN_USE);
        }
        store.deleteRecord(TIMES, req.id);
        MoaServer.log("location time " + req.id + " deleted by pid " + s.pid);
        return new MoaServer.ResultOnly(0);
    }

    /** For a manager: each person who reports, with the time he reports in, and the times. */
    private Message userTimes(Session s) throws IOException {
        PB_WtUserLocationTimeGetRsp rsp = new PB_WtUserLocationTimeGetRsp();
        if (!manages(s.pid)) {
            rsp.result = ErrorCodes.WT_NO_PERMISSION;
            return rsp;
        }
        rsp.user_times = new ArrayList<PB_WtUserTime>();
        for (JsonElement e : store.listRecords(TIMES, null, null)) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("pids")) {
                PB_WtUserTime ut = new PB_WtUserTime();
                ut.pid = p.getAsLong();
                ut.id = e.getAsJsonObject().get("id").getAsLong();
                rsp.user_times.add(ut);
            }
        }
        rsp.location_times = allTimes();
        rsp.result = 0;
        return rsp;
    }

    /** Who reports in the time. */
    private Message timeUsers(Session s, PB_WtLocationTimeGetUserReq req) {
        PB_WtLocationTimeGetUserRsp rsp = new PB_WtLocationTimeGetUserRsp();
        if (!manages(s.pid)) {
            rsp.result = ErrorCodes.WT_NO_PERMISSION;
            return rsp;
        }
        JsonObject record = req.id == null ? null : store.record(TIMES, req.id);
        if (record == null) {
            rsp.result = ErrorCodes.NOT_EXIST;
            return rsp;
        }
        rsp.result = 0;
        rsp.pids = new ArrayList<Long>();
        for (JsonElement p : record.getAsJsonArray("pids")) {
            rsp.pids.add(p.getAsLong());
        }
        return rsp;
    }

    /** The person's location time (none: not to report), their answer, last upload and the frequency. */
    private Message sync(Session s) throws IOException {
        PB_WtSyncRsp rsp = new PB_WtSyncRsp();
        rsp.result = 0;
        rsp.server_time = System.currentTimeMillis();
        PB_WtTime time = timeOf(s.pid);
        if (time == null) {
            rsp.upload_location = 0;
            return rsp;
        }
        rsp.location_time = time;
        rsp.upload_location = stateOf(s.pid);
        List<JsonObject> points = pointsOf(s.pid, 0, Long.MAX_VALUE);
        if (!points.isEmpty()) {
            rsp.last_location_time = points.get(points.size() - 1).get("time").getAsLong();
        }
        rsp.frequency = settingRecord().get("frequency").getAsInt();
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
        int index = 1; // the app numbers a time's periods from 1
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
    private Message answer(Session s, PB_WtUserSetSettingReq req) throws IOException {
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

    // ---------------------------------------------------------------- who reports now

    /**
     * The people who report that the asker may view whose name or account holds the keyword,
     * by person id, count of them after start_id; next_id: the last given when there are more.
     */
    private Message search(Session s, PB_WtSearchReq req) {
        PB_WtSearchRsp rsp = new PB_WtSearchRsp();
        if (!manages(s.pid)) {
            rsp.result = ErrorCodes.WT_NO_PERMISSION;
            return rsp;
        }
        String word = req.keyword == null ? "" : req.keyword.trim();
        long after = req.start_id == null ? 0 : req.start_id;
        int count = req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
        rsp.users = new ArrayList<PB_Person>();
        for (Long pid : new TreeSet<Long>(reporters())) {
            Store.Person p = store.persons.get(pid);
            if (p == null || pid <= after || !mayView(s, pid)
                    || !(p.name.contains(word) || (p.account != null && p.account.contains(word)))) {
                continue;
            }
            if (rsp.users.size() == count) {
                rsp.next_id = rsp.users.get(count - 1).pid;
                break;
            }
            PB_Person pb = new PB_Person();
            pb.pid = p.pid;
            pb.name = p.name;
            pb.login_account = p.account;
            pb.position = p.position;
            rsp.users.add(pb);
        }
        rsp.result = 0;
        return rsp;
    }

    /**
     * The people the asker may view of one kind: no need to report now (in no time, or outside its
     * periods), reporting (a point within twice the frequency), lost (none since); each with his last
     * point. dels: those the phone holds under the kind that are no longer of it.
     */
    private Message realTime(Session s, PB_WtUserGetRealTimeReq req) throws IOException {
        PB_WtUserGetRealTimeRsp rsp = new PB_WtUserGetRealTimeRsp();
        if (!manages(s.pid)) {
            rsp.result = ErrorCodes.WT_NO_PERMISSION;
            return rsp;
        }
        int type = req.type == null ? RT_ONLINE : req.type;
        if (type != RT_NO_NEED && type != RT_ONLINE && type != RT_LOST) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        List<PB_WtUserRealTime> found = new ArrayList<PB_WtUserRealTime>();
        Set<Long> ofType = new LinkedHashSet<Long>();
        for (Store.Person p : store.persons.values()) {
            if (p.desk || !mayView(s, p.pid)) {
                continue;
            }
            PB_WtUserRealTime rt = realTimeOf(p.pid);
            if (rt.type != type) {
                continue;
            }
            ofType.add(p.pid);
            found.add(rt);
        }
        rsp.dels = gone(req.locals, ofType);
        rsp.online_users = type == RT_ONLINE ? found : new ArrayList<PB_WtUserRealTime>();
        rsp.lost_users = type == RT_LOST ? found : new ArrayList<PB_WtUserRealTime>();
        rsp.noneed_users = type == RT_NO_NEED ? found : new ArrayList<PB_WtUserRealTime>();
        rsp.result = 0;
        return rsp;
    }

    /** The person's state now: no need to report, reporting or lost (see realTime), with his last point. */
    private PB_WtUserRealTime realTimeOf(long pid) throws IOException {
        long now = System.currentTimeMillis();
        long window = 2L * settingRecord().get("frequency").getAsInt() * MINUTE;
        PB_WtTime time = timeOf(pid);
        List<JsonObject> points = pointsOf(pid, 0, Long.MAX_VALUE);
        JsonObject last = points.isEmpty() ? null : points.get(points.size() - 1);
        PB_WtUserRealTime rt = new PB_WtUserRealTime();
        rt.pid = pid;
        rt.type = time == null || !reportsAt(time, now) ? RT_NO_NEED
                : last != null && now - last.get("time").getAsLong() <= window ? RT_ONLINE : RT_LOST;
        rt.exception_type = 0;
        if (last != null) {
            rt.point = new PB_WtPoint();
            rt.point.latitude = last.get("latitude").getAsFloat();
            rt.point.longitude = last.get("longitude").getAsFloat();
            rt.point.time = last.get("time").getAsLong();
            rt.point.type = 0;
            rt.point.addr = last.get("address").isJsonNull() ? null : last.get("address").getAsString();
        }
        return rt;
    }

    /** The phone's people that are not among those kept (to delete on the phone). */
    private static List<PB_WtUserRealTime> gone(List<PB_WtUserRealTime> locals, Set<Long> kept) {
        List<PB_WtUserRealTime> dels = new ArrayList<PB_WtUserRealTime>();
        for (PB_WtUserRealTime local : locals == null ? new ArrayList<PB_WtUserRealTime>() : locals) {
            if (local.pid != null && !kept.contains(local.pid)) {
                PB_WtUserRealTime del = new PB_WtUserRealTime();
                del.pid = local.pid;
                dels.add(del);
            }
        }
        return dels;
    }

    /**
     * A page of the people the asker may view of one kind (as realTime), by person id: count of
     * them after start_pid; next_pid: the last given when there are more. dels: those the phone
     * holds that are no longer of the kind.
     */
    private Message realTimeList(Session s, PB_WtUserGetRealTimeListReq req) throws IOException {
        PB_WtUserGetRealTimeListRsp rsp = new PB_WtUserGetRealTimeListRsp();
        if (!manages(s.pid)) {
            rsp.result = ErrorCodes.WT_NO_PERMISSION;
            return rsp;
        }
        int type = req.type == null ? RT_ONLINE : req.type;
        if (type != RT_NO_NEED && type != RT_ONLINE && type != RT_LOST) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        long after = req.start_pid == null ? 0 : req.start_pid;
        int count = req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
        Set<Long> ofType = new LinkedHashSet<Long>();
        rsp.users = new ArrayList<PB_WtUserRealTime>();
        for (Long pid : new TreeSet<Long>(store.persons.keySet())) {
            Store.Person p = store.persons.get(pid);
            if (p.desk || !mayView(s, pid)) {
                continue;
            }
            PB_WtUserRealTime rt = realTimeOf(pid);
            if (rt.type != type) {
                continue;
            }
            ofType.add(pid);
            if (pid <= after) {
                continue;
            }
            if (rsp.users.size() == count) {
                rsp.next_pid = rsp.users.get(count - 1).pid;
            } else if (rsp.next_pid == null) {
                rsp.users.add(rt);
            }
        }
        rsp.dels = gone(req.locals, ofType);
        rsp.result = 0;
        return rsp;
    }

    /** The state now (as realTime) of each person asked for, each one the asker may view. */
    private Message realTimeStatus(Session s, PB_WtGetRealTimeStatusReq req) throws IOException {
        PB_WtGetRealTimeStatusRsp rsp = new PB_WtGetRealTimeStatusRsp();
        rsp.users = new ArrayList<PB_WtUserRealTime>();
        for (Long pid : req.pids == null ? new ArrayList<Long>() : req.pids) {
            if (pid == null || !store.persons.containsKey(pid)) {
                rsp.result = ErrorCodes.USER_NOT_EXIST;
                return rsp;
            }
            if (!mayView(s, pid)) {
                rsp.result = ErrorCodes.WT_NO_PERMISSION;
                return rsp;
            }
            rsp.users.add(realTimeOf(pid));
        }
        rsp.result = 0;
        return rsp;
    }

    /** A phone number's province and city: the data file's region of the longest prefix it starts with. */
    private Message phoneAddress(PB_DcGetPhoneAddressReq req) {
        PB_DcGetPhoneAddressRsp rsp = new PB_DcGetPhoneAddressRsp();
        JsonObject best = null;
        JsonArray regions = store.worktrack == null ? null : store.worktrack.getAsJsonArray("phoneRegions");
        for (int i = 0; req.phone != null && regions != null && i < regions.size(); i++) {
            JsonObject r = regions.get(i).getAsJsonObject();
            String prefix = r.get("prefix").getAsString();
            if (req.phone.trim().startsWith(prefix)
                    && (best == null || prefix.length() > best.get("prefix").getAsString().length())) {
                best = r;
            }
        }
        if (best == null) {
            rsp.result = ErrorCodes.NOT_EXIST;
            return rsp;
        }
        rsp.result = 0;
        rsp.province = best.get("province").getAsString();
        rsp.city = best.get("city").getAsString();
        return rsp;
    }

    // ---------------------------------------------------------------- upload

    /**
     * A point from someone who reports and agreed to, inside one of the time's periods today, not
     * sooner than a minute after the last one (the answer then carries the last upload time).
     */
    private Message upload(Session s, PB_WtUserUploadReq req) throws IOException {
        PB_WtUserUploadRsp rsp = new PB_WtUserUploadRsp();
        long now = System.currentTimeMillis();
        PB_WtTime time = timeOf(s.pid);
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

    /** Whether the time's periods of the day's weekday (those of a detail naming it) hold the moment. */
    private static boolean reportsAt(PB_WtTime time, long when) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(when);
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        long ofDay = when - AttendanceHandlers.dayStart(when);
        for (PB_WtTimeDetail detail : time.details == null ? new ArrayList<PB_WtTimeDetail>() : time.details) {
            if (detail.days == null || !detail.days.contains(day)) {
                continue;
            }
            for (long[] period : periods(detail.items != null && !detail.items.isEmpty() ? detail.items : time.bases)) {
                if (ofDay >= period[0] && ofDay < period[1] + MINUTE) {
                    return true;
                }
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

    /** Oneself, or someone with the work track permit over everyone (PMT_WORKTRACK, group 1: the whole company) or an administrator. */
    private boolean mayView(Session s, long pid) {
        Store.Person me = store.persons.get(s.pid);
        return pid == s.pid || (me != null && me.permits.containsKey("PMT_WORKTRACK") && (me.admin || me.permits.get("PMT_WORKTRACK").contains(AddressBookHandlers.COMPANY_GID)));
    }

    /**
     * The person's days that have points, newest first: count of them before start_date (0: up to
     * today). next_date: the last day given when there may be more.
     */
    private Message days(Session s, PB_WtUserGetTrackListReq req) throws IOException {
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

    /**
     * One day's summaries of the people the asker may view, by person id: those of the asked
     * report types (all when none), count of them after start_pid; next_pid (and next_time, the
     * day): the last given when there are more. dels: those the phone holds that are no longer
     * of the types.
     */
    private Message trackList(Session s, PB_WtGetTrackListReq req) throws IOException {
        PB_WtGetTrackListRsp rsp = new PB_WtGetTrackListRsp();
        if (!manages(s.pid)) {
            rsp.result = ErrorCodes.WT_NO_PERMISSION;
            return rsp;
        }
        long date = AttendanceHandlers.dayStart(req.date == null || req.date <= 0 ? System.currentTimeMillis() : req.date);
        long after = req.start_pid == null ? 0 : req.start_pid;
        int count = req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
        Set<Long> ofType = new LinkedHashSet<Long>();
        rsp.tracks = new ArrayList<PB_UserOneDayTrack>();
        for (Long pid : new TreeSet<Long>(store.persons.keySet())) {
            if (store.persons.get(pid).desk || !mayView(s, pid)) {
                continue;
            }
            PB_UserOneDayTrack t = day(pid, date);
            if (req.type != null && !req.type.isEmpty() && !req.type.contains(t.type)) {
                continue;
            }
            ofType.add(pid);
            if (pid <= after) {
                continue;
            }
            if (rsp.tracks.size() == count) {
                rsp.next_pid = rsp.tracks.get(count - 1).pid;
                rsp.next_time = date;
            } else if (rsp.next_pid == null) {
                rsp.tracks.add(t);
            }
        }
        rsp.dels = new ArrayList<PB_UserOneDayTrack>();
        for (PB_UserOneDayTrack local : req.local == null ? new ArrayList<PB_UserOneDayTrack>() : req.local) {
            if (local.pid != null && !ofType.contains(local.pid)) {
                rsp.dels.add(local);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** The day's summary: the distance moved and the time between the first and last point. */
    private PB_UserOneDayTrack day(long pid, long date) throws IOException {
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
     * when every point lies near the first, else a move (type 1), and the visits he signed that
     * day as its events (type 1, with lw_id).
     */
    private Message detail(Session s, PB_WtUserGetDetailTrackReq req) throws IOException {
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
            track.events = new ArrayList<PB_WtEvent>();
            for (com.garsadex.pocket.protobuf.PB_Legwork lw : LegworkHandlers.legworks(store)) {
                if (lw.uid != null && lw.uid == pid && lw.lwtime != null && lw.lwtime >= date && lw.lwtime < date + DAY) {
                    PB_WtEvent event = new PB_WtEvent();
                    event.type = 1; // a field visit
                    event.time = lw.lwtime;
                    event.lw_id = lw.lwid;
                    track.events.add(event);
                }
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
