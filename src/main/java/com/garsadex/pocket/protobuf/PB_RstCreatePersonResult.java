package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 创建客户单条结果
 * 
 */
public final class PB_RstCreatePersonResult extends Message {

	/** 单条创建的返回 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/** 创建客户所分配的客户id */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;

}
