/*
 * One module's entry in the person list response: a REQUIRED module ID, its person IDs and a
 * result of its own.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PrivilegeModulePids extends Message {
	/**
	 * This result covers this module only and sits beside the overall result in
	 * PB_PrivilegeGetPidListRsp.
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.INT32)
	public Integer mid; // 模块id

	@ProtoField(label = Message.Label.REPEATED, tag = 3, type = Message.Datatype.INT64)
	public List<Long> pids; // 模块拥有的人员列表
}
