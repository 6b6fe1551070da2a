/*
 * ORMLite entity for one subscription account stored in t_subscribe. logo and pictures carry no
 * @DatabaseField, so ORMLite neither stores nor loads them; only their JSON string columns are in
 * the table.
 */
package com.garsadex.pocket.subscribe.model;

import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 订阅号 (t_subscribe). logo and pictures are kept as JSON columns, see SubscribeJsonHelper.
 */
@DatabaseTable(tableName = "t_subscribe")
public class Subscribe extends BaseModel {

    @DatabaseField(columnName = "subscribe_id")
    public long subscribeId;

    @DatabaseField(columnName = "status")
    public int status;

    @DatabaseField(columnName = "name")
    public String name;

    @DatabaseField(columnName = "json_logo")
    public String jsonLogo;

    @DatabaseField(columnName = "short_desc")
    public String shortDesc;

    @DatabaseField(columnName = "long_desc")
    public String longDesc;

    @DatabaseField(columnName = "json_pictures")
    public String jsonPictures;

    @DatabaseField(columnName = "subscribe_time")
    public long subscribeTime;

    @DatabaseField(columnName = "unsubscribe_desc")
    public String unsubscribeDesc;

    @DatabaseField(columnName = "push_display")
    public String pushDisplay;

    @DatabaseField(columnName = "push_flag")
    public long pushFlag;

    // 与订阅号的聊天的会话ID
    @DatabaseField(columnName = "im_pid")
    public long imPid;

    @DatabaseField(columnName = "sort_id")
    public long sortId;

    @DatabaseField(columnName = "type")
    public int type;

    /**
     * Not a column: ORMLite leaves it untouched on reads, so it has to be set from jsonLogo before
     * use.
     */
    public Attachment logo;

    /**
     * Not a column either; it is filled from jsonPictures rather than from the table.
     */
    public List<Attachment> pictures;
}
