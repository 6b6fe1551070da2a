/*
 * Wire protobuf response with an int32 result and two int64 values, addcount and money, on tags 2
 * and 3.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderGetCurrentMonthRsp extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long addcount;

	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long money;

}
