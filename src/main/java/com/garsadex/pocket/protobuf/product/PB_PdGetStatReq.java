/*
 * Stat request with an int64 pdid, a nested PB_PdYearMonth last_ym and an int32 count, on tags 1
 * to 3.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdGetStatReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long			pdid;

	@ProtoField(tag = 2)
	public PB_PdYearMonth	last_ym;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer			count;

}
