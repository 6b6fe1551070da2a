/*
 * Wire request naming, by its REQUIRED vote_id, the vote whose tallied results are fetched.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VoteResultSearchReq extends Message {
	
	/**
	 * 问卷ID
	 */
	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT64)
	public Long vote_id;
}
