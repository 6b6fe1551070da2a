/*
 * Response with one result field typed int64, unlike the int32 result of PB_PdCreateRsp.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdCustomerMergeRsp extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long		result;

}
