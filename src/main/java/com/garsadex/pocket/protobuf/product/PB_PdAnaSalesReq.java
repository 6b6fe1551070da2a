/*
 * Analysis request with a PB_PdFilter at tag 1 and count and skip integers at tags 2 and 3.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdAnaSalesReq extends Message {

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer	count;

	@ProtoField(tag = 1)
	public PB_PdFilter filter;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer	skip;

}
