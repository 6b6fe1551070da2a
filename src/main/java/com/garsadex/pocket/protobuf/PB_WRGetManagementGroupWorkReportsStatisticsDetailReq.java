/*
 * Wire request for a detail query: a 32-bit type and submit_type, a 64-bit wrdate, lists of gids,
 * local_pids and pids, and count and skip values.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRGetManagementGroupWorkReportsStatisticsDetailReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long wrdate;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer submit_type;

    @ProtoField(tag = 4, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> gids;

    /**
     * count and skip are 64-bit here, while PB_WRGetManagementWorkReportListReq uses 32-bit fields
     * with the same names.
     */
    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long count;

    @ProtoField(tag = 6, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> local_pids;

    @ProtoField(tag = 7, type = Message.Datatype.INT64)
    public Long skip;

    @ProtoField(tag = 8, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> pids;
}
