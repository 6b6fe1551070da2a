/*
 * Returns a required result code, a page of PB_PrivilegeRecord entries and a required record_sum,
 * an int32 that is separate from the list's own size.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetPrivilegeRecordListRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_PrivilegeRecord> records;

	@ProtoField(tag = 3, type = Datatype.INT32, label = Label.REQUIRED)
	public Integer record_sum;
}
