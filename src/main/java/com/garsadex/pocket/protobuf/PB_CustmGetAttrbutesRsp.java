/*
 * Reply pairing an INT32 result code with one PB_CustmAttrsDoc, which is null when the peer omits
 * it.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 所有客户的属性
 */
public final class PB_CustmGetAttrbutesRsp extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2)
	public PB_CustmAttrsDoc attrdocs;

}
