/*
 * Wire response returning an int32 result together with a PB_PdPropDoc.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdSetPropRsp extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_PdPropDoc prop_doc;
}
