/*
 * Request built around a PB_MapPostion and an INT32 distance, with repeated customer type records,
 * a count and a start_custmid. Each field is optional and encoded by its tag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmFilterReq extends Message {

	@ProtoField(tag = 1)
	public PB_MapPostion current_pos;

	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer distance;

	@ProtoField(tag = 3, label = Message.Label.REPEATED)
	public List<PB_CustmTypeRecord> types;

	@ProtoField(tag = 4, type = Message.Datatype.INT32)
	public Integer count;

	@ProtoField(tag = 5, type = Message.Datatype.INT64)
	public Long start_custmid;
}
