/*
 * Pull request made of an int64 did, a repeated list of int64 ids and an int64 last_index.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_SubSrvPullReq extends Message {
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> ids;

	/**
	 * PB_SubSrvPullRsp carries a last_index field with this same tag and type.
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long last_index;
}
