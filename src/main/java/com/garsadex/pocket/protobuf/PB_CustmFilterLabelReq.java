/*
 * Request carrying one PB_CustmFilter plus two optional INT32 fields, from and size, each null
 * when unset.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmFilterLabelReq extends Message {

	@ProtoField(tag = 1)
	public PB_CustmFilter filter;

	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer from;

	@ProtoField(tag = 3, type = Message.Datatype.INT32)
	public Integer size;
}
