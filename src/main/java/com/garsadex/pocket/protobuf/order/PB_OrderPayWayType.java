package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.ProtoEnum;

/**
 * Payment methods; the numbers are wire values, so never renumber them.
 */
public enum PB_OrderPayWayType {
	@ProtoEnum(1)
	PAY_CASH,
	@ProtoEnum(2)
	PAY_WEIXIN,
	@ProtoEnum(3)
	PAY_ZHIFUBAO,
	@ProtoEnum(4)
	PAY_BANK,
	@ProtoEnum(5)
	PAY_CHEQUE
}
