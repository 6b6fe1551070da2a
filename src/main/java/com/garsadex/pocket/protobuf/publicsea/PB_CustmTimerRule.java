package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 公海定时轮训规则
 * 
 */
public final class PB_CustmTimerRule extends Message {

	/**
	 * 轮询的id
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer id;

	/**
	 * 时间类型
	 */
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer type;

	/**
	 * 时间天数
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long limit;

	/**
	 * 是否开启
	 */
	@ProtoField(tag = 4, type = Datatype.BOOL)
	public Boolean on;

}
