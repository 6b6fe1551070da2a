package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.ProtoEnum;

/**
 * Payment statuses; negative values mark revoked or deleted records.
 */
public enum PB_RP_STATUS {
	@ProtoEnum(-2)
	RP_UNDO,// 撤销
	@ProtoEnum(-1)
	RP_DELETE,// 删除
	@ProtoEnum(0)
	RP_ALL,// 全部
	@ProtoEnum(1)
	RP_CONFIRMING,// 待审核
	@ProtoEnum(2)
	RP_CONFIRMED,// 通过
	@ProtoEnum(3)
	RP_REJECTED,// 拒绝
	@ProtoEnum(4)
	RP_CANCELLED,// 撤销
	@ProtoEnum(5)
	RP_NO_VERIFY_PERSON// 未有审核人
}
