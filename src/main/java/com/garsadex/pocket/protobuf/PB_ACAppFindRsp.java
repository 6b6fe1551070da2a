/*
 * A Wire response with a result code, repeated PB_ACApp entries, and a 64-bit next_appid stored
 * under tag 15 rather than tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ACAppFindRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_ACApp> apps;

	@ProtoField(tag = 15, type = Datatype.INT64)
	public Long next_appid;
}
