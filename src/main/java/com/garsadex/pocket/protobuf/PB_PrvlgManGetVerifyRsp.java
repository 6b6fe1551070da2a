/*
 * Response with an INT32 result and verifier person IDs. Those IDs match the verify_pids lists in
 * PB_PrvlgManItem and PB_PrvlgItem.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PrvlgManGetVerifyRsp extends Message {
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(label = Message.Label.REPEATED, tag = 2, type = Message.Datatype.INT64)
	public List<Long> verify_pids;
}
