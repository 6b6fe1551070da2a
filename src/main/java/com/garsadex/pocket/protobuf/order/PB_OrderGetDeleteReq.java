/*
 * Wire protobuf request with an int32 count and an int64 last_del_time.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderGetDeleteReq extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer count;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long last_del_time;

}
