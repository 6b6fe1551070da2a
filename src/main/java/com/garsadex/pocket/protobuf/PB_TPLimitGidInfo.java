package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 包含id通关增量版本信息
 */
public final class PB_TPLimitGidInfo extends Message {
	/**
	 * id
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long gid;
	
	/**
	 * 增量版本
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer status;//PB_TPLimitGidStatus
	
	/**
	 * 父id
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long parent_gid;
	
}
