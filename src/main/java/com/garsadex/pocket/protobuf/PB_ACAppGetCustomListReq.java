/*
 * A Wire request with one optional 64-bit did field under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACAppGetCustomListReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;
}
