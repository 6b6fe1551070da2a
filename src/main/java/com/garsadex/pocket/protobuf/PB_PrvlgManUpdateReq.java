/*
 * Update request carrying a company ID, one PB_PrvlgManItem and an INT64 client version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PrvlgManUpdateReq extends Message {
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long did;

	@ProtoField(tag = 2)
	public PB_PrvlgManItem item;

	@ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long clientversion;
}
