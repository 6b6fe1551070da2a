/*
 * Request for one record: its int64 id, an int32 status value and the client version string.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SubSetRecordReq extends Message {
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long id;

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer status;

	@ProtoField(tag = 3, type = Datatype.STRING)
	public String cli_ver;

}
