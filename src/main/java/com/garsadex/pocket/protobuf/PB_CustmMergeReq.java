/*
 * Merge request naming two customers by INT64 id, left_cid and right_cid, plus a PB_Customer at
 * tag 3 sent with them.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmMergeReq extends Message {

	/**
	 * 第一个客户，不会被删掉的客户
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long left_cid;

	/**
	 * 第二个客户
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long right_cid;

	@ProtoField(tag = 3)
	public PB_Customer custm;

}
