/*
 * Reply to a record update: an int32 result code and an int64 sub_time value.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SubSetRecordRsp extends Message {
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long sub_time;
}
