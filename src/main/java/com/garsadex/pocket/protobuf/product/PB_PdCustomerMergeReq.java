/*
 * Request naming two int64 ids, old_cid at tag 1 and new_cid at tag 2.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdCustomerMergeReq extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long		old_cid;
	
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long		new_cid;

}
