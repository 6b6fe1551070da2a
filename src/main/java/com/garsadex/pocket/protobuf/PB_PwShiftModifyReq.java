/*
 * Wire protobuf request wrapping one nested PB_PwShift message, sf, plus an INT32 type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwShiftModifyReq extends Message {

    @ProtoField(tag = 1)
    public PB_PwShift sf;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer type;

}
