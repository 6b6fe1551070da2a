/*
 * Request message of four optional scalars under tags 1 to 4: b_id, last_r_b_id and last_date as
 * INT64, and count as INT32.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwGetDateListReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long b_id;
	@ProtoField(tag = 2, type = Datatype.INT64)
    public Long last_r_b_id;
	@ProtoField(tag = 3, type = Datatype.INT32)
    public Integer count;
	@ProtoField(tag = 4, type = Datatype.INT64)
    public Long last_date;
}
