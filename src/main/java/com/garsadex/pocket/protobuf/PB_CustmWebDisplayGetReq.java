/*
 * Wire protobuf request with two INT64 fields, did and pid, at tags 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmWebDisplayGetReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;
}
