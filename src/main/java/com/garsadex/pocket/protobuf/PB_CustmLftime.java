/*
 * Pair of INT64 values, cid and lftime, both optional and null when unset.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 设置lifetime记录
 */
public final class PB_CustmLftime extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long cid;

	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long lftime;
}
