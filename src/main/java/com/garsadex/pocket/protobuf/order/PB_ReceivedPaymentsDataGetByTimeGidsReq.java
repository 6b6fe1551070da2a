/*
 * Wire protobuf request giving a start and end time and a repeated list of group ids; the reply
 * type PB_ReceivedPaymentsDataGetByTimeGidsRsp keys its PB_Data entries by gid.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsDataGetByTimeGidsReq extends Message {

    // start time
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long stime;

    // end time
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long etime;

    // customerGroup id list
    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> gids;
}
