/*
 * Wire enum of aggregation kinds; WR_LEGWORK_ALL's value 7 equals 1|2|4, the other three combined.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 聚合的类型
 */
public enum PB_AggType {
	@ProtoEnum(1) WR_CUSTOMER_TALK,// 客户联系
	@ProtoEnum(2) WR_CUSTOMER_VISIT,// 客户拜访
	@ProtoEnum(4) WR_SALECHANGCE_FOLLOW,// 商机跟进
	@ProtoEnum(7) WR_LEGWORK_ALL,// 外勤
}
