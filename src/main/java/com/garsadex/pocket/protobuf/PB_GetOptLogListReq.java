/*
 * Requests operation log records for the required custmid; count and start_optlogid are optional
 * 64-bit values that may be null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetOptLogListReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public Long custmid;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long count;

	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long start_optlogid;

}
