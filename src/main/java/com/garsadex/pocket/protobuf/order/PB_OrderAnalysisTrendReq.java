/*
 * Wire request holding a begin_time/end_time window and a PB_LookPerson selection, with the same
 * tags as PB_OrderAnalysisReq.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderAnalysisTrendReq extends Message {

	// 开始时间
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long begin_time;

	// 结束时间
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long end_time;

	// 客户跟进人信息
	@ProtoField(tag = 3)
	public PB_LookPerson look_person;
}
