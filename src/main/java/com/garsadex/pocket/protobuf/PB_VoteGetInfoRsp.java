/*
 * Wire response returning a result code, the vote's PB_VoteInfo and a repeated list of
 * PB_OptionResult entries holding its result details.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_VoteGetInfoRsp extends Message {

	/**
	 * 结果
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	
	/**
	 * 问卷信息
	 */
	@ProtoField(tag = 2)
	public PB_VoteInfo vote_info;
	
	/**
	 * 问卷结果详细信息
	 */
	@ProtoField(tag = 3, label = Label.REPEATED)
	public List<PB_OptionResult> vote_result;
	
}
