/*
 * Wire response pairing an int32 result with a nested PB_PdUnitDoc message, either of which is
 * null when absent.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdGetUnitRsp extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_PdUnitDoc unit_doc;
}
