package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Filter on one custom property: either a keyword or a time slot.
 */
public final class PB_OrderSearchSelfProp extends Message {

	/**
	 * 属性id
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer id;

	/**
	 * 搜索关键字
	 */
	@ProtoField(tag = 2, type = Datatype.STRING)
	public String key;

	/**
	 * 时间段
	 */
	@ProtoField(tag = 3)
	public PB_OrderTimeSlot slot;
}
