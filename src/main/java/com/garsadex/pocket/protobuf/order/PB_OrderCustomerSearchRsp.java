/*
 * Wire protobuf response with an int32 result, a repeated PB_Customer list and int32 ended and
 * total; its tags and types match PB_OrderCustomerListGetRsp, so either class can decode the
 * other's bytes.
 */
package com.garsadex.pocket.protobuf.order;

import com.garsadex.pocket.protobuf.PB_Customer;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderCustomerSearchRsp extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Customer> custms;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer ended;

	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer total;

}
