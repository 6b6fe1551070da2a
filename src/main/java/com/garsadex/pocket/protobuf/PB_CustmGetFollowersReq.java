/*
 * Request carrying two optional INT64 ids, did and custmid, at tags 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmGetFollowersReq extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long did;

	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long custmid;
}
