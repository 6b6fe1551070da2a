/*
 * Wire response returning an int32 result, a repeated PB_Product list, a boolean end flag and an
 * int32 total, which is sent apart from the list.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdSearchRsp extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2 , label = Label.REPEATED)
    public List<PB_Product> products;

    @ProtoField(tag = 3 , type = Datatype.BOOL)
    public Boolean end;

    @ProtoField(tag = 4 , type = Datatype.INT32)
    public Integer total;
}
