package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 请求个人视讯状态
 */
public final class PB_SdGetQuitStatusReq extends Message {
	/**
	 * 对应视讯ID
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long sid;
}
