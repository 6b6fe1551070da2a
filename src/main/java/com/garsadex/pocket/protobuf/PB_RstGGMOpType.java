package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 部门通知类型
 * 
 */
public enum PB_RstGGMOpType {

	/** 客户变动 */
	@ProtoEnum(0)
	GGM_PERSON,
	/** 部门变动 */
	@ProtoEnum(1)
	GGM_GROUP,
	/** 客户部门变动 */
	@ProtoEnum(2)
	GGM_ALL,
}
