/*
 * Request for the persons in each listed module, with an optional company ID and a REQUIRED
 * operator ID. PB_PrivilegeGetPidListRsp returns one entry per module.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PrivilegeGetPidListReq extends Message {
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long did;

	/**操作者id**/
	@ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.INT64)
	public Long pid;

	/**
	 * These are INT32 module IDs, of the kind found in PB_PrivilegeGetModuleListRsp.module_ids.
	 */
	@ProtoField(label = Message.Label.REPEATED, tag = 3, type = Message.Datatype.INT32)
	public List<Integer> module_ids;
}
