package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Paged report list; last_order is the cursor, count the page size.
 */
public final class PB_OrderWorkReportListReq extends Message {

	/**
	 * Filter applied to the listed orders.
	 */
	@ProtoField(tag = 1)
	public PB_OrderWorkReportCond cond;

	/**
	 * 从哪个合同开始列表
	 */
	@ProtoField(tag = 2)
	public PB_Order last_order;

	/**
	 * 返回个数
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long count;
}
