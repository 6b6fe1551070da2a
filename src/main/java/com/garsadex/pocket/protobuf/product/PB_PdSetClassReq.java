/*
 * Wire request carrying a repeated list of PB_PdSetClassOp entries under tag 1.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdSetClassReq extends Message {

    @ProtoField(tag = 1 , label = Label.REPEATED)
    public List<PB_PdSetClassOp> class_ops;
}
