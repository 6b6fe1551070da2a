/*
 * Response with an int32 result, a repeated PB_Product list, and a repeated PB_PdFail list for the
 * entries reported as failed.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdGetRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer				result;

	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_Product>		products;

	@ProtoField(label = Label.REPEATED, tag = 3)
	public List<PB_PdFail>		fails;

}
