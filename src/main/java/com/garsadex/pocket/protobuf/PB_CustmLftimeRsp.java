/*
 * Reply with an INT32 result and a repeated INT64 cids list at tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmLftimeRsp extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> cids;
}
