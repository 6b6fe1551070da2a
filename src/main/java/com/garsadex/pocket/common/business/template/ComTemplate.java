package com.garsadex.pocket.common.business.template;

import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A form template of a module (e.g. the work report), with the groups it applies to. The group ids
 * and the attachment holding the form's field definitions (a JSON array of ItemField in
 * attachValue) are stored as JSON by DaoUtils.serializeTemplate.
 */
@DatabaseTable(tableName = "t_com_template")
public class ComTemplate extends BaseModel {

    @DatabaseField(columnName = "server_id")
    public long serverId;

    @DatabaseField(columnName = "did")
    public long did;

    @DatabaseField(columnName = "module")
    public int module = -1;

    @DatabaseField(columnName = "type")
    public int type = -1;

    @DatabaseField(columnName = "json_gids")
    public String jsonGids;

    @DatabaseField(columnName = "json_attachment")
    public String jsonAttachment;

    /** 1: a template of the user's own company (the only ones queried locally). */
    @DatabaseField(columnName = "is_self")
    public int isSelf = 1;

    /** 适用的群组 */
    public List<Long> groupIds;

    /** 表单项定义 */
    public Attachment attachment;

    public ComTemplate() {
    }
}
