/*
 * Persists one reply as an ORMLite row in t_reply. It also holds decoded forms that are not
 * columns: replyToIds beside the comma-joined replyToStr, contentData beside the JSON content, and
 * attachmentList beside jsonAttachs. setContent and setContextJsonData keep content and
 * contentData in step in both directions. The id list and its string are converted only through
 * the static joinIds and splitIds helpers. Equality and hashing rest on the inherited local id
 * alone.
 */
package com.garsadex.pocket.reply.pojo;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.annotation.EntityField;
import com.garsadex.pocket.common.annotation.EntityMethod;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 回复
 */
@DatabaseTable(tableName = "t_reply")
public class Reply extends BaseModel implements Serializable {

    /**
     * 序列号
     */
    private static final long serialVersionUID = -4741753810171590292L;

    /**
     * 通知id
     */
    @DatabaseField(columnName = "nid")
    public Long notificationId;// 只作为Notification的标识，不作为外键

    /**
     * 多个提示人id拼接的字符串，多个id之间以逗号分隔
     */
    @DatabaseField(columnName = "reply_to_str")
    public String replyToStr;

    /**
     * 服务器id
     */
    @DatabaseField(columnName = "server_id")
    public long serverId;

    /**
     * 非数据库映射 提示人id
     */
    public List<Long> replyToIds = new ArrayList<Long>();

    /**
     * 回复内容(json)
     */
    @DatabaseField(columnName = "content")
    public String content;

    /**
     * 非数据库映射 反序列化后的数据
     */
    public ContentJsonData contentData;

    /**
     * 回复类型
     */
    @DatabaseField(columnName = "type", dataType = DataType.ENUM_INTEGER)
    public ReplyKind type;

    /**
     * 创建人 did
     */
    @DatabaseField(columnName = "f_create_by_did")
    public long createByDid;

    /**
     * 模块标识
     */
    @DatabaseField(columnName = "module", dataType = DataType.ENUM_INTEGER)
    public ReplyModule module;

    /**
     * 子uid
     */
    @DatabaseField(columnName = "sub_uid", dataType = DataType.LONG)
    public long subUid;


    /**
     * Returns the list field itself, so a caller that changes it changes this reply; this class
     * never fills it from replyToStr.
     */
    public List<Long> getReplyToIds() {
        return replyToIds;
    }

    public long getSubUid() {
        return subUid;
    }

    @EntityMethod(a = 7)
    public void setSubUid(long subUid) {
        this.subUid = subUid;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public Long getNotificationId() {
        return notificationId;
    }

    @EntityMethod(a = 1)
    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * 只用于展示，不要作为数据库保存，才反序列后的数据
     */
    @EntityField(a = 8)
    public List<Attachment> attachmentList;

    /**
     * 附件的json字符串
     */
    @DatabaseField(columnName = "attachs")
    public String jsonAttachs;


    /**
     * Replaces only the in-memory id list; the persisted replyToStr is not updated, so run the
     * list through joinIds before saving.
     */
    @EntityMethod(a = 3)
    public void setmReplyToIds(List<Long> replyToIds) {
        this.replyToIds = replyToIds;
    }

    public String getContent() {
        return content;
    }

    /**
     * Stores the raw string and decodes it with Gson into contentData. Rows read by ORMLite have
     * their fields set directly, so contentData stays null until this runs; the vo converters call
     * setContent(getContent()) for that reason. If the string is not a JSON object, Gson throws
     * JsonSyntaxException and the whole string becomes the text of a new ContentJsonData, so plain
     * hello gives contentData.text equal to hello. A null content gives a null contentData.
     */
    public void setContent(String content) {
        this.content = content;
        try {
            this.contentData = new Gson().fromJson(content, ContentJsonData.class);
        } catch (JsonSyntaxException e) {
            ContentJsonData v = new ContentJsonData();
            v.text = content;
            this.contentData = v;
        }
    }

    @EntityMethod(a = 4)
    @Override
    public void setCreatedTime(long createdTime) {
        super.setCreatedTime(createdTime);
    }

    @EntityMethod(a = 5)
    @Override
    public void setCreatedBy(String createdBy) {
        super.setCreatedBy(createdBy);
    }

    public ContentJsonData getContentData() {
        return contentData;
    }

    /**
     * Reverse of setContent: keeps the given object and stores its Gson JSON as content, so the
     * next database write saves what the object holds.
     */
    @EntityMethod(a = 2)
    public void setContextJsonData(ContentJsonData cd) {
        contentData = cd;
        try {
            content = new Gson().toJson(cd);
        } catch (JsonSyntaxException e) {
            content = "";
        }
    }

    /**
     * Stored with ENUM_INTEGER, which ORMLite writes as the constant's ordinal, so reordering TXT,
     * ReplyType and LIKE would make saved rows read back as a different kind; the same holds for
     * ReplyModule.
     */
    public enum ReplyKind {
        /**
         * 文本回复内容
         */
        TXT,
        /**
         * 回复的回复
         */
        ReplyType,
        /**
         * 点赞
         */
        LIKE
    }

    /**
     * 所属模块的标识
     */
    public enum ReplyModule {
        /** 工作通知  */
        NOTIFY,
        /** 工作报告  */
        WORK_REPORT,
        /** 外勤  */
        LEGWORK,
        /** 所有  */
        ALL,
        /** 客户的销售记录 */
        CUS_COMRECORD,
        /** 客户跟进 */
        MOMENT,
        /** 商务通 */
        SALE_COMRECORD,
        /** 任务 */
        TASK
    }

    public ReplyKind getType() {
        return type;
    }

    public void setType(ReplyKind type) {
        this.type = type;
    }

    public long getCreateByDid() {
        return createByDid;
    }

    public void setCreateByDid(long createByDid) {
        this.createByDid = createByDid;
    }

    /**
     * Stored flag with no getter in this class; only setAboutMe writes it.
     */
    @DatabaseField(columnName = "is_about_me")
    public boolean isAboutMe;

    public void setAboutMe(boolean isAboutMe) {
        this.isAboutMe = isAboutMe;
    }

    /**
     * Kept apart from the inherited created time; ReplyData has no field for it, so converting
     * through ReplyData leaves it at 0.
     */
    @DatabaseField(columnName = "publish_time")
    public long publishTime;

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public ReplyModule getModule() {
        return module;
    }

    @EntityMethod(a = 6)
    public void setModule(ReplyModule module) {
        this.module = module;
    }

    /**
     * Hash uses only the inherited id, matching equals, so Reply objects for the same local row
     * act as one key in sets and maps.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (this.id ^ (this.id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        Reply other = (Reply) obj;
        // Only the local id is compared; serverId and content play no part.
        if (this.id != other.id) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "Reply{" + "serverId=" + serverId + '}';
    }

    /**
     * 用于映射回复内容的json
     */
    public static class ContentJsonData implements Serializable {
        /**
         * 序列号
         */
        private static final long serialVersionUID = 4771006190383782954L;

        /**
         * 回复的文本内容
         */
        public String text;

        /**
         * 回复的引用信息
         */
        public ReplyToJsonData replyTo;

        /**
         * 回复的超链接
         */
        public List<LinkJsonData> link;

        /**
         * 用于映射replyTo内容
         */
        public static class ReplyToJsonData implements Serializable {
            /**
             * 序列号
             */
            private static final long serialVersionUID = 4933469502743192717L;
            /**
             * 被回复人serverId
             */
            public long sid;
            /**
             * 被回复人姓名
             */
            public String name;
        }

        /**
         * 用于映射link内容
         */
        public static class LinkJsonData implements Serializable {
            /**
             * 序列号
             */
            private static final long serialVersionUID = 5463134382562749048L;

            /**
             * 超链接char range偏移
             */
            public String range;

            /**
             * 所引用的文档serverId
             */
            public long sid;
        }
    }

    /**
     * Joins ids into a comma-separated string for replyToStr and skips null entries. A null list
     * yields null and an empty list yields an empty string; for example [7, 8, 9] becomes 7,8,9.
     */
    static public String joinIds(List<Long> ids) {
        if (ids == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            Long id = ids.get(i);
            if (id == null)
                continue;
            if (i > 0) {
                sb.append(",");
            }
            sb.append(String.valueOf(id));
        }
        return sb.toString();
    }

    /**
     * Inverse of joinIds: splits on commas, trims each piece and keeps the pieces that parse as
     * long, dropping the others without error. For example 7, 8,x gives [7, 8], an empty string
     * gives an empty list, and null gives null.
     */
    static public List<Long> splitIds(String ids) {
        List<Long> r = null;
        if (ids == null)
            return r;
        String[] ids2 = ids.split(",");
        if (ids2 == null)
            return new ArrayList<Long>();
        r = new ArrayList<Long>();
        for (String id : ids2) {
            if (id == null)
                continue;
            try {
                long id2 = Long.parseLong(id.trim());
                r.add(id2);
            } catch (Exception e) {

            }
        }
        return r;
    }
}
