/*
 * Request message with two INT64 fields, count and last_date; count is 64-bit here, unlike the
 * INT32 count of the other requests.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwGetFetureShiftReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
    public Long count;
	@ProtoField(tag = 2, type = Datatype.INT64)
    public Long last_date;
}
