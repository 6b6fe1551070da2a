/*
 * Wire request carrying a did, an out_msg_id and an in_msg_id as 64-bit ids, and the
 * PB_ImUserMessage to post, nested at tag 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImPostUserMsgReq extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long out_msg_id;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long in_msg_id;

	@ProtoField(tag = 4)
	public PB_ImUserMessage msg;

}
