package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 关注者记录
 */
public final class PB_CustmFollowerRecord extends Message {

	/**
	 * 关注者变更类型
	 */
	@ProtoField(tag = 1, type = Message.Datatype.ENUM)
	public PB_CustmFollowerChangeType fctype;

	/**
	 * 关注者id
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long pid;

	/**
	 * 添加的时间，时间戳，秒
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long start_time;
}
