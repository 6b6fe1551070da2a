/*
 * Wire reply pairing an int32 result with a repeated int64 list, the same list form that
 * PB_CustNoOrderGetReq sends.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustNoOrderGetRsp extends Message {

	//返回结果
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	
	//未成交的客户id
	@ProtoField(label = Label.REPEATED, tag = 2, type = Datatype.INT64)
	public List<Long> cids;
}
