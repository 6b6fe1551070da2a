package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Apply del_id removals, then add the reply entries to the view.
 */
public final class PB_GetRecvReplyRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result; // 0=succ, other==fail

	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> del_id; // to be delete replyid list

	@ProtoField(tag = 3, label = Label.REPEATED)
	public List<PB_Reply> reply; // view add reply list

}
