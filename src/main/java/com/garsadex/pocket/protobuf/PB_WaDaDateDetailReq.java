/*
 * Request with an INT64 id, an INT64 date and an INT32 detail_type, at tags 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaDaDateDetailReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long id;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long date;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer detail_type;
}
