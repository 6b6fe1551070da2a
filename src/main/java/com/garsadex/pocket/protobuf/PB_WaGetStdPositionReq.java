/*
 * Request with an optional INT64 id and an optional INT32 date; neither field is REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaGetStdPositionReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long id;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer date;

}
