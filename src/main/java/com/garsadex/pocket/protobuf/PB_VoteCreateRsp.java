/*
 * Wire response returning the new vote_id, marked REQUIRED, under tag 1 and an optional result
 * code under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VoteCreateRsp extends Message {
	
	/**
	 * 问卷ID
	 */
	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT64)
	public Long vote_id;
	
	/**
	 * 结果
	 */
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer result;
}
