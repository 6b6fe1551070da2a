/*
 * ORM row in t_sync_table_status that adds a table name, a server id and two extra columns to the
 * inherited BaseModel columns; tableName, serverId and column1 must be non-null.
 */
package com.garsadex.pocket.common.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 同步表状态信息
 * 
 * 
 */
@DatabaseTable(tableName = "t_sync_table_status")
public class SyncTableStatus extends BaseModel {
	@DatabaseField(columnName = "table_name", canBeNull = false)
	public String tableName;
	/**
	 * Maps to table_server_id, separate from the generated id column inherited from BaseModel.
	 */
	@DatabaseField(columnName = "table_server_id", canBeNull = false)
	public long serverId;
	@DatabaseField(columnName = "column_1", canBeNull = false)
	public long column1;
	@DatabaseField(columnName = "type")
	public String type;
	@DatabaseField(columnName = "column_2")
	public String column2;

	@Override
	public String toString() {
		return "SyncTableStatus [tableName=" + tableName + ", serverId=" + serverId + ", column1=" + column1 + ", type=" + type + ", column2=" + column2 + "]";
	}

}
