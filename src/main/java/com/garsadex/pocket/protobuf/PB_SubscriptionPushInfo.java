/*
 * Embedded push settings: an int32 space type, an int64 push time, a display string and an int64
 * flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SubscriptionPushInfo extends Message {
	/**
	 * This is a plain int32 and not an enum type, so any number decodes unchanged.
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer push_space_type;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long push_time;

	@ProtoField(tag = 3, type = Datatype.STRING)
	public String push_display;

	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long push_flag;
}
