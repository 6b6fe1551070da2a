/*
 * Returns a result code, a list of PB_OptLogRecord entries and a next_optlogid value.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetOptLogListRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result; // 0=succ, other==fail

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_OptLogRecord> records;

	/**
	 * Tag 3 is unused; keep this field at tag 4 so that encoded replies still decode.
	 */
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long next_optlogid;

}
