/*
 * Pairs a result code with a PB_LocateMode value, the mode encoded as an enum under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetLocateModeRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result; // 0=succ, other==fail

	@ProtoField(tag = 2, type = Datatype.ENUM)
	public PB_LocateMode mode;

}
