/*
 * Wire response with a 32-bit result, 64-bit total_workreports and total_person, and a list of
 * nested PB_PersonStatistics messages under tag 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRGetManagementPeriodTimeStatisticsRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long total_workreports;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long total_person;

    @ProtoField(tag = 4, label = Message.Label.REPEATED)
    public List<PB_PersonStatistics> person_statisticses;

}
