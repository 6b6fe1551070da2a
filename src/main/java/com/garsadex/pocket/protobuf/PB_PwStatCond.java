/*
 * Wire protobuf message holding an INT64 b_id, an INT32 type and two INT64 values, sdate and
 * edate, under tags 1 to 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwStatCond extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long b_id;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long sdate;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long edate;

}
