package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.ProtoEnum;

/**
 * 公海定时轮询规则 id
 * 
 */
public enum PB_CustmTimerRuleType {

	/**
	 * 未归类
	 */
	@ProtoEnum(-1)
	PS_NONE_MIN,
	/**
	 * 超xx天未跟进自动回收
	 */
	@ProtoEnum(0)
	PS_NONE_FOLLOW,
	/**
	 * 未成交超xx天后自动回收
	 */
	@ProtoEnum(1)
	PS_NONE_DEAL,

	/**
	 * 未归类
	 */
	@ProtoEnum(2)
	PS_NONE_MAX
}
