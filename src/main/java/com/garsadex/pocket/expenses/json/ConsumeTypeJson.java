/*
 * Gson mapping of a consume type: its id, version, name, color and sort order. Here the icon
 * arrives as a plain string, while the nested IconJson gives the structured value/typeinfo form
 * that ConsumeTypeDetailJson uses.
 */
package com.garsadex.pocket.expenses.json;

import com.google.gson.annotations.SerializedName;

public class ConsumeTypeJson {
	// 消费类型纪录Id
	@SerializedName("id")
	public Long typeId;
	// version 消费类型的版本
	@SerializedName("version")
	public Integer version;
	// 消费类型
	@SerializedName("type")
	public String type;
	// 颜色
	@SerializedName("color")
	public String color;
	// 图片
	@SerializedName("icon")
	public String icon;
	// 排序
	@SerializedName("sortId")
	public Integer sortId;

	public static class IconJson {
		// 图片信息 json
		@SerializedName("value")
		public String value;
		// 类型信息
		@SerializedName("typeinfo")
		public String typeInfo;
	}
}
