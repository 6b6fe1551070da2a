/*
 * A Wire request holding one optional signed 32-bit version field under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACAppGetIconListReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer version;
}
