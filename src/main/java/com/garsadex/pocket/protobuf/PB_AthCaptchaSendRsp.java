/*
 * Wire response with a single optional INT32 result code at tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AthCaptchaSendRsp extends Message {

	/**
	 * <pre>
	 *结果
	 * </pre>
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
}
