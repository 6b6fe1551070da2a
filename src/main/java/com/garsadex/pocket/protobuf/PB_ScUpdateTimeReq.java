package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 销售机会相关信息的持久化
 */
public final class PB_ScUpdateTimeReq extends Message {
	/**
	 * 销售机会id
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long scid;
	/**
	 * 修改的时间
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long update_time;
}
