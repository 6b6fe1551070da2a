/*
 * Wire protobuf response with an int32 result, a repeated PB_Customer list from the parent
 * protobuf package, and int32 ended and total; PB_OrderCustomerSearchRsp has the identical layout.
 */
package com.garsadex.pocket.protobuf.order;

import com.garsadex.pocket.protobuf.PB_Customer;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderCustomerListGetRsp extends Message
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
