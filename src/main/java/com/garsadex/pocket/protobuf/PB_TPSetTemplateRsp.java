/*
 * Wire response to a template create or modify, returning a result code with the template's id and
 * version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 创建/修改模板响应
 */
public final class PB_TPSetTemplateRsp extends Message {
	
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long id;
	
	@ProtoField(tag = 3, type = Message.Datatype.INT32)
	public Integer version;
}
