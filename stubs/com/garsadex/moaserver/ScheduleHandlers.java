// Stand-in for the company server (not part of the app): its schedule service (server type 67).
// Creating, changing and deleting a schedule, the person's schedule list (synced against the
// versions the client holds), a customer's schedules, today's schedules, reading schedules by id
// and the search. Schedules are kept in the Store's records (collection "schedule"): the
// PB_SdInfo as the server completed it. The next and last occurrence are worked out from the
// repeat rule whenever a schedule is answered. It also counts the schedules related to a module's
// records (67/12), such as a customer's, and keeps the reminder texts a person shares (the
// 领导日程分享 messages, collection "sdmsg").
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_SdCreateReq;
import com.garsadex.pocket.protobuf.PB_SdCreateRsp;
import com.garsadex.pocket.protobuf.PB_SdDeleteReq;
import com.garsadex.pocket.protobuf.PB_SdDeleteRsp;
import com.garsadex.pocket.protobuf.PB_SdGetListReq;
import com.garsadex.pocket.protobuf.PB_SdGetListRsp;
import com.garsadex.pocket.protobuf.PB_SdGetReq;
import com.garsadex.pocket.protobuf.PB_SdGetRsp;
import com.garsadex.pocket.protobuf.PB_SdInfo;
import com.garsadex.pocket.protobuf.PB_SdModifyReq;
import com.garsadex.pocket.protobuf.PB_SdModifyRsp;
import com.garsadex.pocket.protobuf.PB_SdRelateCntReq;
import com.garsadex.pocket.protobuf.PB_SdRelateCntRsp;
import com.garsadex.pocket.protobuf.PB_SdRelateSynReq;
import com.garsadex.pocket.protobuf.PB_SdRelateSynRsp;
import com.garsadex.pocket.protobuf.PB_SdRemindGetMsgReq;
import com.garsadex.pocket.protobuf.PB_SdRemindGetMsgRsp;
import com.garsadex.pocket.protobuf.PB_SdRemindGetTodayListReq;
import com.garsadex.pocket.protobuf.PB_SdRemindGetTodayListRsp;
import com.garsadex.pocket.protobuf.PB_SdRemindMsg;
import com.garsadex.pocket.protobuf.PB_SdRemindMsgDoc;
import com.garsadex.pocket.protobuf.PB_SdRemindSaveMsgReq;
import com.garsadex.pocket.protobuf.PB_SdRemindSaveMsgRsp;
import com.garsadex.pocket.protobuf.PB_SdSearchReq;
import com.garsadex.pocket.protobuf.PB_SdSearchRsp;
import com.garsadex.pocket.protobuf.PB_SdVsInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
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
    private static final String SHARE_MSGS = "sdmsg";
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
        server.on(ProtocolCodes.CMD_SD_MODIFY, (s, body) -> h.modify(s, h.wire.parseFrom(body, PB_SdModifyReq.class)));
        server.on(ProtocolCodes.CMD_SD_RELATE_SYN, (s, body) -> h.related(s, h.wire.parseFrom(body, PB_SdRelateSynReq.class)));
        server.on(ProtocolCodes.CMD_SD_REMIND_GET_TODAY_LIST, (s, body) -> h.today(s, h.wire.parseFrom(body, PB_SdRemindGetTodayListReq.class)));
        server.on(ProtocolCodes.CMD_SD_REMIND_SAVE_MSG, (s, body) -> h.saveMsg(s, h.wire.parseFrom(body, PB_SdRemindSaveMsgReq.class)));
        server.on(ProtocolCodes.CMD_SD_REMIND_GET_MSG, (s, body) -> h.msgs(s, h.wire.parseFrom(body, PB_SdRemindGetMsgReq.class)));
        server.on(ProtocolCodes.SCHEDULE_SEARCH, (s, body) -> h.search(s, h.wire.parseFrom(body, PB_SdSearchReq.class)));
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
        rsp.result = check(sd);
        if (rsp.result != 0) {
            return rsp;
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
        return page(s.pid, req.valid_vs_infos, req.invalid_vs_infos, req.invalid_last_schedule_time, req.count, null, null);
    }

    /** The list's answer, of the schedules related to relateId in the module when one is given. */
    private PB_SdGetListRsp page(long pid, List<PB_SdVsInfo> validHeld, List<PB_SdVsInfo> invalidHeld,
            Long invalidBefore, Integer pageSize, Integer module, Long relateId) throws IOException {
        long now = System.currentTimeMillis();
        Map<Long, Integer> held = new HashMap<Long, Integer>();
        List<PB_SdVsInfo> locals = new ArrayList<PB_SdVsInfo>();
        if (validHeld != null) {
            locals.addAll(validHeld);
        }
        if (invalidHeld != null) {
            locals.addAll(invalidHeld);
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
            if (!sees(sd, pid) || (module != null && !relates(sd, module, relateId))) {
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
        long before = value(invalidBefore);
        int count = pageSize == null || pageSize <= 0 ? Integer.MAX_VALUE : pageSize;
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

    // ---------------------------------------------------------------- modify

    /**
     * Content, a begin time, a known repeat type (with its frequency or days) and persons of the
     * company to remind are needed; a repeat must not end before it begins. 0 when all is there.
     */
    private int check(PB_SdInfo sd) {
        if (sd == null || sd.contents == null || sd.contents.isEmpty() || sd.begin_time == null || sd.begin_time <= 0
                || sd.repeat_type == null || sd.repeat_type < ONCE || sd.repeat_type > YEARLY
                || (sd.repeat_type == DAILY && (sd.repeat_frequency == null || sd.repeat_frequency < 1))
                || ((sd.repeat_type == WEEKLY || sd.repeat_type == MONTHLY)
                        && (sd.repeat_days == null || sd.repeat_days.isEmpty()))
                || sd.awoke_pids == null || sd.awoke_pids.isEmpty()) {
            return ErrorCodes.INVALID_PARAM;
        }
        if (sd.repeat_type != ONCE && value(sd.repeat_end_time) > 0 && sd.repeat_end_time < sd.begin_time) {
            return ErrorCodes.SCHEDULE_INVALID;
        }
        for (Long pid : sd.awoke_pids) {
            if (pid == null || !store.persons.containsKey(pid)) {
                return ErrorCodes.USER_NOT_EXIST;
            }
        }
        return 0;
    }

    /**
     * Its creator changes a schedule: what create needs, the creator and creation kept, the
     * version raised; the answer tells whether it still occurs.
     */
    private PB_SdModifyRsp modify(Session s, PB_SdModifyReq req) throws IOException {
        PB_SdModifyRsp rsp = new PB_SdModifyRsp();
        PB_SdInfo sd = req.sd_info;
        PB_SdInfo old = sd == null || sd.sid == null ? null : find(sd.sid);
        if (old == null) {
            rsp.result = ErrorCodes.SCHEDULE_NOT_EXIST;
            return rsp;
        }
        if (value(old.create_pid) != s.pid) {
            rsp.result = ErrorCodes.NO_PERMISSION;
            return rsp;
        }
        rsp.result = check(sd);
        if (rsp.result != 0) {
            return rsp;
        }
        long now = System.currentTimeMillis();
        sd.create_pid = old.create_pid;
        sd.create_time = old.create_time;
        sd.last_modify_time = now;
        sd.version = value(old.version) + 1;
        sd.awoke_pids = new ArrayList<Long>(new java.util.LinkedHashSet<Long>(sd.awoke_pids));
        save(sd);
        occurrences(sd, now);
        MoaServer.log("schedule " + sd.sid + " changed by pid " + s.pid + " for " + sd.awoke_pids);
        rsp.version = sd.version;
        rsp.modify_time = now;
        rsp.last_awoke_time = sd.last_awoke_time;
        rsp.next_schedule_time = sd.next_schedule_time;
        rsp.last_schedule_time = sd.last_schedule_time;
        rsp.valid = sd.next_schedule_time != null;
        return rsp;
    }

    // ---------------------------------------------------------------- a record's, today's

    /** A record's schedules (a customer's: module 5), as the person's list is answered. */
    private PB_SdRelateSynRsp related(Session s, PB_SdRelateSynReq req) throws IOException {
        PB_SdRelateSynRsp rsp = new PB_SdRelateSynRsp();
        if (req.id == null || req.module == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        PB_SdGetListRsp list = page(s.pid, req.valid_vs_infos, req.invalid_vs_infos, req.invalid_last_schedule_time,
                req.count, req.module, req.id);
        rsp.result = 0;
        rsp.valid_sd_infos = list.valid_sd_infos;
        rsp.invalid_sd_infos = list.invalid_sd_infos;
        rsp.delete_sids = list.delete_sids;
        return rsp;
    }

    /**
     * The person's schedules that occur today (their next or last occurrence falls on today),
     * except those the client holds at the same version; delete_sids: the held ones that don't.
     */
    private PB_SdRemindGetTodayListRsp today(Session s, PB_SdRemindGetTodayListReq req) throws IOException {
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        long end = day.getTimeInMillis();
        Map<Long, Integer> held = new HashMap<Long, Integer>();
        if (req.valid_vs_infos != null) {
            for (PB_SdVsInfo v : req.valid_vs_infos) {
                if (v.sid != null) {
                    held.put(v.sid, v.version == null ? 0 : v.version);
                }
            }
        }
        PB_SdRemindGetTodayListRsp rsp = new PB_SdRemindGetTodayListRsp();
        rsp.valid_sd_infos = new ArrayList<PB_SdInfo>();
        rsp.delete_sids = new ArrayList<Long>();
        Set<Long> todays = new HashSet<Long>();
        for (PB_SdInfo sd : all()) {
            occurrences(sd, now);
            long next = value(sd.next_schedule_time);
            long last = value(sd.last_schedule_time);
            if (sees(sd, s.pid) && ((next >= start && next < end) || (last >= start && last < end))) {
                todays.add(sd.sid);
                if (!Integer.valueOf(value(sd.version)).equals(held.get(sd.sid))) {
                    rsp.valid_sd_infos.add(sd);
                }
            }
        }
        for (Long sid : held.keySet()) {
            if (!todays.contains(sid)) {
                rsp.delete_sids.add(sid);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- shared reminder texts

    /** Keeps a text the person shares; its id is new, its version the count of his texts. */
    private PB_SdRemindSaveMsgRsp saveMsg(Session s, PB_SdRemindSaveMsgReq req) {
        PB_SdRemindSaveMsgRsp rsp = new PB_SdRemindSaveMsgRsp();
        PB_SdRemindMsg msg = req.msg_info;
        if (msg == null || msg.text == null || msg.text.trim().isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        JsonObject record = new JsonObject();
        record.addProperty("pid", s.pid);
        record.addProperty("text", msg.text);
        record.addProperty("time", msg.time != null && msg.time > 0 ? msg.time : System.currentTimeMillis());
        record.addProperty("version", store.listRecords(SHARE_MSGS, "pid", String.valueOf(s.pid)).size() + 1);
        store.saveRecord(SHARE_MSGS, record, s.pid);
        rsp.result = 0;
        rsp.new_id = record.get("id").getAsLong();
        rsp.version = record.get("version").getAsInt();
        return rsp;
    }

    /** The texts the person shared after the version (0: all), newest first, with the newest version. */
    private PB_SdRemindGetMsgRsp msgs(Session s, PB_SdRemindGetMsgReq req) {
        int after = req.version == null ? 0 : req.version;
        PB_SdRemindMsgDoc doc = new PB_SdRemindMsgDoc();
        doc.msg_infos = new ArrayList<PB_SdRemindMsg>();
        doc.version = 0;
        for (JsonElement e : store.listRecords(SHARE_MSGS, "pid", String.valueOf(s.pid))) {
            JsonObject o = e.getAsJsonObject();
            int version = o.get("version").getAsInt();
            doc.version = Math.max(doc.version, version);
            if (version > after) {
                PB_SdRemindMsg m = new PB_SdRemindMsg();
                m.id = o.get("id").getAsLong();
                m.text = o.get("text").getAsString();
                m.time = o.get("time").getAsLong();
                doc.msg_infos.add(0, m);
            }
        }
        PB_SdRemindGetMsgRsp rsp = new PB_SdRemindGetMsgRsp();
        rsp.result = 0;
        rsp.msg_doc = doc;
        return rsp;
    }

    // ---------------------------------------------------------------- search

    /**
     * The schedules the person sees whose text holds the keyword, by their time (the next
     * occurrence, else the end) and then modification, latest first: count of them after the
     * last row the client has (prev_sdtime, prev_mdtime; none: from the latest).
     */
    private PB_SdSearchRsp search(Session s, PB_SdSearchReq req) throws IOException {
        PB_SdSearchRsp rsp = new PB_SdSearchRsp();
        String keyword = req.keyword == null ? "" : req.keyword.trim().toLowerCase();
        long now = System.currentTimeMillis();
        List<PB_SdInfo> found = new ArrayList<PB_SdInfo>();
        for (PB_SdInfo sd : all()) {
            if (!keyword.isEmpty() && sees(sd, s.pid) && text(sd).toLowerCase().contains(keyword)) {
                occurrences(sd, now);
                found.add(sd);
            }
        }
        Collections.sort(found, new Comparator<PB_SdInfo>() {
            public int compare(PB_SdInfo a, PB_SdInfo b) {
                int c = Long.compare(time(b), time(a));
                return c != 0 ? c : Long.compare(value(b.last_modify_time), value(a.last_modify_time));
            }
        });
        boolean paged = value(req.prev_sdtime) > 0 && value(req.prev_mdtime) > 0;
        int count = req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
        List<PB_SdInfo> page = new ArrayList<PB_SdInfo>();
        boolean more = false;
        for (PB_SdInfo sd : found) {
            if (paged && (time(sd) > req.prev_sdtime
                    || (time(sd) == req.prev_sdtime && value(sd.last_modify_time) >= req.prev_mdtime))) {
                continue;
            }
            if (page.size() == count) {
                more = true;
                break;
            }
            page.add(sd);
        }
        rsp.result = 0;
        rsp.sds = page;
        rsp.end = !more;
        return rsp;
    }

    private static long time(PB_SdInfo sd) {
        return sd.next_schedule_time != null ? sd.next_schedule_time : value(sd.end_time);
    }

    private static String text(PB_SdInfo sd) {
        StringBuilder b = new StringBuilder();
        for (PB_Attachment a : sd.contents == null ? new ArrayList<PB_Attachment>() : sd.contents) {
            if (a.value != null) {
                b.append(new String(a.value.toByteArray(), StandardCharsets.UTF_8)).append('\n');
            }
        }
        return b.toString();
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
                    if (req.module != null && relates(sd, req.module, id) && sees(sd, s.pid)) {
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

    private static boolean relates(PB_SdInfo sd, int module, Long id) {
        return sd.relate_module != null && sd.relate_module == module
                && (id.equals(sd.relate_id) || (sd.relate_ids != null && sd.relate_ids.contains(id)));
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
