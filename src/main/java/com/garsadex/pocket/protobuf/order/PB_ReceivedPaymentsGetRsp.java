/*
 * Wire protobuf reply with a result code, full records under rps, and a separate repeated INT64
 * list of ids under del_rps.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsGetRsp extends Message {

    // error code
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    // Collection list
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_ReceivedPayments> rps;

    //Deleted collection Records ID
    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> del_rps;
}
