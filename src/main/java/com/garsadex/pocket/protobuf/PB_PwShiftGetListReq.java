/*
 * Wire protobuf request with two INT64 fields, last_sf_id and count, under tags 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwShiftGetListReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long last_sf_id;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long count;

}
