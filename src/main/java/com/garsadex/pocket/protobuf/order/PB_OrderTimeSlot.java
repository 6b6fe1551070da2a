package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Time range used by searches; both ends are INT64 timestamps.
 */
public final class PB_OrderTimeSlot extends Message {

	/**
	 * 开始时间
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long stime;

	/**
	 * 结束时间
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long etime;
}
