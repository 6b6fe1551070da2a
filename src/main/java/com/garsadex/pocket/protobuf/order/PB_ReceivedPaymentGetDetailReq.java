/*
 * Wire protobuf request listing record ids as a repeated INT64 field, so several ids travel in one
 * message.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentGetDetailReq extends Message {

    // Collection Records ID
    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> rp_id;
}
