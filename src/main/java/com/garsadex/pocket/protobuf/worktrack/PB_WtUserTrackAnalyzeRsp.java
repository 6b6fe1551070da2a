/*
 * Reply to the analyze request. It holds a result code, an INT64 total, a repeated list of
 * PB_UserDayTrackAnalyze entries and a next_date value.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtUserTrackAnalyzeRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long total;

    @ProtoField(tag = 3, label = Message.Label.REPEATED)
    public List<PB_UserDayTrackAnalyze> users;

    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long next_date;

}
