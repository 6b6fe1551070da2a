/*
 * Reply to PB_WtUserGetDetailTrackReq with an INT32 result, a list of PB_WtTrack, an INT64
 * server_time, an INT32 located_over and one PB_UserOneDayTrack.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtUserGetDetailTrackRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_WtTrack> tracks;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long server_time;
    
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer located_over;
    
    @ProtoField(tag = 5)
    public PB_UserOneDayTrack day_track;

}
