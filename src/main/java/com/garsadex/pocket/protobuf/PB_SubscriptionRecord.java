/*
 * Wire message for a record row: record id, did, pid, an int32 status and two int64 timestamps,
 * all of them optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SubscriptionRecord extends Message {
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long id;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long did;

	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long pid;

	/**
	 * This is a plain int32, so a status outside PB_SubscriptionStatus's range of 1 to 4 still
	 * decodes.
	 */
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer status;

	@ProtoField(tag = 5, type = Datatype.INT64)
	public Long sub_time;
	@ProtoField(tag = 6, type = Datatype.INT64)
	public Long modify_time;
}
