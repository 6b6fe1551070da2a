/*
 * Request wrapping a single PB_PdFilter message at tag 1.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdAnalysisReq extends Message {

	@ProtoField(tag = 1)
	public PB_PdFilter filter;

}
