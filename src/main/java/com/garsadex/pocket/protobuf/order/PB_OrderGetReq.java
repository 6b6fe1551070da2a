/*
 * Wire protobuf request with an int64 begin_time and end_time, a repeated int32 status list, an
 * int32 sort_type and count, one PB_LookPerson, a single PB_Order in last_order and a repeated
 * PB_Order list in local_orders.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderGetReq extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long begin_time;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long end_time;

	@ProtoField(tag = 3, type = Datatype.INT32, label = Label.REPEATED)
	public List<Integer> status;

	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer sort_type;

	@ProtoField(tag = 5)
	public PB_LookPerson look_person;

	@ProtoField(tag = 6, type = Datatype.INT32)
	public Integer count;

	@ProtoField(tag = 7)
	public PB_Order last_order;

	@ProtoField(tag = 8, label = Label.REPEATED)
	public List<PB_Order> local_orders;

}
