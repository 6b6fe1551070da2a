/*
 * Wire protobuf request sending three INT64 version values, nillversion, attrversion and
 * typeversion, at tags 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmSyncReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long nillversion;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long attrversion;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long typeversion;
}
