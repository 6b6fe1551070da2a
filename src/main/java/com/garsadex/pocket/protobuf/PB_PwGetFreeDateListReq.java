/*
 * Request message of four scalars under tags 1 to 4: INT64 b_id and last_date, and INT32 count and
 * type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwGetFreeDateListReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
    public Long b_id;
	@ProtoField(tag = 2, type = Datatype.INT64)
    public Long last_date;
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer count;
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer type;
}
