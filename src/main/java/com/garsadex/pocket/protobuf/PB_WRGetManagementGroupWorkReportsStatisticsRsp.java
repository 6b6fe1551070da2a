/*
 * Wire response with a 32-bit result and PB_GroupStatistics entries, each holding a 64-bit gid,
 * two 64-bit person counts and a list of pids.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRGetManagementGroupWorkReportsStatisticsRsp extends Message {

    public static final class PB_GroupStatistics extends Message {

        @ProtoField(tag = 1, type = Message.Datatype.INT64)
        public Long gid;

        /**
         * The counts and the pids list are separate fields, and nothing here ties the list length
         * to either count.
         */
        @ProtoField(tag = 2, type = Message.Datatype.INT64)
        public Long submit_person_count;

        @ProtoField(tag = 3, type = Message.Datatype.INT64)
        public Long unsubmit_person_count;

        @ProtoField(tag = 4, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
        public List<Long> pids;
    }

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_GroupStatistics> group_statistics;

}
