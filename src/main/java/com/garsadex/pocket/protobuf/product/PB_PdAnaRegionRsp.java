/*
 * Wire response: an int32 result at tag 1 and a repeated PB_PdAnalysisInfo list at tag 2, stored
 * in region_anas.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdAnaRegionRsp extends Message {

	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_PdAnalysisInfo>	region_anas;

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer					result;

}
