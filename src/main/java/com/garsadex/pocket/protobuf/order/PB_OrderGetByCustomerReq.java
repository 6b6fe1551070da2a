/*
 * Wire protobuf request with an int64 customer_id, an int32 count, an int64 last_oid, a repeated
 * int32 status list and an int32 findall.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderGetByCustomerReq extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long customer_id;

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer count;

	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long last_oid;

	@ProtoField(tag = 4, type = Datatype.INT32, label = Label.REPEATED)
	public List<Integer> status;

	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer findall;

}
