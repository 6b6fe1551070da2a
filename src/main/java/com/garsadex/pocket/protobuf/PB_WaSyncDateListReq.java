/*
 * Message with a required INT64 id and optional date, count and deleted fields, which are null
 * when not set.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaSyncDateListReq extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public Long id;

	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long date;

	@ProtoField(tag = 3, type = Message.Datatype.INT32)
	public Integer count;

	@ProtoField(tag = 4, type = Message.Datatype.BOOL)
	public Boolean deleted;
}
