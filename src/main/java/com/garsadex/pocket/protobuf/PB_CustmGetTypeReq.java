/*
 * Request with a single optional INT64 version field.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmGetTypeReq extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long version;
}
