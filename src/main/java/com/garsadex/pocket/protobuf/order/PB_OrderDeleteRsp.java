/*
 * Wire protobuf response with an int32 result and a repeated PB_OrderFail list, the same failure
 * type PB_OrderCreateRsp uses.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderDeleteRsp extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_OrderFail> fails;

}
