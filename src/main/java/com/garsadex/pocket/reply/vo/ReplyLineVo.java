/*
 * Parcelable view of a reply that extends BaseContactVo, so it carries a creator contact in
 * createBy. fromReply builds one view and fills its contact on its own. fromReplies builds all
 * views through buildVo, fills their contacts in one VoHelper call, then drops likes whose creator
 * is missing or deleted. extractPictures decodes picture attachments and is also used by
 * ReplyDetailVo. The two comparators order views by createdTime.
 */
package com.garsadex.pocket.reply.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.pojo.Reply.ReplyKind;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.vo.BaseContactVo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 回复的Vo
 */
public class ReplyLineVo extends BaseContactVo implements Parcelable {

    /**
     * 回复的id
     */
    public int replyId;

    public long createdTime;
    public ReplyKind type;
    public Reply.ContentJsonData contentData;

    public long notificationId;

    /**
     * 被回复的上一级回复的serverId，没有时为0
     */
    public long parentId;

    /**
     * 回复的图片。
     */
    public List<ImJsonParser.ImPictureOrFile> pictures;

    public ReplyLineVo() {
    }

    /**
     * 带参的构造函数
     */
    public ReplyLineVo(int replyId, long contactSid, String contactName, long createdTime, Reply.ContentJsonData contentData, ReplyKind type, long notificationId, List<ImJsonParser.ImPictureOrFile> pictures) {
        // The second and third arguments go to BaseContactVo; fromReply and buildVo pass the
        // reply's serverId and createdBy there, and serverId is set to the same value as
        // contactSid.
        super(contactSid, contactName);
        this.replyId = replyId;
        this.serverId = contactSid;
        this.createdTime = createdTime;
        this.contentData = contentData;
        this.type = type;
        this.notificationId = notificationId;
        this.pictures = pictures;
    }

    /**
     * Reads in exactly the order writeToParcel writes: base fields, replyId, createdTime,
     * notificationId, then the picture list; a list written as null comes back null.
     */
    protected ReplyLineVo(Parcel in) {
        super(in);
        replyId = in.readInt();
        createdTime = in.readLong();
        notificationId = in.readLong();
        this.pictures = in.createTypedArrayList(ImJsonParser.ImPictureOrFile.CREATOR);
    }

    /**
     * Any field added here must be read at the same point in the Parcel constructor, or every
     * later read shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(replyId);
        dest.writeLong(createdTime);
        dest.writeLong(notificationId);
        dest.writeTypedList(pictures);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReplyLineVo> CREATOR = new Creator<ReplyLineVo>() {
        public ReplyLineVo readReplyLineVo(Parcel source) {
            return new ReplyLineVo(source);
        }

        public ReplyLineVo[] newReplyLineVoArray(int size) {
            return new ReplyLineVo[size];
        }

        @Override
        public ReplyLineVo createFromParcel(Parcel source) {
            return readReplyLineVo(source);
        }

        @Override
        public ReplyLineVo[] newArray(int size) {
            return newReplyLineVoArray(size);
        }
    };

    public static ReplyLineVo fromReply(Reply s) {
        if (s == null) {
            return null;
        }
        // Decodes contentData from content when that has not happened yet; this changes the passed
        // Reply as well.
        if (s.getContentData() == null) {
            s.setContent(s.getContent());
        }

        List<ImJsonParser.ImPictureOrFile> pictures = extractPictures(s.attachmentList);

        ReplyLineVo rlv = new ReplyLineVo(s.getId(), s.getServerId(), s.getCreatedBy(), s.getCreatedTime(), s.getContentData(), s.getType(), s.getNotificationId() == null ? 0 : s.getNotificationId(), pictures);
        VoHelper.fillContact(rlv);
        return rlv;
    }

    /**
     * Same construction as fromReply but without filling the contact, so fromReplies can fill all
     * contacts in one call.
     */
    private static ReplyLineVo buildVo(Reply s) {
        if (s == null) {
            return null;
        }

        if (s.getContentData() == null) {
            s.setContent(s.getContent());
        }

        List<ImJsonParser.ImPictureOrFile> pictures = extractPictures(s.attachmentList);
        return new ReplyLineVo(s.getId(), s.getServerId(), s.getCreatedBy(), s.getCreatedTime(), s.getContentData(), s.getType(), s.getNotificationId() == null ? 0 : s.getNotificationId(), pictures);
    }

    /**
     * 把列表中的rows 转换为 list 中的元素
     *
     * @param rows 要转换的回复列表
     * @return 转换结果
     */
    public static List<ReplyLineVo> fromReplies(List<Reply> rows) {
        List<ReplyLineVo> list = null;
        if (rows == null) {
            return list;
        }

        list = new ArrayList<ReplyLineVo>();
        for (Reply s : rows) {
            ReplyLineVo rlv = buildVo(s);
            list.add(rlv);
        }
        // Contacts must be filled before the filter below, which reads createBy.
        VoHelper.fillContacts(list, true);

        // 移除创建人不存在或已删除的点赞
        for (int i = 0; i < list.size(); i++) {
            ReplyLineVo rlv = list.get(i);

            // Removing an item shifts later items left, so i is stepped back to check the item
            // that moved into slot i. For example, with a creatorless like at index 0 and a text
            // reply at index 1, index 0 is removed and the text reply is then checked at index 0.
            // Only LIKE entries are dropped.
            if (rlv.type == ReplyKind.LIKE) {
                if (rlv.createBy == null || rlv.createBy.isDelete == IsDelete.YES) {
                    list.remove(i);
                    i--;
                    continue;
                }
            }
        }

        return list;
    }

    public int getReplyId() {
        return replyId;
    }

    public long getNotificationId() {
        return notificationId;
    }

    /**
     * Returns createBy, the creator contact held in BaseContactVo.
     */
    public Contact getContact() {

        return createBy;

    }

    public long getCreatedTime() {
        return createdTime;
    }

    /** 回复内容（文字及回复对象） */
    public Reply.ContentJsonData getReply() {
        return contentData;
    }

    public Reply.ContentJsonData getContentData() {
        return contentData;
    }

    public ReplyKind getType() {
        return type;
    }

    /**
     * Equality and hash use replyId only.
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

        ReplyLineVo other = (ReplyLineVo) obj;
        if (replyId != other.replyId) {
            return false;
        } else {
            serverId = other.serverId;
        }

        return true;
    }

    /**
     * 按创建时间正序排序
     */
    public static class TimeAscComparator implements Comparator<ReplyLineVo> {
        @Override
        public int compare(ReplyLineVo o1, ReplyLineVo o2) {
            return compareItems(o1, o2);
        }

        /**
         * Ascending by createdTime; equal times give 0, so a stable sort keeps them in input
         * order. For example 100 against 200 gives -1.
         */
        public int compareItems(ReplyLineVo lhs, ReplyLineVo rhs) {
            int ret = 0;
            if (lhs == rhs) {
                ret = 0;
            } else {
                if (lhs.getCreatedTime() < rhs.getCreatedTime()) {
                    ret = -1;
                } else if (lhs.getCreatedTime() > rhs.getCreatedTime()) {
                    ret = 1;
                }
            }
            return ret;
        }
    }

    /**
     * 按创建时间逆序排序
     */
    public static class TimeDescComparator implements Comparator<ReplyLineVo> {
        @Override
        public int compare(ReplyLineVo o1, ReplyLineVo o2) {
            return compareItems(o1, o2);
        }

        /**
         * Mirror of TimeAscComparator: later times sort first, so 200 against 100 gives -1.
         */
        public int compareItems(ReplyLineVo lhs, ReplyLineVo rhs) {
            int ret = 0;
            if (lhs == rhs) {
                ret = 0;
            } else {
                if (lhs.getCreatedTime() > rhs.getCreatedTime()) {
                    ret = -1;
                } else if (lhs.getCreatedTime() < rhs.getCreatedTime()) {
                    ret = 1;
                }
            }
            return ret;
        }
    }

    /**
     * Keeps only attachments whose attachType is 10000 and whose attachInfo, made into a String,
     * equals picture. Each attachValue is parsed with ImPictureOrFile.parse, and results of null
     * are skipped. The method returns null, not an empty list, when attachs is null or empty or
     * nothing matches, so callers must accept a null picture list.
     */
    public static List<ImJsonParser.ImPictureOrFile> extractPictures(List<Attachment> attachs) {
        List<ImJsonParser.ImPictureOrFile> pictures = null;
        if (attachs != null && attachs.size() > 0) {
            for (Attachment a : attachs) {
                if (a.attachType == 10000 && new String(a.attachInfo).equals("picture")) {
                    ImJsonParser.ImPictureOrFile pic = ImJsonParser.ImPictureOrFile.parse(new String(a.attachValue));
                    if (pic == null) {
                        continue;
                    }

                    if (pictures == null) {
                        pictures = new ArrayList<ImJsonParser.ImPictureOrFile>();
                    }
                    pictures.add(pic);
                }
            }
        }

        return pictures;
    }
}
