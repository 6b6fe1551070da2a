package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * One custom property value on an order; data is a string whatever data_type says.
 */
public final class PB_OrderMyProp extends Message {

	/**
	 * 自定义属性id
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer prop_id;

	/**
	 * 数据类型: 0=文本,1=数字,2=日期,3=日期段,4=单选,5=图片
	 */
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer data_type;

	/**
	 * 自定义属性的值(包含单选)
	 */
	@ProtoField(tag = 3, type = Datatype.STRING)
	public String data;

	/**
	 * 属性名
	 */
	@ProtoField(tag = 4, type = Datatype.STRING)
	public String prop_name;
}
