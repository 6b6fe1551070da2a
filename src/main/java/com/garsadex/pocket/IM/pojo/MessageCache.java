/*
 * Caches one row of the conversation list: a conversation is keyed by its server id and chat type,
 * and the row keeps the latest message summary, unread count, send status, draft text and the
 * server id of the delete point. ORMLite maps the annotated fields to the t_message_cache_table
 * table, with server_id and im_type indexed for lookups. The pinned and read fields have no
 * DatabaseField annotation, so they exist only in memory and are lost when the row is read back
 * from the database. The at-me marker is stored as an int column rather than a boolean.
 */
package com.garsadex.pocket.IM.pojo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.common.pojo.SendStatus;

/**
 * 消息缓存类
 * 
 */
@DatabaseTable(tableName = "t_message_cache_table")
public class MessageCache extends BaseModel {

    /**
     * 服务器ID
     */
    @DatabaseField(columnName = "server_id", index = true)
    public long serverId;

    /**
     * 聊天方式（团队/个人）
     */
    @DatabaseField(columnName = "im_type", dataType = DataType.ENUM_STRING, index = true)
    public ImListVO.ImType imType;

    /**
     * 标签
     */
    @DatabaseField(columnName = "label")
    public String labels;

    /**
     * 最新一条消息的姓名
     */
    @DatabaseField(columnName = "latest_message_from_name")
    public String latestMessageFromName;

    /**
     * 最新一条消息的服务器ID
     */
    @DatabaseField(columnName = "latest_message_id")
    public long latestMessageSId;

    /**
     * 属性（团队名等）
     */
    @DatabaseField(columnName = "name")
    public String name;

    /**
     * 最新一条消息内容
     */
    @DatabaseField(columnName = "latest_content")
    public String latestContent;

    /**
     * 未读消息数
     */
    @DatabaseField(columnName = "unread_count")
    public int unReadCount;

    /**
     * 发送状态
     */
    @DatabaseField(columnName = "send_status", dataType = DataType.ENUM_STRING)
    public SendStatus sendStatus;

    /**
     * 草稿内容
     */
    @DatabaseField(columnName = "draft_content")
    public String draftContent;
    /**
     * 是否置顶
     */
    public boolean pinned;

    /**
     * 记录删除点的serverid
     */
    @DatabaseField(columnName = "delete_server_id")
    public long deleteServerId;

    /**
     * 未读消息中是否有人@我
     */
    @DatabaseField(columnName = "is_someone_at_me")
    public int isSomeOnAtMe;

    /**
     * 是否已读
     */
    public boolean read;

    @Override
    public String toString() {
        // Enum fields are printed by name, with null allowed. String fields are put in single
        // quotes, so a null shows as 'null'. The pinned flag and the at-me marker are left out.
        return "MessageCache{" +
                "serverId=" + serverId +
                ", imType=" + (imType == null ? null : imType.name()) +
                ", labels='" + labels + '\'' +
                ", latestMessageFromName='" + latestMessageFromName + '\'' +
                ", latestMessageSId=" + latestMessageSId +
                ", name='" + name + '\'' +
                ", latestContent='" + latestContent + '\'' +
                ", unReadCount=" + unReadCount +
                ", sendStatus=" + (sendStatus != null ? sendStatus.name() : null) +
                ", draftContent='" + draftContent + '\'' +
                ", deleteServerId=" + deleteServerId +
                ", isRead=" + read +
                '}';
    }
}
