/*
 * Message of eight optional fields: four enum-typed fields encoded as ENUM, order_id as INT64,
 * count and index as INT32, and a BOOL from_web.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaStatSignKey extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.ENUM)
	public PB_WaSignRangeType range_type;

	@ProtoField(tag = 2, type = Message.Datatype.ENUM)
	public PB_WaSignTimeType time_type;

	@ProtoField(tag = 3, type = Message.Datatype.ENUM)
	public PB_WaStatOrderType order_type;

	@ProtoField(tag = 4, type = Message.Datatype.INT64)
	public Long order_id;

	@ProtoField(tag = 5, type = Message.Datatype.INT32)
	public Integer count;

	/**
	 * Boxed Boolean, so it has three states: true, false, or null when not set.
	 */
	@ProtoField(tag = 6, type = Message.Datatype.BOOL)
	public Boolean from_web;

	@ProtoField(tag = 7, type = Message.Datatype.INT32)
	public Integer index;

	@ProtoField(tag = 8, type = Message.Datatype.ENUM)
	public PB_WaSignBoundType bound_type;
}
