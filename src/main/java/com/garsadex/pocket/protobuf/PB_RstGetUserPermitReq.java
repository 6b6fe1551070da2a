/*
 * Wraps one optional PB_RstUserPermit under tag 1 and nothing else.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetUserPermitReq extends Message {

	@ProtoField(tag = 1)
	public PB_RstUserPermit permit;

}
