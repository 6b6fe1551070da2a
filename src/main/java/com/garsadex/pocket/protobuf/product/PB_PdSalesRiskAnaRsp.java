/*
 * Wire response with an int32 result, a repeated list of PB_PdIntelRecInfo rows, and an int64
 * total that is its own field and not derived from the list size.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdSalesRiskAnaRsp extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2 , label = Label.REPEATED)
    public List<PB_PdIntelRecInfo> infos;

    @ProtoField(tag = 3 , type = Datatype.INT64)
    public Long total;
}
