/*
 * A Wire response holding only a 32-bit result code under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACAppChangeVisibleRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
}
