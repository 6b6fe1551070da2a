/*
 * Sends two optional 64-bit identifiers, did and pid, either of which may be null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetPushSettingReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;
}
