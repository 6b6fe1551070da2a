package com.garsadex.pocket.IM.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;

/**
 * 群消息已读未读
 */

@DatabaseTable(tableName = "t_message_read_status")
public class MessageReadStatus extends BaseModel {
    /**
     * 消息服务器id
     */
    @DatabaseField(columnName = "server_id")
    public long serverId;

    /**
     * 状态数据
     */

    @DatabaseField(columnName = "info")
    public String info;
}
