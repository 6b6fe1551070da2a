package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 删除客户或部门的操作类型
 * 
 */
public enum PB_RstDeleteOrganType {

	/** 移动到总公司 */
	@ProtoEnum(0)
	DOT_MOVE,
	/** 递归删除 */
	@ProtoEnum(1)
	DOT_LEAVE,
}
