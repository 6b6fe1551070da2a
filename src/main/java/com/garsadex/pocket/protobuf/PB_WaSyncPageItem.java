/*
 * Two optional fields, an INT64 id and an INT32 count; PB_WaSyncReq holds two of these.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaSyncPageItem extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long id;

	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer count;
}
