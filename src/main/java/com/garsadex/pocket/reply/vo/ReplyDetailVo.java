/*
 * View of one reply built from Reply rows by fromReplies, together with the creator's Contact and
 * any picture attachments. The constructors fix all values. Only remark has a setter; the public
 * pictures, checked and title fields can also change. Equality and hashing use the local replyId
 * alone.
 */
package com.garsadex.pocket.reply.vo;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.cache.ContactCache;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.pojo.Reply.ReplyKind;
import com.garsadex.pocket.reply.pojo.Reply.ReplyModule;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 回复的Vo
 */
public class ReplyDetailVo {

    /**
     * 回复的id
     */
    private int replyId;
    private long serverId;
    private Contact contact;
    private long creatorId;
    private long createdTime;
    /** 回复类型 */
    private ReplyKind type;
    private Reply.ContentJsonData contentData;
    private String remark;
    private List<String> labels;

    private long notificationId;

    /**
     * 所属模块的标识
     */
    private ReplyModule module;

    /**
     * 子uid
     */
    private long subUid;

    /**
     * 回复的图片。
     */
    public List<ImJsonParser.ImPictureOrFile> pictures;

    /** 选择状态 */
    public boolean checked;

    public String title;

    public ReplyDetailVo() {

    }

    /**
     * Leaves module null and subUid 0; labels always starts as a new empty list.
     */
    public ReplyDetailVo(int replyId, long serverId, Contact contact, long creatorId, long createdTime, Reply.ContentJsonData contentData, ReplyKind type, long notificationId, List<ImJsonParser.ImPictureOrFile> pictures) {
        this.replyId = replyId;
        this.serverId = serverId;
        this.contact = contact;
        this.creatorId = creatorId;
        this.createdTime = createdTime;
        this.contentData = contentData;
        this.type = type;
        this.notificationId = notificationId;
        this.labels =  new ArrayList<String>();
        this.pictures = pictures;
    }

    /**
     * A null module falls back to NOTIFY, so views built through this constructor always have a
     * module.
     */
    public ReplyDetailVo(int replyId, long serverId, Contact contact, long creatorId, long createdTime, Reply.ContentJsonData contentData, ReplyKind type, long notificationId,
                         long subUid, ReplyModule module, List<ImJsonParser.ImPictureOrFile> pictures) {
        this(replyId, serverId, contact, creatorId, createdTime, contentData, type, notificationId, pictures);
        this.subUid = subUid;
        this.module = module != null ? module : ReplyModule.NOTIFY;
    }

    /**
     * 把列表中的rows 转换为 list 中的元素
     * @param rows 要转换的回复列表
     * @return 转换结果
     */
    public static List<ReplyDetailVo> fromReplies(List<Reply> rows) {
        // Returns null for a null list; otherwise it returns one view per row, in the same order.
        List<ReplyDetailVo> list = null;
        if(rows == null){
            return list;
        }
        list = new ArrayList<ReplyDetailVo>(rows.size());
        // Gathers creator ids by parsing each createdBy as a Long, so a null or non-numeric
        // createdBy throws NumberFormatException. The set drops duplicates so each contact is
        // asked for once.
        Set<Long> ids = new HashSet<Long>();
        for(Reply s :rows){
            ids.add(Long.valueOf(s.getCreatedBy()));
        }
        Map<Long,Contact> contacts = new HashMap<Long,Contact>();
        // One batch lookup covers all creators; a creator that is not found gets a null contact in
        // its view.
        List<Contact> cs = ContactCache.getByServerIds(ids);
        if(cs != null){
            for(Contact c : cs){
                contacts.put(c.serverId,c);
            }
        }
        for (Reply s : rows) {
            // Rows whose contentData was never decoded, as after a database read, are decoded here
            // from their raw content, which changes the passed Reply too.
            if (s.getContentData()==null) {
                s.setContent(s.getContent());
            }
            List<ImJsonParser.ImPictureOrFile> pictures = ReplyLineVo.extractPictures(s.attachmentList);
            long did = Long.valueOf(s.getCreatedBy());
            Contact contact = contacts.get(did);
            // A null notificationId becomes 0.
            ReplyDetailVo rlv = new ReplyDetailVo(s.getId(),s.getServerId(), contact, did, s.getCreatedTime(), s.getContentData(), s.getType(), s.getNotificationId() == null ? 0 : s.getNotificationId(), s.getSubUid(), s.getModule(), pictures);
            list.add(rlv);
        }

        return list;
    }

    public long getSubUid() {
        return subUid;
    }

    public long getServerId() {
        return serverId;
    }

    public Contact getContact() {
        return contact;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public Reply.ContentJsonData getContentData() {
        return contentData;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ReplyKind getType() {
        return type;
    }

    public List<String> getLabels() {
        return labels;
    }


    public long getNotificationId() {
        return notificationId;
    }

    public ReplyModule getModule() {
        return module;
    }

    /**
     * Hash matches equals by using replyId only; for example two views of reply 12 built at
     * different times compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + replyId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        ReplyDetailVo other = (ReplyDetailVo) obj;
        if (replyId != other.replyId) {
            return false;
        } else {
            serverId = other.serverId;
        }

        return true;
    }
}
