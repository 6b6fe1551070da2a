/*
 * Wire request with did, pid, a REQUIRED gid, in_msg_id and an INT32 count, plus a
 * PB_ImSyncGroupType at tag 11 that goes on the wire as 0 or 1; tags 6 to 10 are unused.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImSyncGroupMsgReq extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;

	@ProtoField(tag = 2, type = Datatype.INT64)
    public Long pid;

	@ProtoField(tag = 3, type = Datatype.INT64, label = Label.REQUIRED)
    public Long gid;

	@ProtoField(tag = 4, type = Datatype.INT64)
    public Long in_msg_id;

	@ProtoField(tag = 5, type = Datatype.INT32)
    public Integer count;

	@ProtoField(tag = 11, type = Datatype.ENUM)
    public PB_ImSyncGroupType type;

}
