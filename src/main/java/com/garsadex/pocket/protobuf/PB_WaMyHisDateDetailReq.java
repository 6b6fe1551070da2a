/*
 * Wire request naming one history entry by date and id, plus a create_time; all three INT64 fields
 * are optional and nullable.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaMyHisDateDetailReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long date;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long id;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long create_time;
}
