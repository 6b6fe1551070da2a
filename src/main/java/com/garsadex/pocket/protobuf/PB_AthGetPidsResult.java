/*
 * One entry of PB_AthGetPidsRsp: the required login account and its pid, which stays null when
 * that account was not found.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AthGetPidsResult extends Message {

	/**
	 * <pre>
	 *不能有相同的
	 * </pre>
	 */
	@ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
	public String login_account;

	/**
	 * <pre>
	 *找不到的时候pid不给出
	 * </pre>
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long pid;
}
