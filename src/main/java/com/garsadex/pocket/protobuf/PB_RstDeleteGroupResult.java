package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 删除部门的单条结果
 * 
 */
public final class PB_RstDeleteGroupResult extends Message {

	/** 部门的返回结果 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/** 部门id */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long gid;

}
