/*
 * Wire request wrapping a single PB_PdFilter message under tag 1.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdTrendAnaReq extends Message {

    @ProtoField(tag = 1)
    public PB_PdFilter filter;
}
