/*
 * Wire protobuf response with an int32 result, a repeated PB_Order list and del_orders as plain
 * int64 values, not the PB_DelOrder messages other classes use under that name.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderGetRsp extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Order> orders;

	@ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> del_orders;

}
