/*
 * Module list request with an optional company ID, a REQUIRED operator ID and an optional INT32
 * version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PrivilegeGetModuleListReq extends Message {
	/**
	 * The company ID is optional, unlike the REQUIRED pid.
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long did;

	/**操作者id**/
	@ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.INT64)
	public Long pid;

	@ProtoField(tag = 3, type = Message.Datatype.INT32)
	public Integer version;
}
