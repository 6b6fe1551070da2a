/*
 * Wire request with a 32-bit type, count and skip, a 64-bit wrdate and start_id, and lists of gids
 * and pids.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRGetManagementWorkReportListReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long wrdate;

    /**
     * count and skip are 32-bit here, while other requests in this package use 64-bit fields with
     * those names.
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long start_id;

    @ProtoField(tag = 5, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> gids;

    @ProtoField(tag = 6, type = Message.Datatype.INT32)
    public Integer skip;

    @ProtoField(tag = 7, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> pids;

}
