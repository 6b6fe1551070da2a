/*
 * Message of three optional numeric fields: pid as an INT64 Long, and count and index as INT32
 * Integers.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaStatNotSignKey extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long pid;

	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer count;

	@ProtoField(tag = 3, type = Message.Datatype.INT32)
	public Integer index;
}
