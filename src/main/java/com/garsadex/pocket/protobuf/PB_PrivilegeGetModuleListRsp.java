/*
 * Response to the module list request. It carries an INT32 result and repeated INT32 module IDs,
 * the same kind of ID that PB_PrivilegeGetPidListReq sends.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PrivilegeGetModuleListRsp extends Message {
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	/**模块id列表**/
	@ProtoField(label = Message.Label.REPEATED, tag = 2, type = Message.Datatype.INT32)
	public List<Integer> module_ids;
}
