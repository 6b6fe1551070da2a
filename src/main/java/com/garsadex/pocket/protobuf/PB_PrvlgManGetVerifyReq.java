/*
 * Request naming a company ID and one INT32 type, answered with verifier person IDs.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PrvlgManGetVerifyReq extends Message {
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long did;

	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer type;
}
