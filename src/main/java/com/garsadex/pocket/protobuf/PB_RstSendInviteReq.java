/*
 * Invite request with a REQUIRED INT64 did, optional domain_name and admin_name strings, and a
 * repeated accounts string list. PB_RstSendInviteRsp reports outcomes as PB_RstSendInviteResult
 * entries, each naming an account.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstSendInviteReq extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public Long did;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String domain_name;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String admin_name;
    @ProtoField(tag = 4, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
    public List<String> accounts;
}
