/*
 * Wire protobuf message pairing a nested PB_PwShift, sf, with an INT64 time value.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwShiftRecord extends Message {

    @ProtoField(tag = 1)
    public PB_PwShift sf;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long time;

}
