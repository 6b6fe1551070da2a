/*
 * Response message with an INT32 result and a single, non-repeated PB_PwClockDetail in detail.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwGetPeopleClockDetailRsp extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2)
	public PB_PwClockDetail detail;
}
