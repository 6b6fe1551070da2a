package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 投票类型
 * 
 *
 */
public enum PB_VoteType {

	/**
	 * 单选
	 */
	@ProtoEnum(0)
	SINGLE,

	/**
	 * 多选
	 */
	@ProtoEnum(1)
	MULTIPLE;
	
}
