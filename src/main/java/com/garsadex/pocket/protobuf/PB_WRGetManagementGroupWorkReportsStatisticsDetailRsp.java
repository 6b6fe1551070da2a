/*
 * Wire response with a 32-bit result, a list of PB_GroupPerson entries and a 64-bit total_person.
 * Each PB_GroupPerson holds a gid, a list of pids and a list of nested PB_PersonWrCreateTime
 * messages.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRGetManagementGroupWorkReportsStatisticsDetailRsp extends Message {

    public static final class PB_GroupPerson extends Message {

        @ProtoField(tag = 1, type = Message.Datatype.INT64)
        public Long gid;

        @ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
        public List<Long> pids;

        /**
         * Elements are nested messages, since the annotation gives no scalar type.
         */
        @ProtoField(tag = 3, label = Message.Label.REPEATED)
        public List<PB_PersonWrCreateTime> pid_wr_create_times;

    }

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_GroupPerson> pgps;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long total_person;
}
