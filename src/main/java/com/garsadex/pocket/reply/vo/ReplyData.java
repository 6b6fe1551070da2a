/*
 * Flat Serializable copy of a Reply: the BaseModel bookkeeping fields plus the reply's own fields.
 * ReplyConverter copies field by field in both directions. contentData is not kept here and is
 * rebuilt by setContent when converting back. Reply fields with no counterpart here, such as
 * publishTime, isAboutMe and jsonAttachs, are left at their defaults.
 */
package com.garsadex.pocket.reply.vo;

import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.reply.pojo.Reply;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 回复的Vo
 */
public class ReplyData implements Serializable {

    private static final long serialVersionUID = -4741753810171590292L;

    /**
     * 主键ID
     */
    public int replyId;

    public long createdTime;
    public String createdBy;
    public long updatedTime;
    public String updatedBy;
    public int version;
    public long ownId;
    public IsDelete isDelete;

    public long serverId;
    public Long notificationId;
    public String replyToStr;
    public List<Long> replyToIds = new ArrayList<Long>();
    public String content;
    public long createByDid;
    public Reply.ReplyModule module;
    public long subUid;
    public List<Attachment> attachmentList;
    public Reply.ReplyKind type;
    
    static public class ReplyConverter {
        /**
         * Copies by reference, so replyToIds and attachmentList are the very same list objects as
         * in the source Reply.
         */
        static public ReplyData toData(Reply s) {
            ReplyData r = new ReplyData();
            r.replyId= s.getId();
            r.createdTime= s.getCreatedTime();
            r.createdBy= s.getCreatedBy();
            r.updatedBy= s.getUpdatedBy();
            r.updatedTime= s.getUpdatedTime();
            r.version= s.getVersion();
            r.ownId= s.getOwnId();
            r.isDelete= s.isDelete();

            r.serverId =s.getServerId();
            r.notificationId =s.getNotificationId();
            r.replyToStr =s.replyToStr;
            r.replyToIds =s.getReplyToIds();
            r.content =s.getContent();
            r.createByDid = s.getCreateByDid();
            r.module = s.getModule();
            r.subUid =s.getSubUid();
            r.attachmentList = s.attachmentList;
            r.type = s.type;

            return r;
        }
        
        /**
         * Uses setters where they exist, so setContent re-parses content into contentData;
         * replyToStr is copied as is and is not rebuilt from replyToIds.
         */
        static public Reply toReply(ReplyData s) {
            Reply r = new Reply();
            r.setId(s.replyId);
            r.setCreatedTime(s.createdTime);
            r.setCreatedBy( s.createdBy);
            r.setUpdatedBy(s.updatedBy);
            r.setUpdatedTime(s.updatedTime);
            r.setVersion(s.version);
            r.setOwnId(s.ownId);
            r.setDelete(s.isDelete);

            r.setServerId(s.serverId);
            r.setNotificationId( s.notificationId);
            r.replyToStr = s.replyToStr;
            r.setmReplyToIds( s.replyToIds);
            r.setContent( s.content);
            r.setCreateByDid( s.createByDid);
            r.setModule ( s.module);
            r.setSubUid( s.subUid);
            r.attachmentList= s.attachmentList;
            r.type = s.type;

            return r;
        }
    }

}
