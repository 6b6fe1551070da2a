package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 部门客户的变更类型
 * 
 */
public enum PB_RstGMPersonChangeType {

	/** 加入 */
	@ProtoEnum(0)
	RGMCT_JOIN,
	/** 退出 */
	@ProtoEnum(1)
	RGMCT_EXIT,
}
