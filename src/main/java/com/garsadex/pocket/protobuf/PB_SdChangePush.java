package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 请求／推送消息列表
 */
public final class PB_SdChangePush extends Message {
	/**
	 * pb_enumdef.pb_ChangeModule,详见文档转义
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer change_module;
	/**
	 * pb_io.pb_ScChangeType,详见文档转义
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer change_type;
	/**
	 * 对应change_module的id
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long sid;
}
