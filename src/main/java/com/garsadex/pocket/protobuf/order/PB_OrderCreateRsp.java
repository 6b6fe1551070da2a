/*
 * Wire protobuf response holding an int32 result, repeated PB_Order and PB_OrderFail lists and an
 * int32 limit_cnt; the tag numbers, not the field order, fix the wire layout.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderCreateRsp extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Order> orders;

	@ProtoField(tag = 3, label = Label.REPEATED)
	public List<PB_OrderFail> fails;

	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer limit_cnt;

}
