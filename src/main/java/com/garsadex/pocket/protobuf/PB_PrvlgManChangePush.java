/*
 * Push message carrying one INT32 type number and no company or person ID.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PrvlgManChangePush extends Message {
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer type;
}
