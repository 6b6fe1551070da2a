/*
 * Wire response with an int32 result (tag 1) and a repeated list of PB_PdSale records (tag 2).
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdAnaOrderRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_PdSale> sales;

}
