/*
 * Wire protobuf reply returning a status code and a repeated list of PB_ReceivedPaymentTrendInfo
 * entries, each pairing a time with an amount.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentTrendAnalysisRsp extends Message {

    // Status code
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    // Receipt-related data
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_ReceivedPaymentTrendInfo> infos;
}
