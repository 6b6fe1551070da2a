package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 删除客户的单条结果
 * 
 */
public final class PB_RstDeletePersonResult extends Message {

	/** 删除客户对应的单条结果 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/** 客户id */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;

}
