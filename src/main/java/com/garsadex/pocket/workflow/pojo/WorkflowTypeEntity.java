package com.garsadex.pocket.workflow.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.workflow.entity.CatalogEntity;

/**
 * An approval type (process definition) as listed by the server, cached in t_WorkflowTypeEntity
 * once per list type ("apply" or "manager"). The catalog travels as an object in the server's
 * JSON and is stored as a JSON string in the catalog column (see WorkflowTypeManager.save).
 */
@DatabaseTable(tableName = "t_WorkflowTypeEntity")
public class WorkflowTypeEntity extends BaseModel {

	@DatabaseField
	public String processDefineId;
	@DatabaseField
	public String name;
	@DatabaseField
	public String status;
	@DatabaseField
	public String defineOrigin;
	@DatabaseField
	public String processTypeId;
	@DatabaseField
	public String listType;
	@DatabaseField
	public int hide;
	@DatabaseField
	public int sortNo;
	@DatabaseField(columnName = "catalog")
	public String catalogJson;

	/** Decoded from catalogJson when read from the database; filled directly by Gson from the server. */
	public CatalogEntity catalog;

	@Override
	public String toString() {
		return "WorkflowTypeEntity{processDefineId=" + processDefineId + ", name=" + name + ", processTypeId="
				+ processTypeId + ", listType=" + listType + ", status=" + status + ", sortNo=" + sortNo + "}";
	}
}
