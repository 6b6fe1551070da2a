package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Statistics response
 * 
 */
public final class PB_GetStatisRsp extends Message {

    /**
     * Result code of the request, sent as a signed 32-bit varint. Like every field here it is
     * optional, so a decoded message may leave it null.
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer            result;

    /** Personal statistics List */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_PersonStatic> persons;

    /** The total customer count */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer            total_cuscount;

    /** Customer IDs */
    @ProtoField(tag = 4, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long>              cids;

    /** The last modification time of the timestamp */
    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long               lwtime;

    /** Is end */
    @ProtoField(tag = 6, type = Datatype.BOOL)
    public Boolean            ended;

    /**
     * Personal Statistics
     * 
     */
    public static final class PB_PersonStatic extends Message {

        /**
         * User the counts in this entry belong to. It is optional, so a decoded entry may leave it
         * null.
         */
        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long               uid;
        /** Customer count */
        @ProtoField(tag = 2, type = Datatype.INT32)
        public Integer            cuscount;
        /** The cumulative time */
        @ProtoField(tag = 3, type = Datatype.INT64)
        public Long               lwtime_total;
    }
}
