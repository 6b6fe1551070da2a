/*
 * Wire response with a 32-bit result and PB_GroupStatic entries, each pairing a 64-bit gid with a
 * 64-bit count.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRGetManagementPeriodTimeGroupWorkReportsNumRsp extends Message {

    /**
     * This is a separate Java type from the identically shaped PB_GroupStatic in
     * PB_WRGetManagementGroupWorkReportsNumRsp.
     */
    public static final class PB_GroupStatic extends Message {

        @ProtoField(tag = 1, type = Message.Datatype.INT64)
        public Long gid;

        @ProtoField(tag = 2, type = Message.Datatype.INT64)
        public Long count;
    }

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_GroupStatic> group_stats;

}
