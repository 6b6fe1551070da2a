/*
 * Monthly service figures pairing a target amount with the amount actually reached. month is an
 * INT32 year-month such as 201211, unlike the INT64 day-form month of PB_ScMonthServiceTarget.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScServiceTargetItem extends Message {
	/**
	 * 月份信息【格式：201211】
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer month;
	/**
	 * 服务目标金额
	 */
	@ProtoField(tag = 2, type = Message.Datatype.DOUBLE)
	public Double target_price;
	/**
	 * 实际完成的服务金额目标
	 */
	@ProtoField(tag = 3, type = Message.Datatype.DOUBLE)
	public Double real_price;
}
