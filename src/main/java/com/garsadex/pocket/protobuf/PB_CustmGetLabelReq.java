/*
 * Request holding one optional INT64 version at tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmGetLabelReq extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long version;
}
