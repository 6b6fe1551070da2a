/*
 * Holds a result code plus two 64-bit values: config, read as a bit field, and customer_required,
 * read as a flag where zero means off.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetLwConfigRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result; // 0=succ, other==fail

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long config; // bit1:need approve

	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long customer_required; // 0=not required

}
