package com.garsadex.pocket.roster.pojo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;

/**
 * 申请记录
 */
@DatabaseTable(tableName = "t_apply")
public class Apply extends BaseModel {
    //申请状态
    @DatabaseField(columnName = "applyStatus", dataType = DataType.ENUM_STRING, defaultValue = "NO")
    public ApplyStatus applyStatus;
    //申请的id
    @DatabaseField(columnName = "apply_id", canBeNull = false)
    public long applyId;
    //用户名
    @DatabaseField(columnName = "username")
    public String username;
    //申请的手机号
    @DatabaseField(columnName = "phone", canBeNull = false)
    public String phone;
    //申请时间
    @DatabaseField(columnName = "apply_time")
    public long applyTime;
}
