/*
 * Request with start_custmid and count; count is UINT32 on the wire but a Java Integer, so values
 * past 2147483647 read as negative.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmGetDeleteListReq extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long start_custmid;

	@ProtoField(tag = 2, type = Message.Datatype.UINT32)
	public Integer count;

}
