/*
 * Wire request naming, by its REQUIRED id field, the vote to delete.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VoteDeleteReq extends Message {
	
	/**
	 * 要删除的问卷ID
	 */
	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT64)
	public Long id;
}
