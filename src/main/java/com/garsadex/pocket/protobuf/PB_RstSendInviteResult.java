/*
 * One entry of PB_RstSendInviteRsp.detail_result. Both the account string and its INT32 result are
 * marked REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstSendInviteResult extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public String account;
    @ProtoField(tag = 2, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public Integer result;
}
