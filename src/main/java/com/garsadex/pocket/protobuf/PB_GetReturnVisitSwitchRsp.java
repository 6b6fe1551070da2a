/*
 * Returns a result code and a PB_ReturnVisitSwitch enum value in rtswitch.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetReturnVisitSwitchRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, type = Datatype.ENUM)
	public PB_ReturnVisitSwitch rtswitch;
}
