/*
 * Wire request carrying a did, a pid and an in_msg_id as 64-bit ids, and a repeated list of
 * PB_ImSyncGroupMsgInfo entries, each pairing a required gid with an optional in_msg_id.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ImSyncAllMsgReq extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;

	@ProtoField(tag = 2, type = Datatype.INT64)
    public Long pid;

	@ProtoField(tag = 3, type = Datatype.INT64)
    public Long in_msg_id;

	@ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_ImSyncGroupMsgInfo> in_group_infos;

}
