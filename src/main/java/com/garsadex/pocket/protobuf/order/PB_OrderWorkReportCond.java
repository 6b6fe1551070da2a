package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Report condition; tag 3 is declared first, but wire order follows the tags, not field order.
 */
public final class PB_OrderWorkReportCond extends Message {

	/**
	 * 客户ID
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long pid;

	/**
	 * 起始时间
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long begin_time;

	/**
	 * 截止时间
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long end_time;
}
