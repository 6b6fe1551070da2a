/*
 * Converts replies between the Reply model and the PB_RpReply protobuf message, and maps the
 * module enums in both directions. toPb and fromPb hand module mapping to toPbModule and
 * toModuleType, and attachments to AttachmentConverter. Both leave optional fields unset rather
 * than writing empty or zero values. Each module map falls back to NOTIFY for null or unmatched
 * input.
 */
package com.garsadex.pocket.reply.data;

import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.protobuf.PB_RpModule;
import com.garsadex.pocket.protobuf.PB_RpReply;
import com.garsadex.pocket.reply.pojo.Reply;

/**
 * 转换器
 *
 */
public class ReplyConverter {

    /**
     * pojo 转 pb
     */
    public static PB_RpReply toPb(Reply pojo) {
        PB_RpReply pb = new PB_RpReply();
        pb.module = toPbModule(pojo.getModule());
        pb.content = pojo.getContent();
        if (pojo.getServerId() != 0) {//回复没有id的时候是新建的回复
            pb.rid = pojo.getServerId();
        }
        pb.subuid = pojo.getSubUid();
        pb.subid = pojo.getNotificationId();
        if (pojo.getServerId() != 0) {//回复没有id的时候是新建的回复
            pb.did = pojo.getCreateByDid();
            // createdBy holds the user id as text, so "42" becomes 42; a non-numeric value makes
            // Long.parseLong throw NumberFormatException.
            pb.uid = Long.parseLong(pojo.getCreatedBy());
        }

        pb.reply_to = pojo.getReplyToIds();
        Reply.ReplyKind rk = pojo.getType();
        // Any kind other than LIKE, including null, is sent as TXT.
        if (Reply.ReplyKind.LIKE.equals(rk)) {
            pb.type = PB_RpReply.PB_Type.LIKE;
        } else {
            pb.type = PB_RpReply.PB_Type.TXT;
        }

        if (pojo.getPublishTime() > 0) {//有值的加入pb
            pb.publish_time = pojo.getPublishTime();
        }
        // Attachments are sent only when the list is non-empty; an empty list leaves pb.atts
        // unset.
        if (pojo.attachmentList != null && pojo.attachmentList.size() > 0) {
            pb.atts = AttachmentConverter.attachmentsToPb(pojo.attachmentList);
        }
        return pb;
    }


    /**
     * pb转pojo
     */
    public static Reply fromPb(PB_RpReply pb) {
        Reply pojo = new Reply();
        pojo.setContent(pb.content);
        pojo.setModule(toModuleType(pb.module));
        // The protobuf fields are boxed and may be null, so each is copied only when present, and
        // the Reply keeps its default otherwise.
        if (pb.subid != null) {
            pojo.setNotificationId(pb.subid);
        }

        if (pb.subuid != null) {
            pojo.setSubUid(pb.subuid);
        }

        if (pb.rid != null) {
            pojo.setServerId(pb.rid);
        }

        if (pb.uid != null) {
            // The user id becomes text, so uid 42 is stored as "42", the form toPb parses back.
            pojo.setCreatedBy("" + pb.uid);
        }

        if (pb.did != null) {
            pojo.setCreateByDid(pb.did);
        }

        PB_RpReply.PB_Type replyTypePB = pb.type;
        // A type that is neither LIKE nor TXT, or null, leaves the Reply's type untouched.
        if (PB_RpReply.PB_Type.LIKE == replyTypePB) {
            pojo.setType(Reply.ReplyKind.LIKE);
        } else if (PB_RpReply.PB_Type.TXT == replyTypePB) {
            pojo.setType(Reply.ReplyKind.TXT);
        }

        pojo.setmReplyToIds(pb.reply_to);
        // A positive publish time fills both publish and created time; null or a non-positive
        // value leaves both unset.
        if (pb.publish_time != null && pb.publish_time > 0) {
            pojo.setPublishTime(pb.publish_time);
            pojo.setCreatedTime(pb.publish_time);
        }

        if (pb.atts != null && pb.atts.size() > 0) {
            pojo.attachmentList = AttachmentConverter.fromPbAttachments(pb.atts);
        }

        return pojo;
    }

    /**
     * pb-->pojo
     */
    public static Reply.ReplyModule toModuleType(PB_RpModule module) {
        // Starts at NOTIFY, so null and any value not listed below also map to NOTIFY.
        Reply.ReplyModule mt = Reply.ReplyModule.NOTIFY;
        if (module == PB_RpModule.NOTIFY || module == null) {
            mt = Reply.ReplyModule.NOTIFY;
        } else if (module == PB_RpModule.LEGWORK) {
            mt = Reply.ReplyModule.LEGWORK;
        } else if (module == PB_RpModule.WORKREPORT) {
            mt = Reply.ReplyModule.WORK_REPORT;
        } else if (module == PB_RpModule.CUSTALK) {
            mt = Reply.ReplyModule.CUS_COMRECORD;
        } else if (module == PB_RpModule.WORKMOMENT) {
            mt = Reply.ReplyModule.MOMENT;
        } else if (module == PB_RpModule.SALETALK) {
            mt = Reply.ReplyModule.SALE_COMRECORD;
        } else if (module == PB_RpModule.TASK) {
            mt = Reply.ReplyModule.TASK;
        } else if (module == PB_RpModule.MODULE_ALL) {
            mt = Reply.ReplyModule.ALL;
        }
        return mt;
    }

    /**
     * pojo-->pb
     */
    public static PB_RpModule toPbModule(Reply.ReplyModule moduleType) {
        // Defaults to NOTIFY for null or unlisted modules; each listed branch is the inverse of
        // one in toModuleType, e.g. CUS_COMRECORD goes to CUSTALK and CUSTALK back to
        // CUS_COMRECORD.
        PB_RpModule pb_rpModule = PB_RpModule.NOTIFY;
        if (moduleType == null || moduleType == Reply.ReplyModule.NOTIFY) {
            pb_rpModule = PB_RpModule.NOTIFY;
        } else if (moduleType == Reply.ReplyModule.WORK_REPORT) {
            pb_rpModule = PB_RpModule.WORKREPORT;
        } else if (moduleType == Reply.ReplyModule.LEGWORK) {
            pb_rpModule = PB_RpModule.LEGWORK;
        } else if (moduleType == Reply.ReplyModule.CUS_COMRECORD) {
            pb_rpModule = PB_RpModule.CUSTALK;
        } else if (moduleType == Reply.ReplyModule.MOMENT) {
            pb_rpModule = PB_RpModule.WORKMOMENT;
        } else if (moduleType == Reply.ReplyModule.SALE_COMRECORD) {
            pb_rpModule = PB_RpModule.SALETALK;
        } else if (moduleType == Reply.ReplyModule.TASK) {
            pb_rpModule = PB_RpModule.TASK;
        } else if (moduleType == Reply.ReplyModule.ALL) {
            pb_rpModule = PB_RpModule.MODULE_ALL;
        }

        return pb_rpModule;
    }

}
