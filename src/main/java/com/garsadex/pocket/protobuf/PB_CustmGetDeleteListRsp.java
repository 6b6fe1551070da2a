/*
 * Reply with a result code, a list of PB_Customer records, a total_count and a next_custmid.
 * total_count is UINT32 held in an Integer, so values above 2147483647 show as negative.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmGetDeleteListRsp extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_Customer> custms;

	@ProtoField(tag = 3, type = Message.Datatype.UINT32)
	public Integer total_count;

	@ProtoField(tag = 4, type = Message.Datatype.INT64)
	public Long next_custmid;
}
