/*
 * ORM row in t_personal_configure holding a setting for a ConfigureModule, kept as the enum name,
 * with an option string and a JSON payload, plus the inherited BaseModel columns.
 */
package com.garsadex.pocket.common.pojo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 个人配置<br>
 * 此类用于记录个人配置信息
 * 
 */
@DatabaseTable(tableName = "t_personal_configure")
public class PersonalConfigure extends BaseModel {
	// 所属模块
	@DatabaseField(columnName = "f_configure_module", dataType = DataType.ENUM_STRING)
	public ConfigureModule configureModule;
	// 模块选项
	@DatabaseField(columnName = "f_configure_option", dataType = DataType.STRING)
	public String configureOption;
	// Json数据
	@DatabaseField(columnName = "f_configure_data", dataType = DataType.STRING)
	public String configureJson;

	/**
	 * Leaves out configureOption and the inherited fields.
	 */
	@Override
	public String toString() {
		return "[ module:" + configureModule + "  configureJson:" + configureJson + "]";
	}
}
