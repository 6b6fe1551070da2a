/*
 * Reply carrying a result code, zero or more PB_ComOptLogRecord entries and an INT64 total.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ComGetOptLogListRsp extends Message
{
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_ComOptLogRecord> records;

	/**
	 * No field here uses tag 3; total is read and written under tag 4.
	 */
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long total;
}
