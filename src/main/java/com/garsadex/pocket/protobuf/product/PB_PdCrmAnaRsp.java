/*
 * Response with an int32 result, an int64 pd_sales and a double new_sales, declared in tag order 1
 * to 3.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdCrmAnaRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer	result;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long		pd_sales;

	@ProtoField(tag = 3, type = Datatype.DOUBLE)
	public Double 	new_sales;
}
