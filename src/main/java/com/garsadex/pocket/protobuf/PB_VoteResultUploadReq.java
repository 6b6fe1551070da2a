/*
 * Wire request submitting one ballot: the REQUIRED vote_id and a REQUIRED PB_VoteResult holding
 * the voter, chosen options and time.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VoteResultUploadReq extends Message {
	
	/**
	 * 问卷ID
	 */
	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT64)
	public Long vote_id;
	
	/**
	 * 投票结果
	 */
	@ProtoField(label = Label.REQUIRED, tag = 2)
	public PB_VoteResult vote_result;
}
