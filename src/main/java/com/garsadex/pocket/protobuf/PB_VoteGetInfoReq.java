/*
 * Wire request naming, by its REQUIRED vote_id, the vote whose information is fetched.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VoteGetInfoReq extends Message {

	/**
	 * 问卷ID
	 */
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public Long vote_id;
}
