/*
 * Wire protobuf request combining a nested PB_PwStatCond, cond, with an INT32 type, an INT64 pid
 * and two INT32 values, size and skip.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwWebGetDayClockStatListReq extends Message {

    @ProtoField(tag = 1)
    public PB_PwStatCond cond;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer size;

    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer skip;

}
