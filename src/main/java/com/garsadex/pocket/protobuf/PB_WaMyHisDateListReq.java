/*
 * Wire request with a date, a count and a create_time, all optional; count is INT32, while the two
 * time-like fields are INT64.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaMyHisDateListReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long date;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long create_time;
}
