package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * To obtain aggregation number request
 * 
 */
public final class PB_GetWRAggregationNumsReq extends Message {

    /** To get the type of the request */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long               agg_type;

    /** Request condition set */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Cond>      cond;

    /**
     * To request the condition
     *
     */
    public static final class PB_Cond extends Message {

        /** User ID */
        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long pid;

        /** Group ID */
        @ProtoField(tag = 2, type = Datatype.INT64)
        public Long gid;

        /** Attention object ID */
        @ProtoField(tag = 3, type = Datatype.INT64)
        public Long id;

        /** The start time */
        @ProtoField(tag = 4, type = Datatype.INT64)
        public Long stime;

        /** End time */
        @ProtoField(tag = 5, type = Datatype.INT64)
        public Long etime;

    }

}
