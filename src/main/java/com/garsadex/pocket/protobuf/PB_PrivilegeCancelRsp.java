/*
 * Cancel response with an INT32 result code. It lists the PB_Privilege entries marked as failed,
 * in the same shape the request sends them.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PrivilegeCancelRsp extends Message {
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result; // 结果码

	@ProtoField(label = Message.Label.REPEATED, tag = 2)
	public List<PB_Privilege> privileges; // 权限及其所属人员列表(失败的)
}
