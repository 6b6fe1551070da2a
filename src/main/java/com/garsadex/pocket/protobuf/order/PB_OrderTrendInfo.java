package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * One month's order and received-payment totals for a trend chart.
 */
public final class PB_OrderTrendInfo extends Message {

	/**
	 * 月份
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer month;

	/**
	 * 订单金额
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long order_money;

	/**
	 * 回款金额
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long order_rp_money;
}
