/*
 * Response with an int32 result and a PB_PdPropDoc at tag 2, laid out like PB_PdGetClassRsp.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdGetPropRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	// 同InitPropRsp
	@ProtoField(tag = 2)
	public PB_PdPropDoc prop_doc;

}
