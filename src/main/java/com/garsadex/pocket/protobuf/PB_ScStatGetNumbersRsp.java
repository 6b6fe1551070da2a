package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 取得符合条件的销售机会数量
 */
public final class PB_ScStatGetNumbersRsp extends Message {
	/**
	 * 执行结果
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	/**
	 * 数量
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long count;
}
