/*
 * Wire request setting a new password for did and pid without any old-password field; unlike
 * PB_AthModifyPasswordReq, every field here is optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AthPwdForceModifyReq extends Message {

	/**
	 * <pre>
	 *did
	 * </pre>
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long did;

	/**
	 * <pre>
	 *pid
	 * </pre>
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long pid;

	/**
	 * <pre>
	 *新密码
	 * </pre>
	 */
	@ProtoField(tag = 3, type = Message.Datatype.BYTES)
	public ByteString password;
}
