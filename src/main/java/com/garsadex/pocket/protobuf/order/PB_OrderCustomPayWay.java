/*
 * Wire protobuf message of int32 type_id and sort_id, a string name and an int64 count; the pay
 * way get and set messages carry lists of it.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderCustomPayWay extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer type_id;

	@ProtoField(tag = 2, type = Datatype.STRING)
	public String name;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer sort_id;

	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long count;

}
