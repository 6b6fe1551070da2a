/*
 * Wire protobuf request giving a start and end time plus two repeated INT64 lists, person ids
 * under tag 3 and group ids under tag 4; either list may be empty on the wire.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsDataGetByTimePidsReq extends Message {

    // start time
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long stime;

    // end time
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long etime;

    // personal id list
    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> pids;

    // group id list
    @ProtoField(tag = 4, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> gids;
}
