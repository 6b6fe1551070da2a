/*
 * Wire message pairing one PB_PdClass with an int32 type; PB_PdSetClassReq sends a list of these.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdSetClassOp extends Message {

    @ProtoField(tag = 1)
    public PB_PdClass cla;

    @ProtoField(tag = 2 , type = Datatype.INT32)
    public Integer type;
}
