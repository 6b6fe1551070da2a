/*
 * Pull reply: a result code, a repeated subscription list and an int64 last_index that mirrors the
 * tag-3 field in PB_SubSrvPullReq.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_SubSrvPullRsp extends Message {
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Subscription> subs;

	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long last_index;
}
