/*
 * Wire request carrying a repeated list of PB_PdInfo entries, each a pdid plus a version.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdOrderGetReq extends Message {

    @ProtoField(tag = 1 , label = Label.REPEATED)
    public List<PB_PdInfo> infos;
}
