/*
 * Wire request carrying a PB_Product under tag 1 together with a PB_PdCtrol under tag 2.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdModifyReq extends Message {

    @ProtoField(tag = 1)
    public PB_Product product;

    @ProtoField(tag = 2)
    public PB_PdCtrol pdctrl;
}
