/*
 * Request with two int32 fields, count at tag 1 and from at tag 2.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdCusRiskAnaReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer count;

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer from;

}
