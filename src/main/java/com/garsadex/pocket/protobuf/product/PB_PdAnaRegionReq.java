/*
 * Analysis request with a PB_PdFilter at tag 1; unlike its siblings it puts an int32 ctype at tag
 * 2, shifting count to tag 3 and skip to tag 4.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdAnaRegionReq extends Message {

	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer	count;

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer	ctype;

	@ProtoField(tag = 1)
	public PB_PdFilter filter;

	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer	skip;

}
