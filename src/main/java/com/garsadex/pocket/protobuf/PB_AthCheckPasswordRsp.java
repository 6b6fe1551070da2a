/*
 * Wire response to a password check: an ErrType result code and the account's pid, both optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AthCheckPasswordRsp extends Message {

	/**
	 * <pre >
	 *结果，ErrType
	 * </pre>
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	/**
	 * <pre>
	 *用户的PID
	 * </pre>
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long pid;
}
