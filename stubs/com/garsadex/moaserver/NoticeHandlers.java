// Stand-in for the company server (not part of the app): its notice service (server type 36).
// Publishing a notice to persons and groups, the lists (received / published / kept), reading
// one, the user's own actions (read, keep, like) and the read statistics. Kept in the Store's
// records (collection "notice"): the PB_Notification as published, and per reader the
// PB_NotifyUserAction.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_AddNotificationReq;
import com.garsadex.pocket.protobuf.PB_AddNotificationRsp;
import com.garsadex.pocket.protobuf.PB_GetNotificationReq;
import com.garsadex.pocket.protobuf.PB_GetNotificationRsp;
import com.garsadex.pocket.protobuf.PB_GetNotificationsReq;
import com.garsadex.pocket.protobuf.PB_GetNotificationsRsp;
import com.garsadex.pocket.protobuf.PB_GetStatisticsReq;
import com.garsadex.pocket.protobuf.PB_GetStatisticsRsp;
import com.garsadex.pocket.protobuf.PB_ModNotificationReq;
import com.garsadex.pocket.protobuf.PB_ModNotificationRsp;
import com.garsadex.pocket.protobuf.PB_Notification;
import com.garsadex.pocket.protobuf.PB_NotifyUserAction;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The notice handlers, and readers of the stored notices and actions. */
public final class NoticeHandlers {

    static final String NOTICES = "notice";
    /** A publishing group that stands for the whole company. */
    private static final long ALL_GROUPS = -1L;

    private final Store store;
    private final Wire wire = new Wire();

    private NoticeHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final NoticeHandlers h = new NoticeHandlers(server.store);
        server.on(ProtocolCodes.NOTIFY_ADD, (s, body) -> h.add(s.pid, h.wire.parseFrom(body, PB_AddNotificationReq.class)));
        server.on(ProtocolCodes.NOTIFY_GET_LIST, (s, body) -> h.list(s, h.wire.parseFrom(body, PB_GetNotificationsReq.class)));
        server.on(ProtocolCodes.NOTIFY_GET, (s, body) -> h.get(s, h.wire.parseFrom(body, PB_GetNotificationReq.class)));
        server.on(ProtocolCodes.NOTIFY_USER_ACTION, (s, body) -> h.act(s, h.wire.parseFrom(body, PB_ModNotificationReq.class)));
        server.on(ProtocolCodes.NOTIFY_GET_STATISTICS, (s, body) -> h.statistics(s, h.wire.parseFrom(body, PB_GetStatisticsReq.class)));
    }

    /** The stored notices, oldest first (for tests and tools). */
    public static List<PB_Notification> notices(Store store) throws IOException {
        return new NoticeHandlers(store).all();
    }

    /** The reader's own action on a notice (read, kept, liked), null when none (for tests and tools). */
    public static PB_NotifyUserAction action(Store store, long nid, long pid) throws IOException {
        NoticeHandlers h = new NoticeHandlers(store);
        JsonObject record = store.record(NOTICES, nid);
        return record == null ? null : h.action(record, pid);
    }

    /**
     * Publishes a notice as the person publisherPid, the way NOTIFY_ADD does (also for the
     * company's own notices put in by a tool); returns the answer with the new nid.
     */
    public static PB_AddNotificationRsp publish(Store store, long publisherPid, PB_Notification notice) {
        PB_AddNotificationReq req = new PB_AddNotificationReq();
        req.notification = notice;
        return new NoticeHandlers(store).add(publisherPid, req);
    }

    // ---------------------------------------------------------------- publish

    /**
     * A title or content and at least one receiver (persons or groups of the company) are
     * needed. The publisher is the session's person; the server gives the ids and times.
     */
    private synchronized PB_AddNotificationRsp add(long pid, PB_AddNotificationReq req) {
        PB_AddNotificationRsp rsp = new PB_AddNotificationRsp();
        PB_Notification n = req.notification;
        if (n == null || (blank(n.title) && blank(n.content) && blank(n.subject))) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        List<Long> uids = n.pub_uids == null ? new ArrayList<Long>() : n.pub_uids;
        List<Long> gids = n.pub_gids == null ? new ArrayList<Long>() : n.pub_gids;
        if (uids.isEmpty() && gids.isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        for (Long uid : uids) {
            if (uid == null || !store.persons.containsKey(uid)) {
                rsp.result = ErrorCodes.NOTIFY_PERSON_NOT_EXIST;
                return rsp;
            }
        }
        for (Long gid : gids) {
            if (gid == null || (gid != ALL_GROUPS && !store.groups.containsKey(gid))) {
                rsp.result = ErrorCodes.NOTIFY_GROUP_NOT_EXIST;
                return rsp;
            }
        }
        long now = System.currentTimeMillis();
        PB_Notification stored = new PB_Notification();
        stored.nid = store.newId();
        stored.did = store.company.did;
        stored.uid = pid;
        stored.ver = 1;
        stored.mid = store.newId();
        stored.subject = n.subject;
        stored.title = n.title;
        stored.content = n.content;
        stored.atts = n.atts;
        stored.question = n.question;
        stored.question_expire = n.question_expire;
        stored.votes = n.votes;
        stored.signs = n.signs;
        stored.pub_uids = uids;
        stored.pub_gids = gids;
        stored.publish_time = n.publish_time != null && n.publish_time > now ? n.publish_time : now;
        stored.expire_time = n.expire_time;
        stored.modify_time = now;
        stored.state = PB_Notification.PB_State.PUBLISHED;
        stored.from_assistant = n.from_assistant;
        stored.complete = true;
        stored.like_num = 0;
        stored.reply_num = 0;
        stored.publisher_in_scope = receivers(stored).contains(pid);
        JsonObject record = new JsonObject();
        record.addProperty("id", stored.nid);
        record.addProperty("pb", encode(stored));
        record.add("actions", new JsonObject());
        store.saveRecord(NOTICES, record, pid);
        MoaServer.log("notice " + stored.nid + " \"" + stored.title + "\" published by pid " + pid + " to "
                + receivers(stored));
        rsp.result = 0;
        rsp.nid = stored.nid;
        rsp.mid = stored.mid;
        rsp.publish_time = stored.publish_time;
        return rsp;
    }

    // ---------------------------------------------------------------- read

    /**
     * Received (the person is a receiver), published (by the person) or kept (archived by the
     * person), newest first, older than prev_id, at most count.
     */
    private synchronized PB_GetNotificationsRsp list(Session s, PB_GetNotificationsReq req) throws IOException {
        PB_GetNotificationsReq.PB_Type type = req.type == null ? PB_GetNotificationsReq.PB_Type.RECEIVE : req.type;
        List<PB_Notification> list = new ArrayList<PB_Notification>();
        for (JsonElement e : store.listRecords(NOTICES, null, null)) {
            JsonObject record = e.getAsJsonObject();
            PB_Notification n = decode(record);
            PB_NotifyUserAction action = action(record, s.pid);
            boolean wanted;
            switch (type) {
                case PUBLISH:
                    wanted = n.uid == s.pid;
                    break;
                case FAVORITE:
                    wanted = action != null && Boolean.TRUE.equals(action.archive);
                    break;
                case UNCOMPLETE:
                    wanted = receivers(n).contains(s.pid) && (action == null || !Boolean.TRUE.equals(action.read));
                    break;
                default:
                    wanted = receivers(n).contains(s.pid);
            }
            if (wanted && (req.prev_id == null || req.prev_id <= 0 || n.nid < req.prev_id)) {
                n.action = action;
                list.add(n);
            }
        }
        Collections.sort(list, new Comparator<PB_Notification>() {
            public int compare(PB_Notification a, PB_Notification b) {
                return Long.compare(b.nid, a.nid);
            }
        });
        int count = req.count == null || req.count <= 0 ? list.size() : Math.min(req.count, list.size());
        PB_GetNotificationsRsp rsp = new PB_GetNotificationsRsp();
        rsp.result = 0;
        rsp.notifications = new ArrayList<PB_Notification>(list.subList(0, count));
        rsp.dels = new ArrayList<Long>();
        return rsp;
    }

    /** One notice, to its publisher or a receiver; in_scope tells whether the reader is a receiver. */
    private synchronized PB_GetNotificationRsp get(Session s, PB_GetNotificationReq req) throws IOException {
        PB_GetNotificationRsp rsp = new PB_GetNotificationRsp();
        JsonObject record = req.nid == null ? null : store.record(NOTICES, req.nid);
        if (record == null) {
            rsp.result = ErrorCodes.NOTIFY_NOT_EXIST;
            return rsp;
        }
        PB_Notification n = decode(record);
        boolean inScope = receivers(n).contains(s.pid);
        if (!inScope && n.uid != s.pid) {
            rsp.result = ErrorCodes.NOTIFY_NO_PERMISSION;
            return rsp;
        }
        n.action = action(record, s.pid);
        rsp.result = 0;
        rsp.notification = n;
        rsp.in_scope = inScope;
        return rsp;
    }

    /** The person's own action on a notice they may see: read (receivers only), keep (archive) and like. */
    private synchronized PB_ModNotificationRsp act(Session s, PB_ModNotificationReq req) throws IOException {
        PB_ModNotificationRsp rsp = new PB_ModNotificationRsp();
        PB_Notification given = req.notification;
        JsonObject record = given == null || given.nid == null ? null : store.record(NOTICES, given.nid);
        if (record == null) {
            rsp.result = ErrorCodes.NOTIFY_NOT_EXIST;
            return rsp;
        }
        PB_Notification n = decode(record);
        if (!receivers(n).contains(s.pid) && n.uid != s.pid) {
            rsp.result = ErrorCodes.NOTIFY_NO_PERMISSION;
            return rsp;
        }
        PB_NotifyUserAction action = action(record, s.pid);
        action = action == null ? new PB_NotifyUserAction() : action;
        if (given.action != null && given.action.archive != null) {
            action.archive = given.action.archive;
        }
        if (given.action != null && given.action.like != null) {
            action.like = given.action.like;
        }
        if (given.action != null && Boolean.TRUE.equals(given.action.read) && receivers(n).contains(s.pid)
                && !Boolean.TRUE.equals(action.read)) {
            action.read = true;
            MoaServer.log("notice " + n.nid + " read by pid " + s.pid);
        }
        saveAction(record, s.pid, action);
        rsp.result = 0;
        rsp.mid = n.mid;
        rsp.modify_time = n.modify_time;
        rsp.ver = n.ver;
        return rsp;
    }

    /** Who read and who did not, to the publisher only. */
    private synchronized PB_GetStatisticsRsp statistics(Session s, PB_GetStatisticsReq req) throws IOException {
        PB_GetStatisticsRsp rsp = new PB_GetStatisticsRsp();
        JsonObject record = req.nid == null ? null : store.record(NOTICES, req.nid);
        if (record == null) {
            rsp.result = ErrorCodes.NOTIFY_NOT_EXIST;
            return rsp;
        }
        PB_Notification n = decode(record);
        if (n.uid != s.pid) {
            rsp.result = ErrorCodes.NOTIFY_NO_PERMISSION;
            return rsp;
        }
        List<Long> read = new ArrayList<Long>();
        List<Long> unread = new ArrayList<Long>();
        for (long pid : receivers(n)) {
            PB_NotifyUserAction a = action(record, pid);
            (a != null && Boolean.TRUE.equals(a.read) ? read : unread).add(pid);
        }
        boolean detail = Boolean.TRUE.equals(req.detail);
        rsp.result = 0;
        rsp.read_num = read.size();
        rsp.unread_num = unread.size();
        rsp.read_user = detail && Boolean.TRUE.equals(req.get_read) ? read : null;
        rsp.unread_user = detail && Boolean.TRUE.equals(req.get_unread) ? unread : null;
        return rsp;
    }

    // ---------------------------------------------------------------- records

    /** The persons the notice reaches: its persons and the members of its groups (-1: everyone). */
    private Set<Long> receivers(PB_Notification n) {
        Set<Long> pids = new LinkedHashSet<Long>();
        if (n.pub_uids != null) {
            pids.addAll(n.pub_uids);
        }
        if (n.pub_gids != null) {
            for (Long gid : n.pub_gids) {
                if (gid != null && gid == ALL_GROUPS) {
                    for (Store.Person p : store.persons.values()) {
                        if (!p.desk) {
                            pids.add(p.pid);
                        }
                    }
                } else {
                    Store.Group g = gid == null ? null : store.groups.get(gid);
                    if (g != null) {
                        pids.addAll(g.pids);
                    }
                }
            }
        }
        return pids;
    }

    private PB_NotifyUserAction action(JsonObject record, long pid) throws IOException {
        JsonElement a = record.getAsJsonObject("actions").get(String.valueOf(pid));
        return a == null ? null : wire.parseFrom(Base64.getDecoder().decode(a.getAsString()), PB_NotifyUserAction.class);
    }

    private void saveAction(JsonObject record, long pid, PB_NotifyUserAction action) {
        record.getAsJsonObject("actions").addProperty(String.valueOf(pid),
                Base64.getEncoder().encodeToString(action.toByteArray()));
        store.saveRecord(NOTICES, record, pid);
    }

    private List<PB_Notification> all() throws IOException {
        List<PB_Notification> list = new ArrayList<PB_Notification>();
        for (JsonElement e : store.listRecords(NOTICES, null, null)) {
            list.add(decode(e.getAsJsonObject()));
        }
        return list;
    }

    private static String encode(PB_Notification n) {
        return Base64.getEncoder().encodeToString(n.toByteArray());
    }

    private PB_Notification decode(JsonObject record) throws IOException {
        return wire.parseFrom(Base64.getDecoder().decode(record.get("pb").getAsString()), PB_Notification.class);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
