/*
 * Response holding an overall INT32 result and a list of PB_PrivilegeModulePids entries, one per
 * module.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PrivilegeGetPidListRsp extends Message {
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(label = Message.Label.REPEATED, tag = 2)
	public List<PB_PrivilegeModulePids> prvlg_pids;
}
