/*
 * Wire request with a 64-bit count and start_id, plus a list of nested PB_WorkReport messages
 * named locals under tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRGetWorkReportsReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long count;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long start_id;

    @ProtoField(tag = 3, label = Message.Label.REPEATED)
    public List<PB_WorkReport> locals;

}
