/*
 * Wire message wrapping one nested PB_PdUnitDoc at tag 1.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdUnitPush extends Message {

    @ProtoField(tag = 1)
    public PB_PdUnitDoc unit_doc;

}
