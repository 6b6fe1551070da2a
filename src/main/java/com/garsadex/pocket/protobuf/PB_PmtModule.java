package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * Tags start at 1, not 0, so no constant matches a zero module value.
 */
public enum PB_PmtModule {
	/**
	 * Module ids here are the same integers carried in PB_Privilege.module and module_ids lists.
	 */
	@ProtoEnum(1) PMT_CUSTOMER, // 客户
	@ProtoEnum(2) PMT_WORKREPORT, // 工作报告
	@ProtoEnum(3) PMT_LEGWORK, // 外勤
	@ProtoEnum(4) PMT_SALECHANCE, // 销售机会
	@ProtoEnum(5) PMT_CLOUDDISK, // 云盘
	@ProtoEnum(6) PMT_ORDER, // 订单
	@ProtoEnum(7) PMT_RT, // 回款
	@ProtoEnum(8) PMT_CONTRACT, // 合同
	@ProtoEnum(9) PMT_REFUND, // 退货
	@ProtoEnum(10) PMT_WORKTRACK, // 工作轨迹
}
