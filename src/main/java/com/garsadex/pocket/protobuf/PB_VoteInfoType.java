/*
 * Selects voted, unvoted or abstaining people for a detail query; values 0 to 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_VoteInfoType {
	/**
	 * 已投票者
	 */
	@ProtoEnum(0)
	VOTED,
	
	/**
	 * 未投票者
	 */
	@ProtoEnum(1)
	UNVOTED,
	
	/**
	 * 弃权者
	 */
	@ProtoEnum(2)
	ABSTAIN;
}
