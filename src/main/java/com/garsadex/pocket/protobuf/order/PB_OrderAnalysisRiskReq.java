/*
 * Wire request like PB_OrderAnalysisRpReq but without a time window, so look_person takes tag 1
 * and the paging fields sit at tags 2 to 4 instead of 4 to 6.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderAnalysisRiskReq extends Message {

	// 客户跟进人信息
	@ProtoField(tag = 1)
	public PB_LookPerson look_person;

	// 排序类型
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer sort_type;

	// 请求订单数量
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer count;

	// 上一页最后一个订单
	@ProtoField(tag = 4)
	public PB_Order last_order;
}
