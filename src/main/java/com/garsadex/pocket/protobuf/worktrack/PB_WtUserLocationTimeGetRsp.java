/*
 * Reply that holds a result code and two repeated lists: user_times of PB_WtUserTime entries and
 * location_times of PB_WtTime entries.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtUserLocationTimeGetRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_WtUserTime> user_times;

    @ProtoField(tag = 3, label = Message.Label.REPEATED)
    public List<PB_WtTime> location_times;

}
