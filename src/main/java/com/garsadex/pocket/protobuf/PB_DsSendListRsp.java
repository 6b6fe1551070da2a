/*
 * Wire message that pairs an int32 result code with a repeated list of PB_DsSendStat entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_DsSendListRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * Each element is written as its own tag 2 record, in list order.
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_DsSendStat> stats;
}
