/*
 * Message joining an INT64 r_b_id, one nested PB_PwBase in bs, and INT64 date and begin_date
 * values.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwRecord extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long r_b_id;
	@ProtoField(tag = 2)
	public PB_PwBase bs;
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long date;
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long begin_date;
}
