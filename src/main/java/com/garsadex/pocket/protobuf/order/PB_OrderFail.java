/*
 * Wire protobuf message pairing an int32 index with an int32 result; the create and delete
 * responses carry lists of it.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderFail extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer index;

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer result;

}
