/*
 * Wire protobuf message with an INT32 code at tag 1, a STRING name at tag 2 and an INT32 type at
 * tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_DcArea extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer code;


	@ProtoField(tag = 2, type = Datatype.STRING)
	public String name;


	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer type;
}
