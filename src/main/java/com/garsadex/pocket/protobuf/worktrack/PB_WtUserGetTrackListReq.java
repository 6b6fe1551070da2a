/*
 * Request for a track list. It gives a pid, a start date and a count, and sends a repeated list of
 * day tracks along with them.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtUserGetTrackListReq extends Message {

    /**
     * The field is a boxed Long, so it can be null instead of being forced to zero.
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long start_date;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 4, label = Message.Label.REPEATED)
    public List<PB_UserOneDayTrack> locals;

}
