package com.garsadex.pocket.acl.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;

/**
 * 功能模块model
 */

@DatabaseTable(tableName = "t_acl")
public class ACL extends BaseModel {

    /**
     * 客户端app包的id;
     */
    @DatabaseField(columnName = "f_con_ser_id")
    public long conSId;

    /**
     * 功能模块id;
     */
    @DatabaseField(columnName = "model_id")
    public int moduleId;


}
