/*
 * Wire message giving a gid with a first_msg_id, an in_msg_id and a latest_msg_id; all four are
 * 64-bit fields marked REQUIRED in their annotations.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImUserGroupStatusInfo extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long gid;

    @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
    public Long first_msg_id;

    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REQUIRED)
    public Long in_msg_id;

    @ProtoField(tag = 4, type = Datatype.INT64, label = Label.REQUIRED)
    public Long latest_msg_id;

}
