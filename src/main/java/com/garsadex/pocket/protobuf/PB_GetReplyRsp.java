package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Same list update scheme as the receive reply response: delete, then add.
 */
public final class PB_GetReplyRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result; // 0=succ, other==fail

	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> del_id; // to be delete replyid list

	@ProtoField(tag = 3, label = Label.REPEATED)
	public List<PB_Reply> reply; // view add reply list

}
