/*
 * Wire message bundling a repeated list of PB_PdProp entries with one int32 version for the whole
 * set.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdPropDoc extends Message {

    @ProtoField(tag = 1 , label = Label.REPEATED)
    public List<PB_PdProp> props;

    @ProtoField(tag = 2 , type = Datatype.INT32)
    public Integer version;
}
