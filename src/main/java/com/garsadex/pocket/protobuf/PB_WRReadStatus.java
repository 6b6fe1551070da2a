/*
 * Message bundling did, pid, an INT32 type, wrdate, an INT32 read_status and read_time; the four
 * 64-bit fields and two 32-bit fields use tags 1 through 6 in declaration order.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRReadStatus extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long wrdate;

    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer read_status;

    @ProtoField(tag = 6, type = Datatype.INT64)
    public Long read_time;
}
