/*
 * Wire reply of an int32 result, a PB_Order list and an int64 total. Its tags match
 * PB_OrderAnalysisNRpRsp, so bytes written by one decode as the other.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderAnalysisRiskRsp extends Message {

	// 返回结果
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	// 无回款订单
	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_Order> orders;

	// 总数量
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long total;
}
