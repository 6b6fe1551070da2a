/*
 * Wire request holding a PB_PdFilter (tag 1) with count (tag 2) and skip (tag 3) integers.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdAnaCustmReq extends Message {

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer count;

	@ProtoField(tag = 1)
	public PB_PdFilter filter;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer skip;

}
