package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Password is sent as MD5 bytes, never as plain text. Did and pid identify the caller.
 */
public final class PB_AthCheckPasswordReq extends Message {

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
	 *MD5 过的密码
	 * </pre>
	 */
	@ProtoField(tag = 3, type = Message.Datatype.BYTES)
	public ByteString password;

	/**
	 * <pre>
	 *用户的登录账号
	 * </pre>
	 */
	@ProtoField(tag = 4, type = Message.Datatype.STRING)
	public String account;
}
