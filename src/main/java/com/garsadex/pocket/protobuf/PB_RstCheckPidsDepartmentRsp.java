/*
 * Wire response with an INT32 result code and a repeated list of per-customer entries, each giving
 * a pid with its nearest and farthest gid.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstCheckPidsDepartmentRsp extends Message {

	/** 返回 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/** 返回的结果列表 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_RstCheckPidsDepartmentResult> results;

}
