/*
 * Reply that holds only an int32 result code, which is null when the field is absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SubModifyRsp extends Message {
	@ProtoField(type = Datatype.INT32, tag = 1)
	public Integer result;
}
