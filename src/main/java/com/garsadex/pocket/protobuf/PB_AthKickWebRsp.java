/*
 * Wire response to PB_AthKickWebReq holding only an INT32 result code at tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AthKickWebRsp extends Message {

	/**
	 * <pre >
	 *错误码
	 2000 还有设备在线
	 * </pre>
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
}
