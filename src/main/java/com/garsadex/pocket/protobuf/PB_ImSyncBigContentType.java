package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 同步大消息类型
 */
public enum PB_ImSyncBigContentType {
	/** 用户会话 */
	@ProtoEnum(value=0)
	USER,
	
	/** 群会话 */
	@ProtoEnum(value=1)
	GROUP,
	
	/** 工作流 */
	@ProtoEnum(value=2)
	WORKFLOW,
}
