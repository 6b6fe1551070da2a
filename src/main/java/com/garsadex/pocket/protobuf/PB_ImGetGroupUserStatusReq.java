package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * To obtain the user of the group and session information of the request
 * 
 */
public final class PB_ImGetGroupUserStatusReq extends Message {

    /** Equipment ID */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long               did;

    /** The group ID */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long               gid;

    /** The user list */
    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_ImGroupUserStatus> gus;
}
