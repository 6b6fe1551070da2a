/*
 * Wire response carrying only an optional int32 result code under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VoteResultUploadRsp extends Message {
	
	/**
	 * 结果
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
}
