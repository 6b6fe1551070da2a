/*
 * Wire request naming the vote by its REQUIRED vote_id and carrying its replacement PB_VoteInfo,
 * which is optional here.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VoteModifyReq extends Message {
	
	/**
	 * 问卷ID
	 */
	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT64)
	public Long vote_id;
	
	/**
	 * 问卷新信息
	 */
	@ProtoField(tag = 2)
	public PB_VoteInfo new_vote_info;
}
