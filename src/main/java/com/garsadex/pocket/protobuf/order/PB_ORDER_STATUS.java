package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.ProtoEnum;

/**
 * 订单状态
 */
public enum PB_ORDER_STATUS {
	/**
	 * Negative values mark deleted and not yet active orders, and 0 stands for all statuses in
	 * queries.
	 */
	@ProtoEnum(-1) ORDER_DELETE, // 订单删除状态
	@ProtoEnum(-2) ORDER_UNDO, // 订单未转正状态
	@ProtoEnum(0) ORDER_ALL, // 订单全部状态
	@ProtoEnum(1) ORDER_CONFIRMING, // 待审批
	@ProtoEnum(2) ORDER_CONFIRMED, // 审批通过
	@ProtoEnum(3) ORDER_REJECTED, // 审批驳回
	@ProtoEnum(4) ORDER_CANCELLED, // 订单取消
	@ProtoEnum(5) ORDER_NO_VERIFY_PERSON // 无需审批人
}
