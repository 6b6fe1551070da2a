/*
 * Wire request carrying a PB_PdUnitDoc plus a repeated list of int64 values under dels.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdSetUnitReq extends Message {

    @ProtoField(tag = 1)
    public PB_PdUnitDoc unit_doc;

    @ProtoField(tag = 2 , label = Label.REPEATED , type = Datatype.INT64)
    public List<Long> dels;
}
