/*
 * Request message with one REQUIRED INT64 gid, an optional INT64 did and two repeated INT64 lists,
 * gids and pids. On the wire each field is known by its tag, 1 to 4, not by where it is declared.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstResortMembersReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;


    /**
     * gid is the only field marked REQUIRED here; did above it is left optional.
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public Long gid;

    @ProtoField(tag = 3, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> gids;


    @ProtoField(tag = 4, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> pids;

}
