/*
 * Wire request describing an export query: repeated 32-bit types, repeated 64-bit gids and pids, a
 * start_date/end_date pair, and limit/skip values, all 64-bit except types.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRExportWorkReportsReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REPEATED)
    public List<Integer> types;

    @ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> gids;

    @ProtoField(tag = 3, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> pids;

    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long start_date;

    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long end_date;

    /**
     * limit and skip are plain optional 64-bit fields, so they stay null if left unset.
     */
    @ProtoField(tag = 6, type = Message.Datatype.INT64)
    public Long limit;

    @ProtoField(tag = 7, type = Message.Datatype.INT64)
    public Long skip;
}
