/*
 * Wire protobuf response whose only field, result, is int64 and held as a Long.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderCustomerMergeRsp extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long result;

}
