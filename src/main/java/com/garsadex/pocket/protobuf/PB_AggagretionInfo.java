package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 统计量的类型可用位与方式组合成[客户/客户拜访数量,商机数量等]
 */
public enum PB_AggagretionInfo {
	/**
	 * Each value is one bit, so combine several with bitwise OR.
	 */
	@ProtoEnum(1) WR_CUS_TALK,// 客户联系统计
	@ProtoEnum(2) WR_CUS_VISIT,// 客户拜访统计
	@ProtoEnum(4) WR_SC_FOLLOW,// 商机跟进统计
	/**
	 * 8 is a single bit, kept separate from the three follow-up counts.
	 */
	@ProtoEnum(8) WR_CUS_COUNT,// 客户数量
	@ProtoEnum(16) WR_SC_COUNT,// 商机数量
	/**
	 * 31 is 1|2|4|8|16, every statistic above at once.
	 */
	@ProtoEnum(31) WR_AGG_ALL,// 全部
}
