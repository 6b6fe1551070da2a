/*
 * Request wrapping one PB_Subscription as an embedded message under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SubModifyReq extends Message {
	@ProtoField(tag = 1)
	public PB_Subscription sub;
}
