/*
 * Reply with a result code, a repeated subscription list and repeated int64 ids; it has the shape
 * of PB_SubGetRecordListRsp without the unsubs list.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_SubGetRecordsRsp extends Message {
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Subscription> subs;

	@ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> del_ids;
}
