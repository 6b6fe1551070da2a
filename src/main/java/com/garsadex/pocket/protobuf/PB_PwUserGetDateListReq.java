/*
 * Wire protobuf request with three INT64 values, last_date, count and b_id, at tags 2 to 4; no
 * field declares tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwUserGetDateListReq extends Message {

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long last_date;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long count;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long b_id;

}
