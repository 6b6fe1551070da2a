/*
 * Message with DOUBLE longitude and latitude fields and a STRING address, under tags 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwPoint extends Message{
	
	@ProtoField(tag = 1, type = Datatype.DOUBLE)
	public Double longitude;
	@ProtoField(tag = 2, type = Datatype.DOUBLE)
	public Double latitude;
	@ProtoField(tag = 3, type = Datatype.STRING)
	public String address;
}
