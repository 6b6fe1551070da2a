/*
 * Response holding an int32 result at tag 1 and a repeated PB_PdAnalysisInfo list, pd_anas, at tag
 * 2.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdAnaSalesRsp extends Message {

	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_PdAnalysisInfo>	pd_anas;

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer					result;

}
