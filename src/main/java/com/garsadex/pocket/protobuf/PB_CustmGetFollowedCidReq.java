/*
 * Request carrying a single optional INT64 pid, null when unset.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmGetFollowedCidReq extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long pid;
}
