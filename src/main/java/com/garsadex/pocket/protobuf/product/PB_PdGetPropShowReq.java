/*
 * Request carrying two int64 ids, did at tag 1 and pid at tag 2.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdGetPropShowReq extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;
	
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long	pid;
}
