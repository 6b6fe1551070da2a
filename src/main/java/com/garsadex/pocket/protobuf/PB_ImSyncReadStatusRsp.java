/*
 * Wire reply with an INT32 result and a repeated list of PB_ImReadStatus entries, each holding a
 * required pid and an optional read_msg_id.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ImSyncReadStatusRsp extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_ImReadStatus> reads;

}
