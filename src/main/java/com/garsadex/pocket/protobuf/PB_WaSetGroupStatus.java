/*
 * Wire message setting a group's status: a required gid and PB_WaGroupStatus, an optional id, and
 * a repeated INT64 list of sub_gids. In the sub_gids annotation, label comes before type, which
 * Java annotations accept in any order.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaSetGroupStatus extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long gid;

    @ProtoField(tag = 2, type = Datatype.ENUM, label = Label.REQUIRED)
    public PB_WaGroupStatus status;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long id;

    @ProtoField(tag = 4, label = Label.REPEATED, type = Datatype.INT64)
    public List<Long> sub_gids;
}
