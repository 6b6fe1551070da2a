// Stand-in for the company server (not part of the app): the IM service (server type 4). The
// session list (GET_SESSION_LIST) and a group's message count (GET_GROUP_MSG_NUM) are computed
// from the stored messages and the read marks the clients report (REPORT_READ_STATUS,
// REPORT_GROUP_READ_STATUS; MODIFY_SESSION takes a conversation off or back on a person's list).
// A chat's earlier messages (ROAM_USER_MSG, ROAM_GROUP_MSG: 聊天记录漫游, a paid product, refused while
// unbought) come from the stored messages, newest page first, before start_id when given; next_id
// names the oldest sent while older ones remain. The sync cursors a client reports after a push
// (REPORT_SYNC_INFO: its newest user message and each group's) are kept per person.
// Also, for tests and the server's console: a text one person's other client posts (what
// POST_USER_MSG stores and pushes as IM_USER_MSG to the receiver's sessions) and the stored
// one-to-one messages. Texts travel as the app's clients send them: an attachment of type 10001
// with typeinfo "text" and the JSON {"text": ...} as its value.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_Content;
import com.garsadex.pocket.protobuf.PB_ImGetGroupMsgNumReq;
import com.garsadex.pocket.protobuf.PB_ImGetGroupMsgNumRsp;
import com.garsadex.pocket.protobuf.PB_ImGetSessionListRsp;
import com.garsadex.pocket.protobuf.PB_ImGroupMessage;
import com.garsadex.pocket.protobuf.PB_ImReportGroupSyncInfo;
import com.garsadex.pocket.protobuf.PB_ImReportSyncInfo;
import com.garsadex.pocket.protobuf.PB_ImRoamGroupMsgReq;
import com.garsadex.pocket.protobuf.PB_ImRoamGroupMsgRsp;
import com.garsadex.pocket.protobuf.PB_ImRoamUserMsgReq;
import com.garsadex.pocket.protobuf.PB_ImRoamUserMsgRsp;
import com.garsadex.pocket.protobuf.PB_ImModifySessionReq;
import com.garsadex.pocket.protobuf.PB_ImReportGroupReadStatusReq;
import com.garsadex.pocket.protobuf.PB_ImReportReadStatusReq;
import com.garsadex.pocket.protobuf.PB_ImSession;
import com.garsadex.pocket.protobuf.PB_ImUserMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.wire.ByteString;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Session list, message counts and read marks; posting a text as a person, reading the stored user messages. */
public final class ChatHandlers {

    /** The attachment type of values carried inline (JSON). */
    static final int TEXT_ATTACHMENT = 10001;

    private final Store store;
    private final Wire wire = new Wire();
    /** Per person, per conversation ("p" + peer pid or "g" + gid): the last message id he has read. */
    private final Map<Long, Map<String, Long>> reads = new HashMap<Long, Map<String, Long>>();
    /** Per person, per conversation he took off his list: the newest message id at that time. */
    private final Map<Long, Map<String, Long>> removed = new HashMap<Long, Map<String, Long>>();
    /** Per person: how many read marks and list changes he reported (part of his list's version). */
    private final Map<Long, Integer> changes = new HashMap<Long, Integer>();
    /** Per person, the sync cursors he reported: "u" his newest user message, "g" + gid a group's. */
    private final Map<Long, Map<String, Long>> synced = new HashMap<Long, Map<String, Long>>();
    /** A roaming page when the client names no count. */
    private static final int ROAM_PAGE = 20;

    private ChatHandlers(Store store) {
        this.store = store;
    }

    /** Each server's handlers, for readMark. */
    private static final Map<MoaServer, ChatHandlers> BY_SERVER = new WeakHashMap<MoaServer, ChatHandlers>();

    static void register(MoaServer server) {
        final ChatHandlers h = new ChatHandlers(server.store);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, h);
        }
        server.on(ProtocolCodes.GET_SESSION_LIST, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.sessionList(s.pid);
            }
        });
        server.on(ProtocolCodes.GET_GROUP_MSG_NUM, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.groupMsgNum(s.pid, h.wire.parseFrom(body, PB_ImGetGroupMsgNumReq.class));
            }
        });
        server.on(ProtocolCodes.REPORT_READ_STATUS, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                PB_ImReportReadStatusReq req = h.wire.parseFrom(body, PB_ImReportReadStatusReq.class);
                if (req.pid == null || !h.store.persons.containsKey(req.pid)) {
                    return new MoaServer.ResultOnly(ErrorCodes.NOT_EXIST);
                }
                return h.markRead(s.pid, "p" + req.pid, req.read_mid);
            }
        });
        server.on(ProtocolCodes.REPORT_GROUP_READ_STATUS, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                PB_ImReportGroupReadStatusReq req = h.wire.parseFrom(body, PB_ImReportGroupReadStatusReq.class);
                Store.Group g = req.gid == null ? null : h.store.groups.get(req.gid);
                if (g == null || !g.pids.contains(s.pid)) {
                    return new MoaServer.ResultOnly(g == null ? ErrorCodes.NOT_EXIST : ErrorCodes.ERR_NO_PERMISSION);
                }
                return h.markRead(s.pid, "g" + req.gid, req.read_mid);
            }
        });
        server.on(ProtocolCodes.ROAM_USER_MSG, (s, body) -> h.roamUser(s.pid, h.wire.parseFrom(body, PB_ImRoamUserMsgReq.class)));
        server.on(ProtocolCodes.ROAM_GROUP_MSG, (s, body) -> h.roamGroup(s.pid, h.wire.parseFrom(body, PB_ImRoamGroupMsgReq.class)));
        server.on(ProtocolCodes.REPORT_SYNC_INFO, (s, body) -> h.reportSync(s.pid, h.wire.parseFrom(body, PB_ImReportSyncInfo.class)));
        server.on(ProtocolCodes.MODIFY_SESSION, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.modifySessions(s.pid, h.wire.parseFrom(body, PB_ImModifySessionReq.class));
            }
        });
    }

    /** The conversation of a stored message as seen by pid ("p" + peer or "g" + gid). */
    private static String conversation(Store.ChatMessage m, long pid) {
        return m.gid != 0 ? "g" + m.gid : "p" + (m.fromPid == pid ? m.toPid : m.fromPid);
    }

    /** pid's conversations with their newest message id, newest last; his groups' messages count too. */
    private Map<String, Long> newest(long pid) {
        Map<String, Long> newest = new LinkedHashMap<String, Long>();
        List<Store.ChatMessage> all = new ArrayList<Store.ChatMessage>(store.userMessages(pid, 0));
        for (Store.Group g : store.groupsOf(pid)) {
            all.addAll(store.groupMessages(g.gid, 0, false, 0));
        }
        for (Store.ChatMessage m : all) {
            String key = conversation(m, pid);
            Long old = newest.get(key);
            newest.put(key, old == null ? m.id : Math.max(old, m.id));
        }
        return newest;
    }

    /**
     * The conversations on pid's list: each one with messages, but for one he took off and that had
     * no newer message since; its read mark is the last message he read or sent in it. The version
     * grows with his messages and his reported changes.
     */
    private synchronized PB_ImGetSessionListRsp sessionList(long pid) {
        Map<String, Long> read = marks(reads, pid);
        Map<String, Long> off = marks(removed, pid);
        List<PB_ImSession> sessions = new ArrayList<PB_ImSession>();
        int messages = 0;
        for (Map.Entry<String, Long> e : newest(pid).entrySet()) {
            String key = e.getKey();
            if (off.containsKey(key) && off.get(key) >= e.getValue()) {
                continue;
            }
            long mark = read.containsKey(key) ? read.get(key) : 0;
            for (Store.ChatMessage m : key.startsWith("g") ? store.groupMessages(Long.parseLong(key.substring(1)), 0, false, 0)
                    : store.userMessages(pid, 0)) {
                if (key.equals(conversation(m, pid))) {
                    messages++;
                    if (m.fromPid == pid) {
                        mark = Math.max(mark, m.id);
                    }
                }
            }
            PB_ImSession session = new PB_ImSession();
            if (key.startsWith("g")) {
                session.gid = Long.parseLong(key.substring(1));
            } else {
                session.pid = Long.parseLong(key.substring(1));
            }
            session.read_mid = mark;
            sessions.add(session);
        }
        PB_ImGetSessionListRsp rsp = new PB_ImGetSessionListRsp();
        rsp.result = 0;
        rsp.sessions = sessions;
        rsp.version = messages + (changes.containsKey(pid) ? changes.get(pid) : 0);
        return rsp;
    }

    /**
     * A group's messages after in_msg_id that others sent (pid's unread ones from his read mark),
     * or with total_flag all its messages. Success leaves result out: the app takes 0 as failure.
     */
    private PB_ImGetGroupMsgNumRsp groupMsgNum(long pid, PB_ImGetGroupMsgNumReq req) {
        PB_ImGetGroupMsgNumRsp rsp = new PB_ImGetGroupMsgNumRsp();
        Store.Group g = req.gid == null ? null : store.groups.get(req.gid);
        if (req.gid == null) {
            rsp.result = ErrorCodes.ARGUMENTS_ERROR;
        } else if (g == null || !g.pids.contains(pid)) {
            rsp.result = g == null ? ErrorCodes.NOT_EXIST : ErrorCodes.ERR_NO_PERMISSION;
        } else {
            boolean total = req.total_flag != null && req.total_flag > 0;
            long after = req.in_msg_id == null ? 0 : req.in_msg_id;
            int num = 0;
            for (Store.ChatMessage m : store.groupMessages(g.gid, total ? 0 : after, false, 0)) {
                if (total || m.fromPid != pid) {
                    num++;
                }
            }
            rsp.num = num;
        }
        return rsp;
    }

    /** pid has read the conversation up to readMid (a mark never goes back); result left out on success. */
    private synchronized MoaServer.ResultOnly markRead(long pid, String key, Long readMid) {
        if (readMid == null || readMid <= 0) {
            return new MoaServer.ResultOnly(ErrorCodes.ARGUMENTS_ERROR);
        }
        Map<String, Long> read = marks(reads, pid);
        if (!read.containsKey(key) || read.get(key) < readMid) {
            read.put(key, readMid);
            changes.put(pid, (changes.containsKey(pid) ? changes.get(pid) : 0) + 1);
        }
        return new MoaServer.ResultOnly();
    }

    /** op 1 takes the listed conversations off pid's list (until a newer message), op 0 puts them back. */
    private synchronized MoaServer.ResultOnly modifySessions(long pid, PB_ImModifySessionReq req) {
        if (req.op == null || req.op < 0 || req.op > 1 || req.sessions == null || req.sessions.isEmpty()) {
            return new MoaServer.ResultOnly(ErrorCodes.ARGUMENTS_ERROR);
        }
        Map<String, Long> off = marks(removed, pid);
        Map<String, Long> newest = newest(pid);
        for (PB_ImSession session : req.sessions) {
            String key = session.gid != null && session.gid != 0 ? "g" + session.gid : "p" + session.pid;
            if (req.op == 1) {
                off.put(key, newest.containsKey(key) ? newest.get(key) : 0L);
            } else {
                off.remove(key);
            }
        }
        changes.put(pid, (changes.containsKey(pid) ? changes.get(pid) : 0) + 1);
        return new MoaServer.ResultOnly(0);
    }
    /**
     * A page of pid's earlier one-to-one messages with the peer: the newest count before start_id (all
     * when none), oldest first.
     */
    private PB_ImRoamUserMsgRsp roamUser(long pid, PB_ImRoamUserMsgReq req) throws IOException {
        PB_ImRoamUserMsgRsp rsp = new PB_ImRoamUserMsgRsp();
        if (!store.isBought("imRecordRoam")) {
            rsp.result = ErrorCodes.PRODUCT_NOT_BOUGHT;
        } else if (req.pid == null || !store.persons.containsKey(req.pid)) {
            rsp.result = ErrorCodes.NOT_EXIST;
        } else {
            List<Store.ChatMessage> before = new ArrayList<Store.ChatMessage>();
            for (Store.ChatMessage m : store.userMessages(pid, 0)) {
                if (("p" + req.pid).equals(conversation(m, pid)) && (req.start_id == null || req.start_id <= 0 || m.id < req.start_id)) {
                    before.add(m);
                }
            }
            List<Store.ChatMessage> page = before.subList(Math.max(0, before.size() - count(req.count)), before.size());
            rsp.msgs = new ArrayList<PB_ImUserMessage>();
            for (Store.ChatMessage m : page) {
                rsp.msgs.add(wire.parseFrom(m.body, PB_ImUserMessage.class));
            }
            rsp.next_id = page.size() < before.size() ? page.get(0).id : 0L;
        }
        return rsp;
    }

    /** As roamUser, for a group pid belongs to. */
    private PB_ImRoamGroupMsgRsp roamGroup(long pid, PB_ImRoamGroupMsgReq req) throws IOException {
        PB_ImRoamGroupMsgRsp rsp = new PB_ImRoamGroupMsgRsp();
        Store.Group g = req.gid == null ? null : store.groups.get(req.gid);
        if (!store.isBought("imRecordRoam")) {
            rsp.result = ErrorCodes.PRODUCT_NOT_BOUGHT;
        } else if (g == null || !g.pids.contains(pid)) {
            rsp.result = g == null ? ErrorCodes.NOT_EXIST : ErrorCodes.ERR_NO_PERMISSION;
        } else {
            int count = count(req.count);
            // newest first, one more than the page to know whether older ones remain
            List<Store.ChatMessage> newest = store.groupMessages(g.gid, req.start_id == null ? 0 : req.start_id, true, count + 1);
            List<Store.ChatMessage> page = newest.subList(0, Math.min(count, newest.size()));
            rsp.msgs = new ArrayList<PB_ImGroupMessage>();
            for (int i = page.size() - 1; i >= 0; i--) {
                rsp.msgs.add(wire.parseFrom(page.get(i).body, PB_ImGroupMessage.class));
            }
            rsp.next_id = newest.size() > count ? page.get(page.size() - 1).id : 0L;
        }
        return rsp;
    }

    private static int count(Integer asked) {
        return asked == null || asked <= 0 ? ROAM_PAGE : asked;
    }

    /** Keeps the cursors pid's client reports; a group he is not in is refused. */
    private synchronized MoaServer.ResultOnly reportSync(long pid, PB_ImReportSyncInfo req) {
        Map<String, Long> cursors = marks(synced, pid);
        for (PB_ImReportGroupSyncInfo info : req.group_infos == null ? new ArrayList<PB_ImReportGroupSyncInfo>() : req.group_infos) {
            Store.Group g = info.gid == null ? null : store.groups.get(info.gid);
            if (g == null || !g.pids.contains(pid)) {
                return new MoaServer.ResultOnly(g == null ? ErrorCodes.NOT_EXIST : ErrorCodes.ERR_NO_PERMISSION);
            }
        }
        if (req.in_msg_id != null) {
            cursors.put("u", req.in_msg_id);
        }
        for (PB_ImReportGroupSyncInfo info : req.group_infos == null ? new ArrayList<PB_ImReportGroupSyncInfo>() : req.group_infos) {
            cursors.put("g" + info.gid, info.in_msg_id);
        }
        return new MoaServer.ResultOnly(0);
    }

    private static Map<String, Long> marks(Map<Long, Map<String, Long>> byPerson, long pid) {
        Map<String, Long> m = byPerson.get(pid);
        if (m == null) {
            m = new HashMap<String, Long>();
            byPerson.put(pid, m);
        }
        return m;
    }

    /**
     * Stores a text from fromPid to toPid as POST_USER_MSG does and pushes it to the receiver's
     * sessions; returns the message id (0 when either person does not exist).
     */
    public static long postText(MoaServer server, long fromPid, long toPid, String text) {
        Store store = server.store;
        Store.Person from = store.persons.get(fromPid);
        if (from == null || store.persons.get(toPid) == null) {
            return 0;
        }
        PB_ImUserMessage msg = new PB_ImUserMessage();
        msg.atts = textAttachments(text);
        msg.to_pid = toPid;
        msg.client_msg_id = store.newId(); // the id the other client gave its message
        Handlers.deliverUserMessage(server, from, msg);
        return msg.msg_id;
    }

    /** The last message id pid reported read with peer (0 when none), for tests and the server's console. */
    public static long readMark(MoaServer server, long pid, long peer) {
        ChatHandlers h;
        synchronized (BY_SERVER) {
            h = BY_SERVER.get(server);
        }
        synchronized (h) {
            Long mark = marks(h.reads, pid).get("p" + peer);
            return mark == null ? 0 : mark;
        }
    }

    /** A text as the app's clients send it: one attachment of type 10001, typeinfo "text", the JSON {"text": ...}. */
    static List<PB_Attachment> textAttachments(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("text", text);
        byte[] value = json.toString().getBytes(StandardCharsets.UTF_8);
        PB_Attachment att = new PB_Attachment();
        att.type = TEXT_ATTACHMENT;
        att.typeinfo = ByteString.of("text".getBytes(StandardCharsets.UTF_8));
        att.value = ByteString.of(value);
        att.size = (long) value.length;
        List<PB_Attachment> atts = new ArrayList<PB_Attachment>();
        atts.add(att);
        return atts;
    }

    /** The stored user messages from fromPid to toPid, oldest first. */
    public static List<PB_ImUserMessage> userMessages(MoaServer server, long fromPid, long toPid) throws IOException {
        List<PB_ImUserMessage> list = new ArrayList<PB_ImUserMessage>();
        Wire wire = new Wire();
        for (Store.ChatMessage m : server.store.userMessages(fromPid, 0)) {
            if (m.fromPid == fromPid && m.toPid == toPid) {
                list.add(wire.parseFrom(m.body, PB_ImUserMessage.class));
            }
        }
        return list;
    }

    /** The bytes kept for an uploaded file's hash (null when none arrived), for tests and the server's console. */
    public static byte[] fileBytes(MoaServer server, String hash) {
        Store.StoredFile f = hash == null ? null : server.store.files.get(hash);
        return f == null ? null : f.bytes;
    }

    /** The text of a message's text attachments (or of its legacy text contents). */
    public static String text(PB_ImUserMessage msg) {
        StringBuilder sb = new StringBuilder();
        if (msg.atts != null) {
            for (PB_Attachment a : msg.atts) {
                if (a.typeinfo != null && "text".equals(new String(a.typeinfo.toByteArray(), StandardCharsets.UTF_8)) && a.value != null) {
                    JsonObject o = new JsonParser().parse(new String(a.value.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
                    sb.append(o.has("text") ? o.get("text").getAsString() : "");
                }
            }
        }
        if (msg.contents != null) {
            for (PB_Content c : msg.contents) {
                if (c.txt != null && c.txt.txt != null) {
                    sb.append(c.txt.txt);
                }
            }
        }
        return sb.toString();
    }
}
