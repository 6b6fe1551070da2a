/*
 * Wire protobuf message with two INT32 values, index and clock_type, and three INT64 values,
 * begin, standard and end, under tags 1 to 5.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwShiftDetail extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer index;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer clock_type;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long begin;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long standard;

    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long end;

}
