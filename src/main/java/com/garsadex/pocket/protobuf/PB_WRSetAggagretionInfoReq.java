/*
 * Request with one INT64 field, aggagretion_info, at tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRSetAggagretionInfoReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long aggagretion_info;
}
