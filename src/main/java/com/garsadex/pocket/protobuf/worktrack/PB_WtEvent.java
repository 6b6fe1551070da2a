package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 更换记录
 * 
 */
public final class PB_WtEvent extends Message {

	/**
	 * 事件
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer type;

	/**
	 * 时间
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long time;

	/**
	 * 拜访id
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long lw_id;

}
