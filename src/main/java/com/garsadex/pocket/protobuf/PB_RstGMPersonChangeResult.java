package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 部门客户的加入退出返回数据
 * 
 */
public final class PB_RstGMPersonChangeResult extends Message {

	/** gid在上层 */
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
	public Long pid;

	/** 单条数据操作结果返回 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

}
