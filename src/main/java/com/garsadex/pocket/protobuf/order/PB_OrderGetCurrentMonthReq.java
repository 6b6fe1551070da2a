/*
 * Wire protobuf request with an int64 begin_time and end_time and one embedded PB_LookPerson,
 * named look_persons though it is not repeated.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderGetCurrentMonthReq extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long begin_time;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long end_time;

	@ProtoField(tag = 3)
	public PB_LookPerson look_persons;

}
