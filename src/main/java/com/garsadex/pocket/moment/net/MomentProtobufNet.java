/*
 * Blocking client for the work-moment requests of server 69. Each method builds a Wire request and
 * calls send with its protocol code and response class. send serializes the request and passes it
 * to RequestSender. It throws MomentNetException on a nonzero transport code or an empty body, and
 * otherwise parses the body. Most callers get the raw response and must check its result field;
 * del turns the answer into callback calls instead. toPb, fromPb and toCategories convert between
 * the app's Moment and MomentCategory and the protobuf types. The class keeps no state.
 */
package com.garsadex.pocket.moment.net;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.common.StreamUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.moment.pojo.Moment;
import com.garsadex.pocket.moment.pojo.MomentCategory;
import com.garsadex.pocket.moment.vo.MomentDeleteResult;
import com.garsadex.pocket.protobuf.PB_WorkMoment;
import com.garsadex.pocket.protobuf.PB_WorkMomentAddReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentAddRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentCategory;
import com.garsadex.pocket.protobuf.PB_WorkMomentCond;
import com.garsadex.pocket.protobuf.PB_WorkMomentBlackReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentBlackRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentChangeBlackReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentChangeBlackRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentCheckBlackReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentCheckBlackRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentCheckReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentCheckRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentDelReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentDelRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetCategoryReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetCategoryRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetFixedCategoryReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetFixedCategoryRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentListReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentListRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentSetCategoryReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentSetCategoryRsp;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Moment requests sent to the server (服务 69): publish, the list, one moment, delete, the new-moment
 * check, the blacklist and the labels. The calls block; run them off the main thread.
 */
public class MomentProtobufNet {

    /**
     * Every request in this class is sent to this server number through send.
     */
    private static final short SERVER = 69;
    /** 协议号：ProtocolCodes 中没有的同事圈命令 */
    public static final int WM_ADD = 0x45000004; // 69/4
    public static final int WM_LIST = 0x45000005; // 69/5
    public static final int WM_GET = 0x45000006; // 69/6

    /** Deletes the moments with these server ids; the callback gets one MomentDeleteResult per id. */
    public static void del(List<Long> serverIds, Callback callback) throws IOException {
        PB_WorkMomentDelReq req = new PB_WorkMomentDelReq();
        // The answer is matched back to these ids, so results come out in the same order as this
        // list.
        req.wmids = serverIds;
        // ProtocolCodes.rf is the delete command code, used as it stands.
        PB_WorkMomentDelRsp rsp = send(ProtocolCodes.rf, req, PB_WorkMomentDelRsp.class);
        // A nonzero request-level result fails the whole call with that code and gives no per-id
        // list. A null result counts as success.
        if (rsp.result != null && rsp.result != 0) {
            CallbackUtils.errorCallback(callback, rsp.result);
            return;
        }
        List<MomentDeleteResult> results = new ArrayList<MomentDeleteResult>();
        for (Long id : serverIds) {
            int code = 0;
            if (rsp.failed != null) {
                // Each failure entry is checked. An id that is not listed keeps code 0, and when
                // an id is listed twice the last entry wins. Example: ids [7, 9] with failed
                // [{wmid 9, result 5}] gives (7, 0) and (9, 5).
                for (PB_WorkMomentDelRsp.PB_DelFail fail : rsp.failed) {
                    code = id.equals(fail.wmid) ? fail.result : code;
                }
            }
            results.add(new MomentDeleteResult(id, code));
        }
        CallbackUtils.successCallback(callback, results);
    }

    /** Whether a moment came in that the user has not read. */
    public static PB_WorkMomentCheckRsp check() throws IOException {
        // Returned raw; the caller reads result and new_wm.
        return send(ProtocolCodes.MOMENT_CHECK, new PB_WorkMomentCheckReq(), PB_WorkMomentCheckRsp.class);
    }

    /** Whether the user may publish (not on the company's blacklist). */
    public static PB_WorkMomentCheckBlackRsp checkBlack() throws IOException {
        return send(ProtocolCodes.MOMENT_CHECK_BLACK, new PB_WorkMomentCheckBlackReq(), PB_WorkMomentCheckBlackRsp.class);
    }

    public static PB_WorkMomentBlackRsp blacklist() throws IOException {
        return send(ProtocolCodes.MOMENT_GET_BLACK, new PB_WorkMomentBlackReq(), PB_WorkMomentBlackRsp.class);
    }

    /** Replaces the company's blacklist with these persons. */
    public static PB_WorkMomentChangeBlackRsp changeBlacklist(List<Long> pids) throws IOException {
        PB_WorkMomentChangeBlackReq req = new PB_WorkMomentChangeBlackReq();
        // The whole list is sent; persons left out of it are dropped from the blacklist.
        req.pids = pids;
        return send(ProtocolCodes.MOMENT_CHANGE_BLACK, req, PB_WorkMomentChangeBlackRsp.class);
    }

    public static PB_WorkMomentGetCategoryRsp categories() throws IOException {
        return send(ProtocolCodes.MOMENT_GET_CATEGORY, new PB_WorkMomentGetCategoryReq(), PB_WorkMomentGetCategoryRsp.class);
    }

    /** Replaces the labels; version is the one the labels were read at. */
    public static PB_WorkMomentSetCategoryRsp setCategories(List<MomentCategory> categories, long version)
            throws IOException {
        PB_WorkMomentSetCategoryReq req = new PB_WorkMomentSetCategoryReq();
        // Only the label text of each category is copied into the request; categries is the field
        // name of the protobuf class.
        req.categries = new ArrayList<PB_WorkMomentCategory>();
        for (MomentCategory c : categories) {
            PB_WorkMomentCategory pc = new PB_WorkMomentCategory();
            pc.category = c.category;
            req.categries.add(pc);
        }
        // The version the labels were read at is sent back with the new list.
        req.version = version;
        return send(ProtocolCodes.MOMENT_SET_CATEGORY, req, PB_WorkMomentSetCategoryRsp.class);
    }

    public static PB_WorkMomentGetFixedCategoryRsp fixedCategories() throws IOException {
        return send(ProtocolCodes.MOMENT_GET_FIXED_CATEGORY, new PB_WorkMomentGetFixedCategoryReq(),
                PB_WorkMomentGetFixedCategoryRsp.class);
    }

    /** The labels of the answer as the screens take them. */
    public static List<MomentCategory> toCategories(List<PB_WorkMomentCategory> pbs) {
        List<MomentCategory> categories = new ArrayList<MomentCategory>();
        // A null list gives an empty list, so callers never get null.
        if (pbs != null) {
            for (PB_WorkMomentCategory pc : pbs) {
                categories.add(new MomentCategory(pc.category));
            }
        }
        return categories;
    }

    /** Publishes the moment; the answer carries its server id, time and version. */
    public static PB_WorkMomentAddRsp add(Moment moment) throws IOException {
        PB_WorkMomentAddReq req = new PB_WorkMomentAddReq();
        // toPb leaves wmid unset for a moment without a server id.
        req.workmoment = toPb(moment);
        return send(WM_ADD, req, PB_WorkMomentAddRsp.class);
    }

    /** A page older than lastServerId (newest when 0); onlyPid &gt; 0: that person's; category: with it. */
    public static PB_WorkMomentListRsp list(long lastServerId, int count, long onlyPid, String category)
            throws IOException {
        PB_WorkMomentListReq req = new PB_WorkMomentListReq();
        req.count = count;
        // A value of 0 or below leaves wmid unset, which asks for the newest page.
        if (lastServerId > 0) {
            req.wmid = lastServerId;
        }
        // cond is attached only when there is at least one filter, and both filters can apply
        // together. Example: list(120, 20, 55, "x") sends wmid 120, count 20, pids [55] and
        // categories ["x"]; list(0, 20, 0, null) sends only the count.
        if (onlyPid > 0 || (category != null && category.length() > 0)) {
            req.cond = new PB_WorkMomentCond();
            if (onlyPid > 0) {
                req.cond.pids = single(onlyPid);
            }
            if (category != null && category.length() > 0) {
                List<String> categories = new ArrayList<String>();
                categories.add(category);
                req.cond.categories = categories;
            }
        }
        return send(WM_LIST, req, PB_WorkMomentListRsp.class);
    }

    public static PB_WorkMomentGetRsp get(long serverId) throws IOException {
        PB_WorkMomentGetReq req = new PB_WorkMomentGetReq();
        req.wmid = serverId;
        return send(WM_GET, req, PB_WorkMomentGetRsp.class);
    }

    /** Sends the request; a transport error or an empty answer throws MomentNetException with its code. */
    private static <R extends Message> R send(int code, Message req, Class<R> rspClass) throws IOException {
        MoaResult result = new MoaResult();
        // RequestSender fills result with the answer body and returns a transport code, where 0
        // means it went through.
        int rc = RequestSender.send(SERVER, code, req.toByteArray(), result);
        if (rc != 0) {
            // The transport code becomes errorCode, so callers can report the real failure and not
            // a generic one.
            throw new MomentNetException(rc);
        }
        if (StreamUtils.isStreamNull(result.objectBytes)) {
            // A missing or empty body is reported as DEFAULT_ERROR.
            throw new MomentNetException(ErrorCodes.DEFAULT_ERROR);
        }
        // A body that does not parse as rspClass makes Wire throw an IOException to the caller.
        return new Wire().parseFrom(result.objectBytes, rspClass);
    }

    /** A request the transport could not complete, with its error code. */
    public static class MomentNetException extends IOException {
        public final int errorCode;

        public MomentNetException(int errorCode) {
            super("moment request failed: " + errorCode);
            this.errorCode = errorCode;
        }
    }

    public static PB_WorkMoment toPb(Moment moment) {
        PB_WorkMoment pb = new PB_WorkMoment();
        // Only a moment that already has a server id sends wmid; a new moment leaves it unset.
        if (moment.serverId > 0) {
            pb.wmid = moment.serverId;
        }
        pb.content = moment.content;
        pb.wm_gids = moment.gids;
        pb.wm_pids = moment.pids;
        // A null category list leaves the field unset, while an empty list sends an empty list.
        if (moment.categories != null) {
            pb.categories = new ArrayList<PB_WorkMomentCategory>();
            for (MomentCategory c : moment.categories) {
                PB_WorkMomentCategory pc = new PB_WorkMomentCategory();
                pc.category = c.category;
                pb.categories.add(pc);
            }
        }
        // Attachments are sent only when there is at least one; null and empty both leave atts
        // unset.
        if (moment.attachmentList != null && !moment.attachmentList.isEmpty()) {
            pb.atts = AttachmentConverter.attachmentsToPb(moment.attachmentList);
        }
        return pb;
    }

    public static Moment fromPb(PB_WorkMoment pb) {
        Moment moment = new Moment();
        // Fields the server left out become 0, or null for createdBy, and are not left unset.
        moment.serverId = pb.wmid == null ? 0 : pb.wmid;
        moment.uid = pb.pid == null ? 0 : pb.pid;
        moment.createdBy = pb.pid == null ? null : String.valueOf(pb.pid);
        // The protobuf version is narrowed to an int.
        moment.version = pb.version == null ? 0 : pb.version.intValue();
        moment.content = pb.content;
        moment.gids = pb.wm_gids;
        moment.pids = pb.wm_pids;
        moment.createdTime = pb.publish_time == null ? 0 : pb.publish_time;
        // A moment that came from the server is always marked as sent.
        moment.sendStatus = SendStatus.SUCCESS;
        if (pb.categories != null) {
            moment.categories = new ArrayList<MomentCategory>();
            for (PB_WorkMomentCategory pc : pb.categories) {
                MomentCategory c = new MomentCategory();
                c.category = pc.category;
                moment.categories.add(c);
            }
        }
        if (pb.atts != null) {
            moment.attachmentList = AttachmentConverter.fromPbAttachments(pb.atts);
        }
        return moment;
    }

    private static List<Long> single(long id) {
        List<Long> list = new ArrayList<Long>();
        list.add(id);
        return list;
    }
}
