package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Tags here are swapped relative to sibling replies: result uses 2 and data uses 1.
 */
public final class PB_ReceivedPaymentsDataGetByTimesRsp extends Message {

    //error code
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer result;

    //The correct datum
    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_Data> data;

    /**
     * Per-slot totals, echoing the slot bounds so entries can be matched to requests.
     */
    public static final class PB_Data extends Message {

        // start time
        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long stime;

        // end time
        @ProtoField(tag = 2, type = Datatype.INT64)
        public Long etime;

        // the total number of entries
        @ProtoField(tag = 3, type = Datatype.INT64)
        public Long addcount;

        // the total amount
        @ProtoField(tag = 4, type = Datatype.INT64)
        public Long addmoney;
    }

}
