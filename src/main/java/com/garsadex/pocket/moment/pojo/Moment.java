package com.garsadex.pocket.moment.pojo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.annotation.EntityField;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.common.pojo.SendStatus;

import java.util.List;

/**
 * A post of the company feed (moment or announcement). The list fields are kept in JSON columns,
 * converted by MomentJsonUtil. Columns follow the t_moment table of SchemaUpgrade.
 */
@DatabaseTable(tableName = "t_moment")
public class Moment extends BaseModel {

    public enum Type {
        /** an ordinary moment */
        NORMAL,
        /** an announcement */
        ANNOUNCEMENT
    }

    @DatabaseField(columnName = "server_id")
    public long serverId;

    @EntityField(key = 1)
    @DatabaseField(columnName = "content")
    public String content;

    @DatabaseField(columnName = "moment_type", dataType = DataType.ENUM_INTEGER)
    public Type type = Type.NORMAL;

    /** author's server id (not stored: t_moment has no column for it) */
    public long uid;

    @DatabaseField(columnName = "send_status", dataType = DataType.ENUM_INTEGER)
    public SendStatus sendStatus;

    @EntityField(key = 2)
    public MapPosition mapPosition;
    @DatabaseField(columnName = "json_map_position")
    public String jsonMapPosition;

    @EntityField(key = 3)
    public List<MomentCategory> categories;
    @DatabaseField(columnName = "json_categories")
    public String jsonCategories;

    /** groups that can see the moment */
    @EntityField(key = 4)
    public List<Long> gids;
    @DatabaseField(columnName = "json_gids")
    public String jsonGids;

    /** persons that can see the moment */
    public List<Long> pids;
    @DatabaseField(columnName = "json_pids")
    public String jsonPids;

    @EntityField(key = 5)
    public List<Attachment> attachmentList;
    @DatabaseField(columnName = "json_attrs")
    public String jsonAttrs;

    public Moment() {
        super();
    }
}
