// Stand-in for the company server (not part of the app): its notice service (server type 36).
// Publishing a notice to persons and groups, the lists (received / published / kept), reading
// one, the user's own actions (read, keep, like) and the read statistics; its publisher's edit
// and withdrawal; the votes a notice holds (made, read, deleted) and the interval of
// 未读通知重复提醒 (a store product). Kept in the Store's records (collection "notice"): the
// PB_Notification as published and per reader the PB_NotifyUserAction; the votes (PB_VoteInfo)
// in "vote", the interval in "notifyinterval".
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_AddNotificationReq;
import com.garsadex.pocket.protobuf.PB_AddNotificationRsp;
import com.garsadex.pocket.protobuf.PB_DelNotificationReq;
import com.garsadex.pocket.protobuf.PB_DelNotificationRsp;
import com.garsadex.pocket.protobuf.PB_GetNotificationIntervalRsp;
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
import com.garsadex.pocket.protobuf.PB_SetNotificationIntervalReq;
import com.garsadex.pocket.protobuf.PB_SetNotificationIntervalRsp;
import com.garsadex.pocket.protobuf.PB_VoteCreateReq;
import com.garsadex.pocket.protobuf.PB_VoteCreateRsp;
import com.garsadex.pocket.protobuf.PB_VoteDeleteReq;
import com.garsadex.pocket.protobuf.PB_VoteDeleteRsp;
import com.garsadex.pocket.protobuf.PB_VoteGetInfoReq;
import com.garsadex.pocket.protobuf.PB_VoteGetInfoRsp;
import com.garsadex.pocket.protobuf.PB_VoteInfo;
import com.garsadex.pocket.protobuf.PB_VoteOption;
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
    private static final String VOTES = "vote";
    private static final String INTERVAL = "notifyinterval";
    /** The store product (function) of 未读通知重复提醒. */
    private static final String REMIND_PRODUCT = "unreadNotifyRepeatRemind";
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
        server.on(ProtocolCodes.NOTIFY_MODIFY, (s, body) -> h.modify(s, h.wire.parseFrom(body, PB_ModNotificationReq.class)));
        server.on(ProtocolCodes.NOTIFY_DELETE, (s, body) -> h.delete(s, h.wire.parseFrom(body, PB_DelNotificationReq.class)));
        server.on(ProtocolCodes.NOTIFY_GET_INTERVAL, (s, body) -> h.interval());
        server.on(ProtocolCodes.NOTIFY_SET_INTERVAL, (s, body) -> h.setInterval(s, h.wire.parseFrom(body, PB_SetNotificationIntervalReq.class)));
        server.on(ProtocolCodes.VOTE_CREATE, (s, body) -> h.createVote(s, h.wire.parseFrom(body, PB_VoteCreateReq.class)));
        server.on(ProtocolCodes.VOTE_DELETE, (s, body) -> h.deleteVote(s, h.wire.parseFrom(body, PB_VoteDeleteReq.class)));
        server.on(ProtocolCodes.VOTE_GET_INFO, (s, body) -> h.voteInfo(s, h.wire.parseFrom(body, PB_VoteGetInfoReq.class)));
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
        rsp.result = check(n);
        if (rsp.result != 0) {
            return rsp;
        }
        List<Long> uids = n.pub_uids == null ? new ArrayList<Long>() : n.pub_uids;
        List<Long> gids = n.pub_gids == null ? new ArrayList<Long>() : n.pub_gids;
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

    /** 0 when a title or content and at least one receiver (persons or groups of the company) are there. */
    private int check(PB_Notification n) {
        if (n == null || (blank(n.title) && blank(n.content) && blank(n.subject))) {
            return ErrorCodes.INVALID_PARAM;
        }
        List<Long> uids = n.pub_uids == null ? new ArrayList<Long>() : n.pub_uids;
        List<Long> gids = n.pub_gids == null ? new ArrayList<Long>() : n.pub_gids;
        if (uids.isEmpty() && gids.isEmpty()) {
            return ErrorCodes.INVALID_PARAM;
        }
        for (Long uid : uids) {
            if (uid == null || !store.persons.containsKey(uid)) {
                return ErrorCodes.NOTIFY_PERSON_NOT_EXIST;
            }
        }
        for (Long gid : gids) {
            if (gid == null || (gid != ALL_GROUPS && !store.groups.containsKey(gid))) {
                return ErrorCodes.NOTIFY_GROUP_NOT_EXIST;
            }
        }
        return 0;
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

    // ---------------------------------------------------------------- edit, withdraw, interval

    /**
     * Its publisher changes a notice: what publishing needs; the readers' actions stay, the
     * version is raised and a new message id given.
     */
    private synchronized PB_ModNotificationRsp modify(Session s, PB_ModNotificationReq req) throws IOException {
        PB_ModNotificationRsp rsp = new PB_ModNotificationRsp();
        PB_Notification n = req.notification;
        JsonObject record = n == null || n.nid == null ? null : store.record(NOTICES, n.nid);
        if (record == null) {
            rsp.result = ErrorCodes.NOTIFY_NOT_EXIST;
            return rsp;
        }
        PB_Notification stored = decode(record);
        if (stored.uid != s.pid) {
            rsp.result = ErrorCodes.NOTIFY_NO_PERMISSION;
            return rsp;
        }
        rsp.result = check(n);
        if (rsp.result != 0) {
            return rsp;
        }
        long now = System.currentTimeMillis();
        stored.ver = (stored.ver == null ? 1 : stored.ver) + 1;
        stored.mid = store.newId();
        stored.subject = n.subject;
        stored.title = n.title;
        stored.content = n.content;
        stored.atts = n.atts;
        stored.question = n.question;
        stored.question_expire = n.question_expire;
        stored.votes = n.votes;
        stored.signs = n.signs;
        stored.pub_uids = n.pub_uids == null ? new ArrayList<Long>() : n.pub_uids;
        stored.pub_gids = n.pub_gids == null ? new ArrayList<Long>() : n.pub_gids;
        if (n.publish_time != null && n.publish_time > now) {
            stored.publish_time = n.publish_time;
        }
        stored.expire_time = n.expire_time;
        stored.modify_time = now;
        stored.publisher_in_scope = receivers(stored).contains(s.pid);
        record.addProperty("pb", encode(stored));
        store.saveRecord(NOTICES, record, s.pid);
        MoaServer.log("notice " + stored.nid + " changed by pid " + s.pid);
        rsp.result = 0;
        rsp.mid = stored.mid;
        rsp.modify_time = now;
        rsp.ver = stored.ver;
        return rsp;
    }

    /** Its publisher withdraws notices; one that can't be is named in failed, and when none could, the result says why. */
    private synchronized PB_DelNotificationRsp delete(Session s, PB_DelNotificationReq req) throws IOException {
        PB_DelNotificationRsp rsp = new PB_DelNotificationRsp();
        List<PB_DelNotificationRsp.PB_DelFail> failed = new ArrayList<PB_DelNotificationRsp.PB_DelFail>();
        List<Long> nids = req.nid == null ? new ArrayList<Long>() : req.nid;
        for (Long nid : nids) {
            JsonObject record = nid == null ? null : store.record(NOTICES, nid);
            int r = record == null ? ErrorCodes.NOTIFY_NOT_EXIST
                    : decode(record).uid != s.pid ? ErrorCodes.NOTIFY_NO_PERMISSION : 0;
            if (r != 0) {
                PB_DelNotificationRsp.PB_DelFail f = new PB_DelNotificationRsp.PB_DelFail();
                f.nid = nid;
                f.result = r;
                failed.add(f);
            } else {
                store.deleteRecord(NOTICES, nid);
                MoaServer.log("notice " + nid + " withdrawn by pid " + s.pid);
            }
        }
        rsp.result = !nids.isEmpty() && failed.size() == nids.size() ? failed.get(0).result : 0;
        rsp.failed = failed;
        return rsp;
    }

    /** The company's interval of 未读通知重复提醒, while that product is bought; none until set. */
    private PB_GetNotificationIntervalRsp interval() {
        PB_GetNotificationIntervalRsp rsp = new PB_GetNotificationIntervalRsp();
        if (!store.isBought(REMIND_PRODUCT)) {
            rsp.result = ErrorCodes.NO_PERMISSION;
            return rsp;
        }
        JsonObject record = store.record(INTERVAL, 1);
        rsp.result = 0;
        rsp.interval = record == null ? null : record.get("interval").getAsLong();
        return rsp;
    }

    /** Administrators set the interval (above 0) while the product is bought. */
    private PB_SetNotificationIntervalRsp setInterval(Session s, PB_SetNotificationIntervalReq req) {
        PB_SetNotificationIntervalRsp rsp = new PB_SetNotificationIntervalRsp();
        Store.Person me = store.persons.get(s.pid);
        if (!store.isBought(REMIND_PRODUCT) || me == null || !me.admin) {
            rsp.result = (long) ErrorCodes.NO_PERMISSION;
            return rsp;
        }
        if (req.interval == null || req.interval <= 0) {
            rsp.result = (long) ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", 1);
        record.addProperty("interval", req.interval);
        store.saveRecord(INTERVAL, record, s.pid);
        rsp.result = 0L;
        return rsp;
    }

    // ---------------------------------------------------------------- votes

    /** A vote (subject, type, two options at least) made by the person, to be bound to a notice. */
    private synchronized PB_VoteCreateRsp createVote(Session s, PB_VoteCreateReq req) {
        PB_VoteCreateRsp rsp = new PB_VoteCreateRsp();
        PB_VoteInfo v = req.vote_info;
        if (v == null || blank(v.subject) || v.type == null || v.option == null || v.option.size() < 2) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        for (int i = 0; i < v.option.size(); i++) {
            PB_VoteOption o = v.option.get(i);
            if (blank(o.desc)) {
                rsp.result = ErrorCodes.INVALID_PARAM;
                return rsp;
            }
            if (o.sub_id == null) {
                o.sub_id = i;
            }
        }
        v.vote_id = store.newId();
        v.create_pid = s.pid;
        v.create_time = System.currentTimeMillis();
        JsonObject record = new JsonObject();
        record.addProperty("id", v.vote_id);
        record.addProperty("pb", Base64.getEncoder().encodeToString(v.toByteArray()));
        store.saveRecord(VOTES, record, s.pid);
        MoaServer.log("vote " + v.vote_id + " \"" + v.subject + "\" made by pid " + s.pid);
        rsp.result = 0;
        rsp.vote_id = v.vote_id;
        return rsp;
    }

    /** Its maker deletes a vote. */
    private synchronized PB_VoteDeleteRsp deleteVote(Session s, PB_VoteDeleteReq req) throws IOException {
        PB_VoteDeleteRsp rsp = new PB_VoteDeleteRsp();
        JsonObject record = req.id == null ? null : store.record(VOTES, req.id);
        if (record == null) {
            rsp.result = ErrorCodes.VOTE_NOT_EXIST;
            return rsp;
        }
        if (value(vote(record).create_pid) != s.pid) {
            rsp.result = ErrorCodes.NOTIFY_NO_PERMISSION;
            return rsp;
        }
        store.deleteRecord(VOTES, req.id);
        MoaServer.log("vote " + req.id + " deleted by pid " + s.pid);
        rsp.result = 0;
        return rsp;
    }

    /** The vote, to its maker, and to the publisher of a notice holding it and those it reaches. */
    private synchronized PB_VoteGetInfoRsp voteInfo(Session s, PB_VoteGetInfoReq req) throws IOException {
        PB_VoteGetInfoRsp rsp = new PB_VoteGetInfoRsp();
        JsonObject record = req.vote_id == null ? null : store.record(VOTES, req.vote_id);
        rsp.result = mayRead(record, s.pid);
        if (rsp.result != 0) {
            return rsp;
        }
        rsp.vote_info = vote(record);
        return rsp;
    }

    /** 0 when the person may read the vote: its maker, or one a notice holding it reaches or was published by. */
    private int mayRead(JsonObject record, long pid) throws IOException {
        if (record == null) {
            return ErrorCodes.VOTE_NOT_EXIST;
        }
        PB_VoteInfo v = vote(record);
        if (value(v.create_pid) == pid) {
            return 0;
        }
        for (PB_Notification n : all()) {
            if (n.votes != null && n.votes.contains(v.vote_id) && (n.uid == pid || receivers(n).contains(pid))) {
                return 0;
            }
        }
        return ErrorCodes.NOTIFY_NO_PERMISSION;
    }

    private PB_VoteInfo vote(JsonObject record) throws IOException {
        return wire.parseFrom(Base64.getDecoder().decode(record.get("pb").getAsString()), PB_VoteInfo.class);
    }

    private static long value(Long v) {
        return v == null ? 0 : v;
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
