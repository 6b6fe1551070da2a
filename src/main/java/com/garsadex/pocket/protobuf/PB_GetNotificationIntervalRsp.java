/*
 * Returns a result code and an interval held as a 64-bit value, even though it counts whole days.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetNotificationIntervalRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result; // 0=succ, other==fail

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long interval; // workplus notification interval days

}
