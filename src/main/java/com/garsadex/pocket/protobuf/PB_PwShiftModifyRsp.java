/*
 * Wire protobuf response with an INT32 result and an INT32 version; no field declares tag 2, so
 * version sits at tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwShiftModifyRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer version;

}
