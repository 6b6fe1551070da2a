/*
 * Wire protobuf response with an int32 result, a repeated PB_OrderCustomPayWay list and an int32
 * version, laid out on the same tags as PB_OrderCustomPayWayGetRsp.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderCustomPayWaySetRsp extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_OrderCustomPayWay> pay_ways;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer version;

}
