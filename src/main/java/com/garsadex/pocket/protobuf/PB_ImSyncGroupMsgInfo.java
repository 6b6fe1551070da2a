/*
 * Wire entry pairing a REQUIRED gid with an optional in_msg_id; PB_ImSyncAllMsgReq sends a list of
 * these.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImSyncGroupMsgInfo extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long gid;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long in_msg_id;

}
