/*
 * Wire request with a 32-bit type, a start_date/end_date pair, a 64-bit count, a list of gids and
 * a list of nested PB_PersonStatistics messages under tag 6.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRGetManagementPeriodTimeStatisticsReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long start_date;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long end_date;

    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long count;

    @ProtoField(tag = 5, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> gids;

    /**
     * Same element type as the person_statisticses list in
     * PB_WRGetManagementPeriodTimeStatisticsRsp.
     */
    @ProtoField(tag = 6, label = Message.Label.REPEATED)
    public List<PB_PersonStatistics> locals;

}
