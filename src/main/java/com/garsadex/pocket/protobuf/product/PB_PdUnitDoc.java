/*
 * Wire message that bundles a repeated list of PB_PdUnit entries with an int32 version;
 * PB_PdUnitPush wraps it as unit_doc.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdUnitDoc extends Message {

    @ProtoField(label = Label.REPEATED, tag = 1)
    public List<PB_PdUnit> units;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer version;

}
