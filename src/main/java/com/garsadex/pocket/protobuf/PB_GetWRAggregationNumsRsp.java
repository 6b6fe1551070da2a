package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * To obtain aggregation number response
 * 
 */
public final class PB_GetWRAggregationNumsRsp extends Message {

    /**
     * Result code of the request. The nested PB_PersonStatic below is a different type from the
     * one in PB_GetStatisRsp, though the two share a name.
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    /** Basic statistical information for every sale */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_PersonStatic> persons;

    /**
     * Every sales of basic statistical information
     *
     */
    public static final class PB_PersonStatic extends Message {

        /** The object id */
        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long id;

        /** Follow up number with customers */
        @ProtoField(tag = 2, type = Datatype.INT32)
        public Integer custalk_count;

        /** To visit number with the customer */
        @ProtoField(tag = 3, type = Datatype.INT32)
        public Integer cusvis_count;

        /** Sale follow up number */
        @ProtoField(tag = 4, type = Datatype.INT32)
        public Integer salefollow_count;
    }
}
