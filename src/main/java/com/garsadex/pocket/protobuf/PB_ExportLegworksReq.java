/*
 * Request filter made of an stime and etime pair of int64 values, a did, repeated gids and uids
 * lists, an int32 count and a prev_lwtime value.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ExportLegworksReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long stime;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long etime;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long did;

    /**
     * An empty repeated list writes nothing, so the receiver sees the same bytes as when the field
     * is unset.
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> gids;

    @ProtoField(tag = 5, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> uids;

    @ProtoField(tag = 6, type = Message.Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 7, type = Message.Datatype.INT64)
    public Long prev_lwtime;

}
