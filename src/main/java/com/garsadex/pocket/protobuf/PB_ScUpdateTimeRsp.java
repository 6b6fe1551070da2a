package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 销售机会相关信息的持久化
 */
public final class PB_ScUpdateTimeRsp extends Message {
	/**
	 * 执行结果 proxy: pb_meta.rstinfo
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
}
