/*
 * Wire request carrying the full PB_VoteInfo to create, marked REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VoteCreateReq extends Message {
	
	@ProtoField(label = Label.REQUIRED, tag = 1)
	public PB_VoteInfo vote_info;
}
