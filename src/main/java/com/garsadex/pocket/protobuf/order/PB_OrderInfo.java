/*
 * Wire protobuf message wrapping one PB_Order with six bool fields named after order attributes
 * and a repeated int32 property_id list; PB_OrderModifyReq sends a list of these.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderInfo extends Message
{

	/**
	 * The Boolean fields are boxed and can be null, so check them before using one in a condition,
	 * or unboxing throws a NullPointerException.
	 */
	@ProtoField(tag = 1, type = Datatype.BOOL)
	public Boolean snumber;

	@ProtoField(tag = 2, type = Datatype.BOOL)
	public Boolean price;

	@ProtoField(tag = 3, type = Datatype.BOOL)
	public Boolean owner_pid;

	@ProtoField(tag = 4, type = Datatype.BOOL)
	public Boolean status;

	@ProtoField(tag = 5, type = Datatype.BOOL)
	public Boolean ordered_time;

	@ProtoField(tag = 6, type = Datatype.BOOL)
	public Boolean product;

	@ProtoField(tag = 7, type = Datatype.INT32, label = Label.REPEATED)
	public List<Integer> property_id;

	@ProtoField(tag = 8)
	public PB_Order order;

}
