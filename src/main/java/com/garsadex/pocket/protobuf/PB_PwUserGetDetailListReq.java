/*
 * Wire protobuf request with three INT64 values, b_id, r_b_id and pid, and an INT32 type, under
 * tags 1 to 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwUserGetDetailListReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long b_id;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long r_b_id;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer type;

}
