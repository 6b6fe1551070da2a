/*
 * Wire reply holding an INT32 result and a repeated list of PB_ImGroupMessage entries under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ImSyncGroupMsgRsp extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_ImGroupMessage> msgs;

}
