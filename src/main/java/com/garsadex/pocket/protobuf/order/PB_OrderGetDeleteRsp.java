/*
 * Wire protobuf response with an int32 result, a repeated PB_DelOrder list and an int64 total_cnt.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderGetDeleteRsp extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_DelOrder> del_orders;

	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long total_cnt;

}
