package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 每月服务金额目标项
 */
public final class PB_ScMonthServiceTarget extends Message {
	/**
	 * 月份信息【格式：20121101】
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long month;
	/**
	 * 服务目标金额
	 */
	@ProtoField(tag = 2, type = Message.Datatype.DOUBLE)
	public Double price;
}
