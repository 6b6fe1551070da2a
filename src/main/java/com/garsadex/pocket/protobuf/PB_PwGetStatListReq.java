/*
 * Request message of five scalars under tags 1 to 5: INT64 b_id and date, and INT32 type, size and
 * version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwGetStatListReq extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT64)
    public Long b_id;
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer type;
	@ProtoField(tag = 3, type = Datatype.INT64)
    public Long date;
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer size;
	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer version;
}
