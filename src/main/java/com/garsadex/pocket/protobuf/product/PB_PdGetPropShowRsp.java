/*
 * Response returning an int32 result and a single show_str string at tag 2.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdGetPropShowRsp extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	
	@ProtoField(tag = 2, type = Datatype.STRING)
	public String show_str;
	
}
