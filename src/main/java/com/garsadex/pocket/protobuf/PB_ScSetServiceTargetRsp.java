/*
 * Response to setting a service target, holding only the integer result code of that call.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScSetServiceTargetRsp extends Message {
	/**
	 * 执行结果 proxy: pb_meta.rstinfo
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
}
