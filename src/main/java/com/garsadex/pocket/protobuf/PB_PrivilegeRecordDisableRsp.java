/*
 * Disable response with a REQUIRED overall INT32 result.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PrivilegeRecordDisableRsp extends Message {
	@ProtoField(label = Message.Label.REQUIRED, tag =  1, type = Message.Datatype.INT32)
	public Integer result;//总结果

	/**
	 * Separate INT32 results, one kept for each requested ID.
	 */
	@ProtoField(label = Message.Label.REPEATED, tag =  2, type = Message.Datatype.INT32)
	public List<Integer> detail_results; //各id单独结果
}
