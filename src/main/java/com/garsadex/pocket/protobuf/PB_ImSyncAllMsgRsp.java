/*
 * Wire reply holding an INT32 result, a 64-bit out_msg_id and two repeated lists: PB_ImUserMessage
 * entries under tag 3 and PB_ImGroupMessage entries under tag 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ImSyncAllMsgRsp extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

	@ProtoField(tag = 2, type = Datatype.INT64)
    public Long out_msg_id;

	@ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_ImUserMessage> user_msgs;

	@ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_ImGroupMessage> group_msgs;

}
