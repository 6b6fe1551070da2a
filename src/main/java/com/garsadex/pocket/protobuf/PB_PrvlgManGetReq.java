/*
 * Request naming a company ID and a list of INT32 type numbers. PB_PrvlgManGetRsp answers it.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PrvlgManGetReq extends Message {
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long did;

	@ProtoField(label = Message.Label.REPEATED, tag = 2, type = Message.Datatype.INT32)
	public List<Integer> types;
}
