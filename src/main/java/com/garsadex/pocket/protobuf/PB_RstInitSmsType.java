package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/** 短信类型 */
public enum PB_RstInitSmsType {

	/** 邀请短信 */
	@ProtoEnum(0)
	RIST_INVITE,
	/** 注册成功通知短信 */
	@ProtoEnum(1)
	RIST_REG_NOTIFY,
	/** 注册审批短信 */
	@ProtoEnum(2)
	RIST_REG_APPLY

}
