/*
 * Wire protobuf request with a string key, int32 scope and prop_id, and the same from, size and
 * type int32 fields as PB_OrderCustomerListGetReq, placed here on tags 4 to 6.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderCustomerSearchReq extends Message
{

	@ProtoField(tag = 1, type = Datatype.STRING)
	public String key;

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer scope;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer prop_id;

	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer from;

	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer size;

	@ProtoField(tag = 6, type = Datatype.INT32)
	public Integer type;

}
