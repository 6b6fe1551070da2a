/*
 * Reply pairing an INT32 result with a PB_CustmTypeDoc, null when the peer leaves it out.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmGetTypeRsp extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2)
	public PB_CustmTypeDoc ctypes;

}
