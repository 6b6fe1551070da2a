/*
 * Response with an int32 result plus int64 sales and money totals and a double new_sales; the
 * declaration order differs from the tag order.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdAnalysisRsp extends Message {

	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long		money;

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer	result;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long		sales;

	@ProtoField(tag = 4, type = Datatype.DOUBLE)
	public Double new_sales;

}
