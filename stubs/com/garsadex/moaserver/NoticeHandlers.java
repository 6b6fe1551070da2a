// Stand-in for the company server (not part of the app): its notice service (server type 36).
// Publishing a notice to persons and groups, the lists (received / published / kept), reading
// one, the user's own actions (read, keep, like) and the read statistics; its publisher's edit,
// withdrawal and reminders; the search; the votes a notice holds (made, read, cast, counted, deleted)
// and the interval of 未读通知重复提醒 (a store product). Kept in the Store's records (collection
// "notice"): the PB_Notification as published, per reader the PB_NotifyUserAction and the
// reminders sent; the votes (PB_VoteInfo) in "vote", with each person's choice (its options'
// sub_ids; the last option is 弃权), from which the counts come; the interval in "notifyinterval".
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
import com.garsadex.pocket.protobuf.PB_OptionResult;
import com.garsadex.pocket.protobuf.PB_RemindUsersReq;
import com.garsadex.pocket.protobuf.PB_RemindUsersRsp;
import com.garsadex.pocket.protobuf.PB_SearchNotificationsReq;
import com.garsadex.pocket.protobuf.PB_SearchNotificationsRsp;
import com.garsadex.pocket.protobuf.PB_SetNotificationIntervalReq;
import com.garsadex.pocket.protobuf.PB_SetNotificationIntervalRsp;
import com.garsadex.pocket.protobuf.PB_VoteCreateReq;
import com.garsadex.pocket.protobuf.PB_VoteCreateRsp;
import com.garsadex.pocket.protobuf.PB_VoteDeleteReq;
import com.garsadex.pocket.protobuf.PB_VoteDeleteRsp;
import com.garsadex.pocket.protobuf.PB_VoteDetailReq;
import com.garsadex.pocket.protobuf.PB_VoteDetailRsp;
import com.garsadex.pocket.protobuf.PB_VoteGetInfoReq;
import com.garsadex.pocket.protobuf.PB_VoteGetInfoRsp;
import com.garsadex.pocket.protobuf.PB_VoteInfo;
import com.garsadex.pocket.protobuf.PB_VoteInfoType;
import com.garsadex.pocket.protobuf.PB_VoteOption;
import com.garsadex.pocket.protobuf.PB_VoteResultDetail;
import com.garsadex.pocket.protobuf.PB_VoteResultSearchReq;
import com.garsadex.pocket.protobuf.PB_VoteResultSearchRsp;
import com.garsadex.pocket.protobuf.PB_VoteResultUploadReq;
import com.garsadex.pocket.protobuf.PB_VoteResultUploadRsp;
import com.google.gson.JsonArray;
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
        server.on(ProtocolCodes.NOTIFY_REMIND_USERS, (s, body) -> h.remind(s, h.wire.parseFrom(body, PB_RemindUsersReq.class)));
        server.on(ProtocolCodes.NOTIFY_GET_INTERVAL, (s, body) -> h.interval());
        server.on(ProtocolCodes.NOTIFY_SET_INTERVAL, (s, body) -> h.setInterval(s, h.wire.parseFrom(body, PB_SetNotificationIntervalReq.class)));
        server.on(ProtocolCodes.NOTIFY_SEARCH, (s, body) -> h.search(s, h.wire.parseFrom(body, PB_SearchNotificationsReq.class)));
        server.on(ProtocolCodes.VOTE_CREATE, (s, body) -> h.createVote(s, h.wire.parseFrom(body, PB_VoteCreateReq.class)));
        server.on(ProtocolCodes.VOTE_DELETE, (s, body) -> h.deleteVote(s, h.wire.parseFrom(body, PB_VoteDeleteReq.class)));
        server.on(ProtocolCodes.VOTE_GET_INFO, (s, body) -> h.voteInfo(s, h.wire.parseFrom(body, PB_VoteGetInfoReq.class)));
        server.on(ProtocolCodes.VOTE_RESULT_SEARCH, (s, body) -> h.voteCounts(s, h.wire.parseFrom(body, PB_VoteResultSearchReq.class)));
        server.on(ProtocolCodes.VOTE_DETAIL, (s, body) -> h.voteDetail(s, h.wire.parseFrom(body, PB_VoteDetailReq.class)));
        server.on(ProtocolCodes.VOTE_RESULT_UPLOAD, (s, body) -> h.castVote(s, h.wire.parseFrom(body, PB_VoteResultUploadReq.class)));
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

    // ---------------------------------------------------------------- edit, withdraw, remind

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

    /**
     * Its publisher reminds the receivers who haven't read it (READ), voted on its vote (VOTE)
     * or answered its question (ANSWER); each reminder is kept with whom it reached.
     */
    private synchronized PB_RemindUsersRsp remind(Session s, PB_RemindUsersReq req) throws IOException {
        PB_RemindUsersRsp rsp = new PB_RemindUsersRsp();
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
        PB_RemindUsersReq.PB_RemindType type = req.type == null ? PB_RemindUsersReq.PB_RemindType.READ : req.type;
        if ((type == PB_RemindUsersReq.PB_RemindType.VOTE && (n.votes == null || n.votes.isEmpty()))
                || (type == PB_RemindUsersReq.PB_RemindType.ANSWER && blank(n.question))) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        JsonArray reached = new JsonArray();
        for (long pid : receivers(n)) {
            PB_NotifyUserAction a = action(record, pid);
            boolean done = type == PB_RemindUsersReq.PB_RemindType.VOTE ? a != null && Boolean.TRUE.equals(a.vote)
                    : type == PB_RemindUsersReq.PB_RemindType.ANSWER ? a != null && !blank(a.answer)
                    : a != null && Boolean.TRUE.equals(a.read);
            if (!done) {
                reached.add(pid);
            }
        }
        JsonObject reminder = new JsonObject();
        reminder.addProperty("type", type.name());
        reminder.addProperty("time", System.currentTimeMillis());
        reminder.add("pids", reached);
        if (!record.has("reminders")) {
            record.add("reminders", new JsonArray());
        }
        record.getAsJsonArray("reminders").add(reminder);
        store.saveRecord(NOTICES, record, s.pid);
        MoaServer.log("notice " + n.nid + " reminder (" + type + ") to " + reached);
        rsp.result = 0;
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

    /** Administrators set the interval (0: 不提醒) while the product is bought. */
    private PB_SetNotificationIntervalRsp setInterval(Session s, PB_SetNotificationIntervalReq req) {
        PB_SetNotificationIntervalRsp rsp = new PB_SetNotificationIntervalRsp();
        Store.Person me = store.persons.get(s.pid);
        if (!store.isBought(REMIND_PRODUCT) || me == null || !me.admin) {
            rsp.result = (long) ErrorCodes.NO_PERMISSION;
            return rsp;
        }
        if (req.interval == null || req.interval < 0) {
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

    /**
     * The notices the person received or published whose title, subject or content holds the
     * keyword, newest first: count of them before prev_time (the last row's nid, as the search
     * screen pages; none: from the newest).
     */
    private synchronized PB_SearchNotificationsRsp search(Session s, PB_SearchNotificationsReq req) throws IOException {
        PB_SearchNotificationsRsp rsp = new PB_SearchNotificationsRsp();
        String keyword = req.keyword == null ? "" : req.keyword.trim();
        long before = req.prev_time == null ? 0 : req.prev_time;
        List<PB_Notification> found = new ArrayList<PB_Notification>();
        for (JsonElement e : store.listRecords(NOTICES, null, null)) {
            JsonObject record = e.getAsJsonObject();
            PB_Notification n = decode(record);
            boolean holds = !keyword.isEmpty() && (contains(n.title, keyword) || contains(n.subject, keyword)
                    || contains(n.content, keyword));
            if (holds && (n.uid == s.pid || receivers(n).contains(s.pid)) && (before <= 0 || n.nid < before)) {
                n.action = action(record, s.pid);
                found.add(n);
            }
        }
        Collections.reverse(found);
        int count = req.count == null || req.count <= 0 ? found.size() : req.count;
        rsp.result = 0;
        rsp.nts = new ArrayList<PB_Notification>(found.subList(0, Math.min(count, found.size())));
        rsp.end = found.size() <= count;
        return rsp;
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword.toLowerCase());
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
        rsp.vote_result = new ArrayList<PB_OptionResult>();
        for (int subId : choice(record, s.pid)) {
            PB_OptionResult r = new PB_OptionResult();
            r.sub_id = subId;
            rsp.vote_result.add(r);
        }
        return rsp;
    }

    /**
     * One the notices holding the vote reach casts it: one option of a single vote, one or more of
     * a multiple one, or the last (弃权) alone; a new choice replaces his earlier one. The notices
     * holding it keep that he voted (and abstained).
     */
    private synchronized PB_VoteResultUploadRsp castVote(Session s, PB_VoteResultUploadReq req) throws IOException {
        PB_VoteResultUploadRsp rsp = new PB_VoteResultUploadRsp();
        JsonObject record = req.vote_id == null ? null : store.record(VOTES, req.vote_id);
        if (record == null) {
            rsp.result = ErrorCodes.VOTE_NOT_EXIST;
            return rsp;
        }
        PB_VoteInfo v = vote(record);
        if (!reached(v.vote_id).contains(s.pid)) {
            rsp.result = ErrorCodes.NOTIFY_NO_PERMISSION;
            return rsp;
        }
        Set<Integer> subIds = new java.util.TreeSet<Integer>();
        Set<Integer> options = new java.util.HashSet<Integer>();
        for (PB_VoteOption o : v.option) {
            options.add(o.sub_id);
        }
        if (req.vote_result != null && req.vote_result.option_results != null) {
            for (PB_OptionResult r : req.vote_result.option_results) {
                subIds.add(r.sub_id);
            }
        }
        int abstain = v.option.get(v.option.size() - 1).sub_id;
        if (subIds.isEmpty() || !options.containsAll(subIds) || (subIds.contains(abstain) && subIds.size() > 1)
                || (v.type == com.garsadex.pocket.protobuf.PB_VoteType.SINGLE && subIds.size() > 1)) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        JsonArray chosen = new JsonArray();
        for (int subId : subIds) {
            chosen.add(subId);
        }
        if (!record.has("choices")) {
            record.add("choices", new JsonObject());
        }
        record.getAsJsonObject("choices").add(String.valueOf(s.pid), chosen);
        store.saveRecord(VOTES, record, s.pid);
        for (JsonElement e : store.listRecords(NOTICES, null, null)) {
            JsonObject notice = e.getAsJsonObject();
            PB_Notification n = decode(notice);
            if (n.votes != null && n.votes.contains(v.vote_id) && receivers(n).contains(s.pid)) {
                PB_NotifyUserAction a = action(notice, s.pid);
                if (a == null) {
                    a = new PB_NotifyUserAction();
                }
                a.vote = true;
                a.obstain = subIds.contains(abstain);
                a.fbtime = System.currentTimeMillis();
                saveAction(notice, s.pid, a);
            }
        }
        MoaServer.log("vote " + v.vote_id + " cast by pid " + s.pid + ": " + subIds);
        rsp.result = 0;
        return rsp;
    }

    /** The sub_ids the person chose on the vote, none when he has not voted. */
    private static List<Integer> choice(JsonObject record, long pid) {
        List<Integer> subIds = new ArrayList<Integer>();
        JsonElement chosen = record.has("choices") ? record.getAsJsonObject("choices").get(String.valueOf(pid)) : null;
        if (chosen != null) {
            for (JsonElement e : chosen.getAsJsonArray()) {
                subIds.add(e.getAsInt());
            }
        }
        return subIds;
    }

    /** Who chose the option (sub_id), or who voted at all (null), by pid. */
    private static Set<Long> voters(JsonObject record, Integer subId) {
        Set<Long> pids = new java.util.TreeSet<Long>();
        if (record.has("choices")) {
            for (java.util.Map.Entry<String, JsonElement> e : record.getAsJsonObject("choices").entrySet()) {
                long pid = Long.parseLong(e.getKey());
                if (subId == null || choice(record, pid).contains(subId)) {
                    pids.add(pid);
                }
            }
        }
        return pids;
    }

    /**
     * The vote's counts from the kept choices: per option its votes, who voted (abstaining
     * included), who abstained and how many the notices holding it reach.
     */
    private synchronized PB_VoteResultSearchRsp voteCounts(Session s, PB_VoteResultSearchReq req) throws IOException {
        PB_VoteResultSearchRsp rsp = new PB_VoteResultSearchRsp();
        JsonObject record = req.vote_id == null ? null : store.record(VOTES, req.vote_id);
        rsp.result = mayRead(record, s.pid);
        if (rsp.result != 0) {
            return rsp;
        }
        PB_VoteInfo v = vote(record);
        rsp.option_list = new ArrayList<PB_OptionResult>();
        for (PB_VoteOption o : v.option) {
            PB_OptionResult r = new PB_OptionResult();
            r.sub_id = o.sub_id;
            r.desc = o.desc;
            r.vote_num = voters(record, o.sub_id).size();
            rsp.option_list.add(r);
        }
        rsp.vote_persons = voters(record, null).size();
        rsp.abstain_persons = voters(record, v.option.get(v.option.size() - 1).sub_id).size();
        rsp.total_persons = reached(v.vote_id).size();
        rsp.created_pid = v.create_pid;
        return rsp;
    }

    /**
     * Who did not vote (UNVOTED: those the notices holding it reach with no kept choice), who chose
     * the option sub_id (VOTED) or who abstained (ABSTAIN). By pid, count of them from start_pid on.
     */
    private synchronized PB_VoteDetailRsp voteDetail(Session s, PB_VoteDetailReq req) throws IOException {
        PB_VoteDetailRsp rsp = new PB_VoteDetailRsp();
        JsonObject record = req.vote_id == null ? null : store.record(VOTES, req.vote_id);
        rsp.result = mayRead(record, s.pid);
        if (rsp.result != 0) {
            return rsp;
        }
        PB_VoteInfo v = vote(record);
        List<Long> sorted = new ArrayList<Long>();
        if (req.info_type == PB_VoteInfoType.UNVOTED) {
            sorted.addAll(reached(v.vote_id));
            sorted.removeAll(voters(record, null));
        } else if (req.info_type == PB_VoteInfoType.ABSTAIN) {
            sorted.addAll(voters(record, v.option.get(v.option.size() - 1).sub_id));
        } else if (req.sub_id != null) {
            sorted.addAll(voters(record, req.sub_id));
        }
        long start = req.start_pid == null ? 0 : req.start_pid;
        int count = req.count == null || req.count <= 0 ? sorted.size() : req.count;
        PB_VoteResultDetail detail = new PB_VoteResultDetail();
        detail.sub_id = req.sub_id;
        detail.total_persons = sorted.size();
        detail.pids = new ArrayList<Long>();
        for (Long pid : sorted) {
            if (pid < start) {
                continue;
            }
            if (detail.pids.size() == count) {
                detail.next_pid = pid;
                break;
            }
            detail.pids.add(pid);
        }
        rsp.result = 0;
        rsp.result_detail = detail;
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

    /** The persons the notices holding the vote reach. */
    private Set<Long> reached(long voteId) throws IOException {
        Set<Long> pids = new java.util.TreeSet<Long>();
        for (PB_Notification n : all()) {
            if (n.votes != null && n.votes.contains(voteId)) {
                pids.addAll(receivers(n));
            }
        }
        return pids;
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
