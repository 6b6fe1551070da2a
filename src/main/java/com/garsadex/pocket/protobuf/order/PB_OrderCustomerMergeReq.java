/*
 * Wire protobuf request with two int64 ids, old_cid and new_cid, and a string custm_name, on tags
 * 1 to 3.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderCustomerMergeReq extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long old_cid;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long new_cid;

	@ProtoField(tag = 3, type = Datatype.STRING)
	public String custm_name;

}
