/*
 * Response with an int32 result, a repeated list of PB_PdIntelRecInfo entries and an int64 total,
 * tagged 1 to 3 in declaration order.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdCusRiskAnaRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer					result;

	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_PdIntelRecInfo>	infos;

	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long						total;

}
