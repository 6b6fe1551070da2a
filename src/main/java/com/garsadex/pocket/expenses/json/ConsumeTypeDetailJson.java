/*
 * Gson mapping of a consume type that has the same fields as ConsumeTypeJson, except that the icon
 * is read as a nested ConsumeTypeJson.IconJson object with value and typeinfo rather than as a
 * string.
 */
package com.garsadex.pocket.expenses.json;

import com.google.gson.annotations.SerializedName;

public class ConsumeTypeDetailJson {
	//消费类型纪录Id
	@SerializedName("id")
	public Long typeId;
	//消费类型的版本
	@SerializedName("version")
	public Integer version;
	//消费类型
	@SerializedName("type")
	public String type;
	//颜色
	@SerializedName("color")
	public String color;
	//图片
	@SerializedName("icon")
	public ConsumeTypeJson.IconJson icon;
	//排序
	@SerializedName("sortId")
	public Integer sortId;
}
