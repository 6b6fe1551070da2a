// Stand-in for the company server (not part of the app): its reply service (server type 22, the
// codes of the app's ProtocolCodes CMD_*_REPLY*, CMD_GET_NUMS, CMD_SET_LIKE, sent by ReplyRequests).
// Comments and likes on any module's items (notices, work reports, field visits, customer and
// sales talks, moments, tasks): adding, deleting one's own, liking and unliking, the counts, the
// replies of one item (newest first) and of several. Kept in the Store's records (collection
// "reply"): the PB_RpReply as the server completed it; a like is a reply of type LIKE.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_ImUserMessage;
import com.garsadex.pocket.protobuf.PB_RpAddReplyReq;
import com.garsadex.pocket.protobuf.PB_RpAddReplyRsp;
import com.garsadex.pocket.protobuf.PB_RpBatchGetReplysReq;
import com.garsadex.pocket.protobuf.PB_RpBatchGetReplysRsp;
import com.garsadex.pocket.protobuf.PB_RpDelReplyReq;
import com.garsadex.pocket.protobuf.PB_RpDelReplyRsp;
import com.garsadex.pocket.protobuf.PB_RpGetNumsReq;
import com.garsadex.pocket.protobuf.PB_RpGetNumsRsp;
import com.garsadex.pocket.protobuf.PB_RpGetReplysReq;
import com.garsadex.pocket.protobuf.PB_RpGetReplysRsp;
import com.garsadex.pocket.protobuf.PB_RpModule;
import com.garsadex.pocket.protobuf.PB_RpReply;
import com.garsadex.pocket.protobuf.PB_RpSetLikeReq;
import com.garsadex.pocket.protobuf.PB_RpSetLikeRsp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.wire.ByteString;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The reply handlers, and readers of the stored replies. */
public final class ReplyHandlers {

    static final String REPLIES = "reply";

    /**
     * The account (data.json's 评论, no member) that tells a report's or visit's writer of a comment
     * on it; the app's UnReadCommentActivity lists its messages.
     */
    static final long COMMENT_ACCOUNT = 1055495L;

    private final Store store;
    private final Wire wire = new Wire();
    private MoaServer server; // set when registered: the comment account's messages go through it

    private ReplyHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final ReplyHandlers h = new ReplyHandlers(server.store);
        h.server = server;
        server.on(ProtocolCodes.CMD_ADD_REPLY, (s, body) -> h.add(s, h.wire.parseFrom(body, PB_RpAddReplyReq.class)));
        server.on(ProtocolCodes.CMD_DEL_REPLY, (s, body) -> h.delete(s, h.wire.parseFrom(body, PB_RpDelReplyReq.class)));
        server.on(ProtocolCodes.CMD_SET_LIKE, (s, body) -> h.setLike(s, h.wire.parseFrom(body, PB_RpSetLikeReq.class)));
        server.on(ProtocolCodes.CMD_GET_NUMS, (s, body) -> h.nums(h.wire.parseFrom(body, PB_RpGetNumsReq.class)));
        server.on(ProtocolCodes.CMD_GET_REPLYS, (s, body) -> h.replies(h.wire.parseFrom(body, PB_RpGetReplysReq.class)));
        server.on(ProtocolCodes.CMD_BATCH_GET_REPLYS, (s, body) -> h.batch(h.wire.parseFrom(body, PB_RpBatchGetReplysReq.class)));
    }

    /** Every stored reply, comments and likes, oldest first (for tests and tools). */
    public static List<PB_RpReply> all(Store store) throws IOException {
        return new ReplyHandlers(store).of(null, 0);
    }

    /** The replies (comments and likes) of one item of a module, oldest first. */
    static List<PB_RpReply> of(Store store, PB_RpModule module, long subid) throws IOException {
        return new ReplyHandlers(store).of(module, subid);
    }

    /**
     * A comment needs text or attachments; a like is kept once per person. A moment's reply needs
     * the moment. The author is the session's person.
     */
    private synchronized PB_RpAddReplyRsp add(Session s, PB_RpAddReplyReq req) throws IOException {
        PB_RpAddReplyRsp rsp = new PB_RpAddReplyRsp();
        PB_RpReply r = req.reply;
        if (r == null || r.subid == null || r.subid <= 0) {
            rsp.result = ErrorCodes.ARGUMENTS_ERROR;
            return rsp;
        }
        if (!subjectExists(r.module, r.subid)) {
            rsp.result = ErrorCodes.CONTENT_NOT_EXIST;
            return rsp;
        }
        PB_RpReply stored;
        if (r.type == PB_RpReply.PB_Type.LIKE) {
            stored = like(s, r.module, r.subid, r.subuid);
        } else {
            if (text(r.content).isEmpty() && (r.atts == null || r.atts.isEmpty())) {
                rsp.result = ErrorCodes.ARGUMENTS_ERROR;
                return rsp;
            }
            stored = save(s, r.module, r.subid, r.subuid, PB_RpReply.PB_Type.TXT, r.content, r.reply_to, r);
            tellWriter(s, stored);
        }
        rsp.result = 0;
        rsp.rid = stored.rid;
        rsp.publish_time = stored.publish_time;
        return rsp;
    }

    /** Only the author deletes a reply; the answer lists the ones that failed. */
    private synchronized PB_RpDelReplyRsp delete(Session s, PB_RpDelReplyReq req) throws IOException {
        PB_RpDelReplyRsp rsp = new PB_RpDelReplyRsp();
        rsp.fails = new ArrayList<PB_RpDelReplyRsp.PB_DelFail>();
        if (req.dels == null || req.dels.isEmpty()) {
            rsp.result = ErrorCodes.ARGUMENTS_ERROR;
            return rsp;
        }
        for (PB_RpDelReplyReq.PB_Del del : req.dels) {
            JsonObject record = del.rid == null ? null : store.record(REPLIES, del.rid);
            PB_RpReply r = record == null ? null : decode(record);
            int result = 0;
            if (r == null || r.module != req.module || (del.subid != null && !del.subid.equals(r.subid))) {
                result = ErrorCodes.CONTENT_NOT_EXIST;
            } else if (r.uid == null || r.uid != s.pid) {
                result = ErrorCodes.NO_PERMISSION;
            } else {
                store.deleteRecord(REPLIES, r.rid);
                MoaServer.log("reply " + r.rid + " deleted by pid " + s.pid);
            }
            if (result != 0) {
                PB_RpDelReplyRsp.PB_DelFail fail = new PB_RpDelReplyRsp.PB_DelFail();
                fail.rid = del.rid;
                fail.result = result;
                rsp.fails.add(fail);
            }
        }
        rsp.result = rsp.fails.isEmpty() ? 0 : rsp.fails.get(0).result;
        return rsp;
    }

    /** Like: the person's like (made once); dislike: drops it. The answer carries the like's id. */
    private synchronized PB_RpSetLikeRsp setLike(Session s, PB_RpSetLikeReq req) throws IOException {
        PB_RpSetLikeRsp rsp = new PB_RpSetLikeRsp();
        if (req.subid == null || req.subid <= 0) {
            rsp.result = ErrorCodes.ARGUMENTS_ERROR;
            return rsp;
        }
        if (req.oper == PB_RpSetLikeReq.PB_Oper.DISLIKE) {
            PB_RpReply mine = likeOf(req.module, req.subid, s.pid);
            if (mine != null) {
                store.deleteRecord(REPLIES, mine.rid);
                MoaServer.log("like " + mine.rid + " withdrawn by pid " + s.pid);
                rsp.rid = mine.rid;
            }
            rsp.result = 0;
            return rsp;
        }
        if (!subjectExists(req.module, req.subid)) {
            rsp.result = ErrorCodes.CONTENT_NOT_EXIST;
            return rsp;
        }
        rsp.rid = like(s, req.module, req.subid, req.subuid).rid;
        rsp.result = 0;
        return rsp;
    }

    private synchronized PB_RpGetNumsRsp nums(PB_RpGetNumsReq req) throws IOException {
        PB_RpGetNumsRsp rsp = new PB_RpGetNumsRsp();
        rsp.result = 0;
        rsp.nums = new ArrayList<PB_RpGetNumsRsp.PB_Num>();
        if (req.subids != null) {
            for (Long subid : req.subids) {
                PB_RpGetNumsRsp.PB_Num num = new PB_RpGetNumsRsp.PB_Num();
                num.subid = subid;
                num.like_num = 0;
                num.reply_num = 0;
                for (PB_RpReply r : of(req.module, subid == null ? -1 : subid)) {
                    if (r.type == PB_RpReply.PB_Type.LIKE) {
                        num.like_num++;
                    } else {
                        num.reply_num++;
                    }
                }
                rsp.nums.add(num);
            }
        }
        return rsp;
    }

    /** A page of one item's comments, newest first, older than prev_id; next_id: held ids now gone. */
    private synchronized PB_RpGetReplysRsp replies(PB_RpGetReplysReq req) throws IOException {
        PB_RpGetReplysRsp rsp = new PB_RpGetReplysRsp();
        List<PB_RpReply> page = new ArrayList<PB_RpReply>();
        List<PB_RpReply> all = req.subid == null ? new ArrayList<PB_RpReply>() : of(req.module, req.subid);
        for (PB_RpReply r : all) {
            if (r.type != PB_RpReply.PB_Type.LIKE && (req.prev_id == null || r.rid < req.prev_id)) {
                page.add(r);
            }
        }
        Collections.sort(page, new Comparator<PB_RpReply>() {
            public int compare(PB_RpReply a, PB_RpReply b) {
                return Long.compare(b.rid, a.rid);
            }
        });
        int count = req.count == null || req.count <= 0 ? page.size() : Math.min(req.count, page.size());
        rsp.result = 0;
        rsp.replys = new ArrayList<PB_RpReply>(page.subList(0, count));
        rsp.dels = gone(req.next_id, all);
        return rsp;
    }

    /** Each item's replies (comments and likes) and the held ids now gone. */
    private synchronized PB_RpBatchGetReplysRsp batch(PB_RpBatchGetReplysReq req) throws IOException {
        PB_RpBatchGetReplysRsp rsp = new PB_RpBatchGetReplysRsp();
        rsp.result = 0;
        rsp.subrsps = new ArrayList<PB_RpBatchGetReplysRsp.PB_SubRsp>();
        if (req.subreqs != null) {
            for (PB_RpBatchGetReplysReq.PB_SubReq sub : req.subreqs) {
                PB_RpBatchGetReplysRsp.PB_SubRsp subRsp = new PB_RpBatchGetReplysRsp.PB_SubRsp();
                subRsp.subid = sub.subid;
                subRsp.replys = sub.subid == null ? new ArrayList<PB_RpReply>() : of(req.module, sub.subid);
                subRsp.dels = gone(sub.local_rids, subRsp.replys);
                rsp.subrsps.add(subRsp);
            }
        }
        return rsp;
    }

    // ---------------------------------------------------------------- helpers

    private PB_RpReply like(Session s, PB_RpModule module, long subid, Long subuid) throws IOException {
        PB_RpReply mine = likeOf(module, subid, s.pid);
        if (mine != null) {
            return mine;
        }
        return save(s, module, subid, subuid, PB_RpReply.PB_Type.LIKE, null, null, null);
    }

    private PB_RpReply likeOf(PB_RpModule module, long subid, long pid) throws IOException {
        for (PB_RpReply r : of(module, subid)) {
            if (r.type == PB_RpReply.PB_Type.LIKE && r.uid != null && r.uid == pid) {
                return r;
            }
        }
        return null;
    }

    private PB_RpReply save(Session s, PB_RpModule module, long subid, Long subuid, PB_RpReply.PB_Type type,
                            String content, List<Long> replyTo, PB_RpReply sent) {
        PB_RpReply r = new PB_RpReply();
        r.rid = store.newId();
        r.module = module == null ? PB_RpModule.NOTIFY : module;
        r.subid = subid;
        r.subuid = subuid;
        r.did = store.company.did;
        r.uid = s.pid;
        r.type = type;
        r.content = content;
        r.reply_to = replyTo == null ? new ArrayList<Long>() : replyTo;
        r.publish_time = System.currentTimeMillis();
        if (sent != null) {
            r.atts = sent.atts;
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", r.rid);
        record.addProperty("subid", subid);
        record.addProperty("pb", Base64.getEncoder().encodeToString(r.toByteArray()));
        store.saveRecord(REPLIES, record, s.pid);
        MoaServer.log((type == PB_RpReply.PB_Type.LIKE ? "like " : "reply ") + r.rid + " on " + r.module + " "
                + subid + " by pid " + s.pid);
        return r;
    }

    /**
     * A comment on someone else's work report or field visit: the comment account sends its writer
     * (subuid) a message, a commonReply attachment {type ("wrkReport" or "legwork"), sid (the item),
     * subUid, content, pubName}.
     */
    private void tellWriter(Session s, PB_RpReply r) {
        String type = r.module == PB_RpModule.WORKREPORT ? "wrkReport" : r.module == PB_RpModule.LEGWORK ? "legwork" : null;
        Store.Person author = store.persons.get(s.pid);
        Store.Person account = store.persons.get(COMMENT_ACCOUNT);
        if (type == null || r.subuid == null || r.subuid == s.pid || author == null || account == null) {
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("sid", String.valueOf(r.subid));
        message.addProperty("subUid", r.subuid);
        JsonObject content = new JsonObject();
        content.addProperty("text", text(r.content));
        message.add("content", content);
        message.addProperty("pubName", author.name);
        byte[] value = message.toString().getBytes(StandardCharsets.UTF_8);
        PB_Attachment att = new PB_Attachment();
        att.type = ChatHandlers.TEXT_ATTACHMENT;
        att.typeinfo = ByteString.of("commonReply".getBytes(StandardCharsets.UTF_8));
        att.value = ByteString.of(value);
        att.size = (long) value.length;
        PB_ImUserMessage msg = new PB_ImUserMessage();
        msg.atts = new ArrayList<PB_Attachment>();
        msg.atts.add(att);
        msg.to_pid = r.subuid;
        msg.client_msg_id = store.newId();
        Handlers.deliverUserMessage(server, account, msg);
        MoaServer.log("reply " + r.rid + " told to pid " + r.subuid + " by the comment account");
    }

    /** A moment or a work report must be there; the other modules' items are not checked here. */
    private boolean subjectExists(PB_RpModule module, long subid) {
        if (module == PB_RpModule.WORKMOMENT) {
            return store.record(MomentHandlers.MOMENTS, subid) != null;
        }
        return module != PB_RpModule.WORKREPORT || store.record(WorkReportHandlers.REPORTS, subid) != null;
    }

    /** The text of a comment: the "text" of its JSON content, or the content itself. */
    private static String text(String content) {
        if (content == null) {
            return "";
        }
        try {
            JsonElement e = new JsonParser().parse(content);
            if (e.isJsonObject()) {
                JsonElement t = e.getAsJsonObject().get("text");
                return t == null || t.isJsonNull() ? "" : t.getAsString().trim();
            }
            if (e.isJsonNull()) {
                return "";
            }
        } catch (RuntimeException notJson) {
            // plain text
        }
        return content.trim();
    }

    private static List<Long> gone(List<Long> held, List<PB_RpReply> present) {
        List<Long> dels = new ArrayList<Long>();
        if (held != null) {
            for (Long rid : held) {
                boolean there = false;
                for (PB_RpReply r : present) {
                    there |= r.rid.equals(rid);
                }
                if (!there && rid != null) {
                    dels.add(rid);
                }
            }
        }
        return dels;
    }

    /** module null: every module; subid 0: every item. */
    private List<PB_RpReply> of(PB_RpModule module, long subid) throws IOException {
        List<PB_RpReply> list = new ArrayList<PB_RpReply>();
        for (JsonElement e : subid > 0 ? store.listRecords(REPLIES, "subid", String.valueOf(subid))
                : store.listRecords(REPLIES, null, null)) {
            PB_RpReply r = decode(e.getAsJsonObject());
            if (module == null || r.module == module) {
                list.add(r);
            }
        }
        return list;
    }

    private PB_RpReply decode(JsonObject record) throws IOException {
        return wire.parseFrom(Base64.getDecoder().decode(record.get("pb").getAsString()), PB_RpReply.class);
    }
}
