/*
 * Wire protobuf request with an int64 stime and etime, a PB_LookPerson, a PB_Order in last_order
 * and an int32 count.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderListGetByCondReq extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long stime;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long etime;

	@ProtoField(tag = 3)
	public PB_LookPerson look_persons;

	/**
	 * No field uses tag 4 here, so a new field should take 4 only if the peer schema gives it the
	 * same type.
	 */
	@ProtoField(tag = 5)
	public PB_Order last_order;

	@ProtoField(tag = 6, type = Datatype.INT32)
	public Integer count;

}
