/*
 * Wire response pairing an int32 result (tag 1) with a repeated list of PB_PdAnalysisInfo entries
 * (tag 2).
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdAnaCustmRsp extends Message {

	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_PdAnalysisInfo>	custm_anas;

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer					result;

}
