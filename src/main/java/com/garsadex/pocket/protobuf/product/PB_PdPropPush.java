/*
 * Wire message wrapping a PB_PdPropDoc, encoded under tag 2.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdPropPush extends Message {

    @ProtoField(tag = 2)
    public PB_PdPropDoc prop_doc;
}
