/*
 * A Wire message with a 32-bit type code, a 64-bit app id and an optional nested PB_ACApp.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACAppGetListResult extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer type;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long appid;

	@ProtoField(tag = 3)
	public PB_ACApp app;
}
