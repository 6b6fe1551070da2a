package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Offset paging: start is an index into the records, and count is an upper bound.
 */
public final class PB_GetPrivilegeRecordListReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer start; // request start index in privilege record

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer count; // request privilege record count at most

	@ProtoField(tag = 3, type = Datatype.ENUM)
	public PB_PrivilegeRecordType type;
}
