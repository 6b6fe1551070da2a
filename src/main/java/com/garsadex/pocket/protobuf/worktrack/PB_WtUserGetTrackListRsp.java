/*
 * Reply to a track list query. It holds a result code, a next_date value, and two repeated lists
 * of the same day-track type, tracks and dels.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtUserGetTrackListRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long next_date;

    @ProtoField(tag = 3, label = Message.Label.REPEATED)
    public List<PB_UserOneDayTrack> tracks;

    @ProtoField(tag = 4, label = Message.Label.REPEATED)
    public List<PB_UserOneDayTrack> dels;

}
