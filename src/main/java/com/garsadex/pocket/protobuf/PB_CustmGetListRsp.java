/*
 * Reply with a result code, a total, a list of deleted customer ids in dels and full PB_Customer
 * records in updates.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmGetListRsp extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer total;

	@ProtoField(tag = 3, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> dels;

	@ProtoField(tag = 4, label = Message.Label.REPEATED)
	public List<PB_Customer> updates;

}
