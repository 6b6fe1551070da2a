/*
 * Wire request wrapping one PB_PdPropDoc under tag 1.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdSetPropReq extends Message {

    @ProtoField(tag = 1)
    public PB_PdPropDoc prop_doc;
}
