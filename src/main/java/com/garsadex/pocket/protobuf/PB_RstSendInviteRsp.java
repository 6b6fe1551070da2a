/*
 * Invite reply with an overall INT32 result and a repeated list of per-account outcomes.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstSendInviteRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    /**
     * No Datatype is given, so Wire encodes each element as an embedded PB_RstSendInviteResult
     * message.
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_RstSendInviteResult> detail_result;
}
