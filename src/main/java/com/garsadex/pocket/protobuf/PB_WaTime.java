/*
 * Three optional INT64 Longs, null when absent; nested by PB_WaStatSum, PB_WaStatSumSub and
 * PB_WaWeekDayTime.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaTime extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long begin_time;

	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long late_time;

	@ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long end_time;
}
