package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 创建部门单条结果
 * 
 */
public final class PB_RstCreateGroupResult extends Message {

	/** 创建部门的返回 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/** 创建部门后分配的id */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long gid;

}
