/*
 * Wire protobuf response with an int32 result, a repeated PB_OrderCustomPayWay list and an int32
 * version; PB_OrderCustomPayWaySetRsp uses the same three tags and types.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderCustomPayWayGetRsp extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_OrderCustomPayWay> pay_ways;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer version;

}
