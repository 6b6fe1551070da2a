/*
 * Maps t_department: a department's server id, unique across rows, and its name, indexed.
 */
package com.garsadex.pocket.roster.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;

/**
 * 部门
 */
@DatabaseTable(tableName = "t_department")
public class Department extends BaseModel {
    /**
     * A string here, while Contact.departmentId is a long.
     */
    @DatabaseField(columnName = "server_id", unique = true)
    public String serverId;
    @DatabaseField(columnName = "name", index = true, indexName = "index_department_name")
    public String name;
}
