/*
 * Maps one row of the t_express table through ORMLite, storing an expression's tag and unicode
 * text in the express_tag and express_unicode columns.
 */
package com.garsadex.pocket.model.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;

@DatabaseTable(tableName = "t_express")
public class Expression extends BaseModel{

	@DatabaseField(columnName = "express_tag")
	private String expressTag;

	@DatabaseField(columnName = "express_unicode")
	private String expressUnicode;
}
