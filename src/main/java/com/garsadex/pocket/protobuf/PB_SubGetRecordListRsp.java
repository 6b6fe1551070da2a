/*
 * Reply to a record-list request: a result code, two repeated lists of PB_Subscription entries,
 * and a repeated list of int64 ids.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_SubGetRecordListRsp extends Message {
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Subscription> subs;

	@ProtoField(tag = 3, label = Label.REPEATED)
	public List<PB_Subscription> unsubs;

	/**
	 * This is a repeated scalar int64, so its entries arrive as boxed Long values in a List.
	 */
	@ProtoField(tag = 4, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> del_ids;

}
