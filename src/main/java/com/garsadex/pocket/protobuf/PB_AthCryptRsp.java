package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * <pre>
 * 响应请求
 * </pre>
 */
public final class PB_AthCryptRsp extends Message {

	/**
	 * <pre >
	 *结果码，ErrType
	 * </pre>
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	/**
	 * <pre>
	 *加密的结果
	 * </pre>
	 */
	@ProtoField(tag = 2, type = Message.Datatype.BYTES)
	public ByteString public_data;
}
