/*
 * Wire reply with an INT32 result, msgs as a repeated PB_ImGroupMessage list, and a 64-bit next_id
 * at tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ImRoamGroupMsgRsp extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_ImGroupMessage> msgs;

	@ProtoField(tag = 3, type = Datatype.INT64)
    public Long next_id;

}
