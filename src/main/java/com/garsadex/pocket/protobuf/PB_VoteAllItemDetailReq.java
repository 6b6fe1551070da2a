/*
 * Wire request naming a vote by vote_id and the asking user by pid; both tags are marked REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VoteAllItemDetailReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public Long vote_id;
	
	/**
	 * 企业pid
	 */
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
	public Long pid;
}
