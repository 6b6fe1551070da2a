/*
 * Wire protobuf reply with a result code and a repeated list of nested PB_Data entries, each
 * pairing an INT64 gid with an INT64 addcount.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsDataGetByTimeGidsRsp extends Message {

    //error code
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    //The correct datum
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Data> data;


    /**
     * Nested here, so it does not clash with same-named PB_Data types in other replies.
     */
    public static final class PB_Data extends Message {

        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long gid;

        @ProtoField(tag = 2, type = Datatype.INT64)
        public Long addcount;
    }

}
