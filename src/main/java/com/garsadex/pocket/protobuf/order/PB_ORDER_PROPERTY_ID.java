package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.ProtoEnum;

/**
 * 自定义属性id
 */
public enum PB_ORDER_PROPERTY_ID {

	/**
	 * Values 1 to 5 are core order fields and 51 onward are extra ones; the gap must stay as it
	 * is.
	 */
	@ProtoEnum(1) ORDER_PRICE, // 下单金额
	@ProtoEnum(2) ORDER_CUSTOMER_NAME, // 下单客户名称
	@ProtoEnum(3) ORDER_PRODUCT, // 下单产品
	@ProtoEnum(4) ORDER_ORDERED_TIME, // 下单时间
	@ProtoEnum(5) ORDER_OWNER_PID, // 下单人
	@ProtoEnum(51) DIS_COUNT, // 订单折扣
	@ProtoEnum(52) RECEIVER_NAME, // 收货人姓名
	@ProtoEnum(53) RECEIVER_TEL, // 收货人电话
	@ProtoEnum(54) RECEIVER_ADDR, // 收货人地址
	@ProtoEnum(55) RECEIVED_DATE, // 预期收货日期
	@ProtoEnum(56) PERCENTAGE_INFO, // 直销返点信息
	@ProtoEnum(57) ORDER_REMARK // 订单备注
}
