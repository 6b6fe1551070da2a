package com.garsadex.pocket.moment.net;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.common.StreamUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.moment.pojo.Moment;
import com.garsadex.pocket.moment.pojo.MomentCategory;
import com.garsadex.pocket.protobuf.PB_WorkMoment;
import com.garsadex.pocket.protobuf.PB_WorkMomentAddReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentAddRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentCategory;
import com.garsadex.pocket.protobuf.PB_WorkMomentCond;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentGetRsp;
import com.garsadex.pocket.protobuf.PB_WorkMomentListReq;
import com.garsadex.pocket.protobuf.PB_WorkMomentListRsp;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Moment requests sent to the server (服务 69): publish, the list and one moment. The delete
 * request (PB_WorkMomentDelReq) has no protocol code here, so it cannot be sent: del throws, and
 * the caller drops the request. The calls block; run them off the main thread.
 */
public class MomentProtobufNet {

    private static final short SERVER = 69;
    /** 协议号：ProtocolCodes 中没有的同事圈命令 */
    public static final int WM_ADD = 0x45000004; // 69/4
    public static final int WM_LIST = 0x45000005; // 69/5
    public static final int WM_GET = 0x45000006; // 69/6

    /** Deletes the moments with these server ids; the callback gets one MomentDeleteResult per id. */
    public static void del(List<Long> serverIds, Callback callback) throws IOException {
        throw new IOException("moment delete " + serverIds + ": no protocol code for this request");
    }

    /** Publishes the moment; the answer carries its server id, time and version. */
    public static PB_WorkMomentAddRsp add(Moment moment) throws IOException {
        PB_WorkMomentAddReq req = new PB_WorkMomentAddReq();
        req.workmoment = toPb(moment);
        return send(WM_ADD, req, PB_WorkMomentAddRsp.class);
    }

    /** A page older than lastServerId (newest when 0); onlyPid &gt; 0: that person's; category: with it. */
    public static PB_WorkMomentListRsp list(long lastServerId, int count, long onlyPid, String category)
            throws IOException {
        PB_WorkMomentListReq req = new PB_WorkMomentListReq();
        req.count = count;
        if (lastServerId > 0) {
            req.wmid = lastServerId;
        }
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
        int rc = RequestSender.send(SERVER, code, req.toByteArray(), result);
        if (rc != 0) {
            throw new MomentNetException(rc);
        }
        if (StreamUtils.isStreamNull(result.objectBytes)) {
            throw new MomentNetException(ErrorCodes.DEFAULT_ERROR);
        }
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
        if (moment.serverId > 0) {
            pb.wmid = moment.serverId;
        }
        pb.content = moment.content;
        pb.wm_gids = moment.gids;
        pb.wm_pids = moment.pids;
        if (moment.categories != null) {
            pb.categories = new ArrayList<PB_WorkMomentCategory>();
            for (MomentCategory c : moment.categories) {
                PB_WorkMomentCategory pc = new PB_WorkMomentCategory();
                pc.category = c.category;
                pb.categories.add(pc);
            }
        }
        if (moment.attachmentList != null && !moment.attachmentList.isEmpty()) {
            pb.atts = AttachmentConverter.attachmentsToPb(moment.attachmentList);
        }
        return pb;
    }

    public static Moment fromPb(PB_WorkMoment pb) {
        Moment moment = new Moment();
        moment.serverId = pb.wmid == null ? 0 : pb.wmid;
        moment.uid = pb.pid == null ? 0 : pb.pid;
        moment.createdBy = pb.pid == null ? null : String.valueOf(pb.pid);
        moment.version = pb.version == null ? 0 : pb.version.intValue();
        moment.content = pb.content;
        moment.gids = pb.wm_gids;
        moment.pids = pb.wm_pids;
        moment.createdTime = pb.publish_time == null ? 0 : pb.publish_time;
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
