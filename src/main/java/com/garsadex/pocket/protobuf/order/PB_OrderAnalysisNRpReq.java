/*
 * Wire request combining a time window and a PB_LookPerson selection with paging inputs: an int32
 * count, an int32 sort_type, and last_order, which carries a full PB_Order rather than just its
 * id.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderAnalysisNRpReq extends Message {

	// 开始时间
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long begin_time;

	// 结束时间
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long end_time;

	// 客户跟进人信息
	@ProtoField(tag = 3)
	public PB_LookPerson look_person;

	// 排序类型
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer sort_type;

	// 请求订单数量
	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer count;

	// 上一页最后一个订单
	@ProtoField(tag = 6)
	public PB_Order last_order;
}
