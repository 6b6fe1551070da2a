/*
 * Message holding an INT32 location_type plus an optional PB_PwPoint and an optional PB_PwWifi;
 * location_type is a plain integer, not an enum field.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwLocation extends Message{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer location_type;
	@ProtoField(tag = 2)
	public PB_PwPoint point;
	@ProtoField(tag = 3)
	public PB_PwWifi wifi;
}
