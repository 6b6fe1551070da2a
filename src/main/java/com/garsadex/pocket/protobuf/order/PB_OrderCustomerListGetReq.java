/*
 * Wire protobuf request of three int32 fields, from, size and type, on tags 1 to 3;
 * PB_OrderCustomerSearchReq ends with the same trio.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderCustomerListGetReq extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer from;

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer size;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer type;

}
