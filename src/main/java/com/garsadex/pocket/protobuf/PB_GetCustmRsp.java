/*
 * Wire protobuf message with an int32 result and one optional PB_Customer message, custm.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetCustmRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_Customer custm;

}
