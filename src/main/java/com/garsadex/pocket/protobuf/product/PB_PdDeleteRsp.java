/*
 * Response with an overall int32 result and a repeated PB_PdFail list that gives a result per
 * pdid.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdDeleteRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_PdFail> fails;

}
