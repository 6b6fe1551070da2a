// Stand-in for the company server (not part of the app): its schedule service (server type 67).
// Creating and deleting a schedule, the person's schedule list (synced against the versions the
// client holds) and reading schedules by id. Schedules are kept in the Store's records
// (collection "schedule"): the PB_SdInfo as the server completed it. The next and last
// occurrence are worked out from the repeat rule whenever a schedule is answered. It also counts
// the schedules related to a module's records (67/12), such as a customer's.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_SdCreateReq;
import com.garsadex.pocket.protobuf.PB_SdCreateRsp;
import com.garsadex.pocket.protobuf.PB_SdDeleteReq;
import com.garsadex.pocket.protobuf.PB_SdDeleteRsp;
import com.garsadex.pocket.protobuf.PB_SdGetListReq;
import com.garsadex.pocket.protobuf.PB_SdGetListRsp;
import com.garsadex.pocket.protobuf.PB_SdGetReq;
import com.garsadex.pocket.protobuf.PB_SdGetRsp;
import com.garsadex.pocket.protobuf.PB_SdInfo;
import com.garsadex.pocket.protobuf.PB_SdRelateCntReq;
import com.garsadex.pocket.protobuf.PB_SdRelateCntRsp;
import com.garsadex.pocket.protobuf.PB_SdVsInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The schedule handlers, and a reader of the stored schedules. */
public final class ScheduleHandlers {

    static final String SCHEDULES = "schedule";
    /** Repeat types: once, every N days, weekly (days 0 = Sunday), monthly (days 1..31), yearly. */
    private static final int ONCE = 1, DAILY = 2, WEEKLY = 3, MONTHLY = 4, YEARLY = 5;
    /** How far ahead an endless repeat is searched for its next day. */
    private static final int MAX_DAYS = 366 * 5;

    private final Store store;
    private final Wire wire = new Wire();

    private ScheduleHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final ScheduleHandlers h = new ScheduleHandlers(server.store);
        server.on(ProtocolCodes.CMD_SD_CREATE, (s, body) -> h.create(s, h.wire.parseFrom(body, PB_SdCreateReq.class)));
        server.on(ProtocolCodes.CMD_SD_GET_LIST, (s, body) -> h.list(s, h.wire.parseFrom(body, PB_SdGetListReq.class)));
        server.on(ProtocolCodes.CMD_SD_GET, (s, body) -> h.get(s, h.wire.parseFrom(body, PB_SdGetReq.class)));
        server.on(ProtocolCodes.CMD_SD_DELETE, (s, body) -> h.delete(s, h.wire.parseFrom(body, PB_SdDeleteReq.class)));
        server.on(ProtocolCodes.SD_RELATE_CNT, (s, body) -> h.relatedCount(s, h.wire.parseFrom(body, PB_SdRelateCntReq.class)));
    }

    /** The stored schedules, oldest first (for tests and tools). */
    public static List<PB_SdInfo> schedules(Store store) throws IOException {
        return new ScheduleHandlers(store).all();
    }

    // ---------------------------------------------------------------- create

    /**
     * Content, a begin time, a known repeat type (with its frequency or days) and persons of the
     * company to remind are needed; a repeat must not end before it begins. The creator is the
     * session's person.
     */
    private PB_SdCreateRsp create(Session s, PB_SdCreateReq req) throws IOException {
        PB_SdCreateRsp rsp = new PB_SdCreateRsp();
        PB_SdInfo sd = req.sd_info;
        if (sd == null || sd.contents == null || sd.contents.isEmpty() || sd.begin_time == null || sd.begin_time <= 0
                || sd.repeat_type == null || sd.repeat_type < ONCE || sd.repeat_type > YEARLY
                || (sd.repeat_type == DAILY && (sd.repeat_frequency == null || sd.repeat_frequency < 1))
                || ((sd.repeat_type == WEEKLY || sd.repeat_type == MONTHLY)
                        && (sd.repeat_days == null || sd.repeat_days.isEmpty()))
                || sd.awoke_pids == null || sd.awoke_pids.isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        if (sd.repeat_type != ONCE && value(sd.repeat_end_time) > 0 && sd.repeat_end_time < sd.begin_time) {
            rsp.result = ErrorCodes.SCHEDULE_INVALID;
            return rsp;
        }
        for (Long pid : sd.awoke_pids) {
            if (pid == null || !store.persons.containsKey(pid)) {
                rsp.result = ErrorCodes.USER_NOT_EXIST;
                return rsp;
            }
        }
        long now = System.currentTimeMillis();
        sd.sid = store.newId();
        sd.create_pid = s.pid;
        sd.create_time = now;
        sd.last_modify_time = now;
        sd.version = 1;
        sd.awoke_pids = new ArrayList<Long>(new java.util.LinkedHashSet<Long>(sd.awoke_pids));
        save(sd);
        occurrences(sd, now);
        MoaServer.log("schedule " + sd.sid + " created by pid " + s.pid + " for " + sd.awoke_pids);
        rsp.result = 0;
        rsp.id = sd.sid;
        rsp.version = sd.version;
        rsp.create_time = now;
        rsp.last_awoke_time = sd.last_awoke_time;
        rsp.next_schedule_time = sd.next_schedule_time;
        rsp.last_schedule_time = sd.last_schedule_time;
        rsp.valid = sd.next_schedule_time != null;
        return rsp;
    }

    // ---------------------------------------------------------------- list

    /**
     * The schedules the person created or is reminded of. Valid ones (with a next occurrence) come
     * all, except those the client holds at the same version; invalid ones newest last occurrence
     * first, a page of count older than invalid_last_schedule_time (0: from the newest).
     * delete_sids: the ids the client holds that the person no longer sees.
     */
    private PB_SdGetListRsp list(Session s, PB_SdGetListReq req) throws IOException {
        long now = System.currentTimeMillis();
        Map<Long, Integer> held = new HashMap<Long, Integer>();
        List<PB_SdVsInfo> locals = new ArrayList<PB_SdVsInfo>();
        if (req.valid_vs_infos != null) {
            locals.addAll(req.valid_vs_infos);
        }
        if (req.invalid_vs_infos != null) {
            locals.addAll(req.invalid_vs_infos);
        }
        for (PB_SdVsInfo v : locals) {
            if (v.sid != null) {
                held.put(v.sid, v.version == null ? 0 : v.version);
            }
        }
        List<PB_SdInfo> valid = new ArrayList<PB_SdInfo>();
        List<PB_SdInfo> invalid = new ArrayList<PB_SdInfo>();
        Set<Long> seen = new HashSet<Long>();
        for (PB_SdInfo sd : all()) {
            if (!sees(sd, s.pid)) {
                continue;
            }
            seen.add(sd.sid);
            occurrences(sd, now);
            if (sd.next_schedule_time != null) {
                if (!Integer.valueOf(value(sd.version)).equals(held.get(sd.sid))) {
                    valid.add(sd);
                }
            } else {
                invalid.add(sd);
            }
        }
        Collections.sort(invalid, new Comparator<PB_SdInfo>() {
            public int compare(PB_SdInfo a, PB_SdInfo b) {
                return Long.compare(value(b.last_schedule_time), value(a.last_schedule_time));
            }
        });
        long before = value(req.invalid_last_schedule_time);
        int count = req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
        List<PB_SdInfo> page = new ArrayList<PB_SdInfo>();
        for (PB_SdInfo sd : invalid) {
            if ((before <= 0 || value(sd.last_schedule_time) < before) && page.size() < count) {
                page.add(sd);
            }
        }
        List<Long> deleted = new ArrayList<Long>();
        for (Long sid : held.keySet()) {
            if (!seen.contains(sid)) {
                deleted.add(sid);
            }
        }
        PB_SdGetListRsp rsp = new PB_SdGetListRsp();
        rsp.result = 0;
        rsp.valid_sd_infos = valid;
        rsp.invalid_sd_infos = page;
        rsp.delete_sids = deleted;
        return rsp;
    }

    // ---------------------------------------------------------------- get, delete

    /** The asked schedules the person sees; detail_result per id: 0 or SCHEDULE_NOT_EXIST. */
    private PB_SdGetRsp get(Session s, PB_SdGetReq req) throws IOException {
        long now = System.currentTimeMillis();
        PB_SdGetRsp rsp = new PB_SdGetRsp();
        rsp.sd_infos = new ArrayList<PB_SdInfo>();
        rsp.detail_result = new ArrayList<Integer>();
        if (req.sd_vers != null) {
            for (PB_SdVsInfo v : req.sd_vers) {
                PB_SdInfo sd = v.sid == null ? null : find(v.sid);
                if (sd == null || !sees(sd, s.pid)) {
                    rsp.detail_result.add(ErrorCodes.SCHEDULE_NOT_EXIST);
                    continue;
                }
                occurrences(sd, now);
                rsp.sd_infos.add(sd);
                rsp.detail_result.add(0);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** Only the creator deletes a schedule; detail_results per id: 0, or why not. */
    private PB_SdDeleteRsp delete(Session s, PB_SdDeleteReq req) throws IOException {
        PB_SdDeleteRsp rsp = new PB_SdDeleteRsp();
        rsp.detail_results = new ArrayList<Integer>();
        int result = 0;
        if (req.sids != null) {
            for (Long sid : req.sids) {
                PB_SdInfo sd = sid == null ? null : find(sid);
                int r = sd == null ? ErrorCodes.SCHEDULE_NOT_EXIST
                        : value(sd.create_pid) != s.pid ? ErrorCodes.NO_PERMISSION : 0;
                if (r == 0) {
                    store.deleteRecord(SCHEDULES, sid);
                    MoaServer.log("schedule " + sid + " deleted by pid " + s.pid);
                } else {
                    result = r;
                }
                rsp.detail_results.add(r);
            }
        }
        rsp.result = result;
        return rsp;
    }

    // ---------------------------------------------------------------- related count (67/12)

    /**
     * Per asked id, the schedules the person sees related to it in the module; type 2 counts the
     * still valid ones (with a next occurrence), 3 the ended ones, else all.
     */
    private PB_SdRelateCntRsp relatedCount(Session s, PB_SdRelateCntReq req) throws IOException {
        PB_SdRelateCntRsp rsp = new PB_SdRelateCntRsp();
        rsp.cnts = new ArrayList<Integer>();
        int type = req.type == null ? 1 : req.type;
        long now = System.currentTimeMillis();
        synchronized (store) {
            List<PB_SdInfo> all = all();
            for (Long id : req.ids == null ? new ArrayList<Long>() : req.ids) {
                int n = 0;
                for (PB_SdInfo sd : all) {
                    boolean related = req.module != null && req.module.equals(sd.relate_module)
                            && (id.equals(sd.relate_id) || (sd.relate_ids != null && sd.relate_ids.contains(id)));
                    if (related && sees(sd, s.pid)) {
                        occurrences(sd, now);
                        boolean valid = sd.next_schedule_time != null;
                        n += type == 2 && !valid || type == 3 && valid ? 0 : 1;
                    }
                }
                rsp.cnts.add(n);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    private static boolean sees(PB_SdInfo sd, long pid) {
        return value(sd.create_pid) == pid || (sd.awoke_pids != null && sd.awoke_pids.contains(pid));
    }

    // ---------------------------------------------------------------- occurrences

    /**
     * Sets next_schedule_time (the first occurrence from now on, before the repeat's end; null
     * when none: the schedule is no longer valid) and last_schedule_time (the latest occurrence
     * before now; null when none). Occurrences fall on the begin time's time of day.
     */
    static void occurrences(PB_SdInfo sd, long now) {
        sd.next_schedule_time = null;
        sd.last_schedule_time = null;
        long begin = value(sd.begin_time);
        int type = sd.repeat_type == null ? ONCE : sd.repeat_type;
        if (type == ONCE) {
            if (begin >= now) {
                sd.next_schedule_time = begin;
            } else {
                sd.last_schedule_time = begin;
            }
            return;
        }
        long end = value(sd.repeat_end_time);
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(begin);
        Calendar day = (Calendar) first.clone();
        for (int i = 0; ; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            long t = day.getTimeInMillis();
            if ((end > 0 && t > end) || (t >= now && i > MAX_DAYS)) {
                return;
            }
            if (!falls(sd, type, first, day, i)) {
                continue;
            }
            if (t >= now) {
                sd.next_schedule_time = t;
                return;
            }
            sd.last_schedule_time = t;
        }
    }

    private static boolean falls(PB_SdInfo sd, int type, Calendar first, Calendar day, int dayIndex) {
        switch (type) {
        case DAILY:
            return dayIndex % Math.max(1, sd.repeat_frequency == null ? 1 : sd.repeat_frequency) == 0;
        case WEEKLY:
            return sd.repeat_days.contains(day.get(Calendar.DAY_OF_WEEK) - 1);
        case MONTHLY:
            return sd.repeat_days.contains(day.get(Calendar.DAY_OF_MONTH));
        default:
            return day.get(Calendar.MONTH) == first.get(Calendar.MONTH)
                    && day.get(Calendar.DAY_OF_MONTH) == first.get(Calendar.DAY_OF_MONTH);
        }
    }

    // ---------------------------------------------------------------- storage

    private void save(PB_SdInfo sd) {
        JsonObject record = new JsonObject();
        record.addProperty("id", sd.sid);
        record.addProperty("pb", Base64.getEncoder().encodeToString(sd.toByteArray()));
        store.saveRecord(SCHEDULES, record, value(sd.create_pid));
    }

    private PB_SdInfo find(long sid) throws IOException {
        JsonObject record = store.record(SCHEDULES, sid);
        return record == null ? null : decode(record);
    }

    private PB_SdInfo decode(JsonObject record) throws IOException {
        return wire.parseFrom(Base64.getDecoder().decode(record.get("pb").getAsString()), PB_SdInfo.class);
    }

    private List<PB_SdInfo> all() throws IOException {
        List<PB_SdInfo> list = new ArrayList<PB_SdInfo>();
        for (JsonElement e : store.listRecords(SCHEDULES, null, null)) {
            list.add(decode(e.getAsJsonObject()));
        }
        return list;
    }

    private static long value(Long v) {
        return v == null ? 0 : v;
    }

    private static int value(Integer v) {
        return v == null ? 0 : v;
    }
}
