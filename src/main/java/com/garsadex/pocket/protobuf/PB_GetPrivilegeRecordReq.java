/*
 * Names one privilege record by its required 64-bit id.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetPrivilegeRecordReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public Long id;
}
