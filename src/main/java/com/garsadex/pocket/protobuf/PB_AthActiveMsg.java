/*
 * Wire message carrying an account's did and pid as optional INT64 fields at tags 1 and 2, each
 * null when unset.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AthActiveMsg extends Message {

	/**
	 * <pre>
	 *账户did
	 * </pre>
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long did;

	/**
	 * <pre>
	 *账户pid
	 * </pre>
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long pid;
}
