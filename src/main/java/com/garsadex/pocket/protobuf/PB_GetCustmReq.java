/*
 * Wire protobuf message with a required int64 custmid and an optional int32 version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetCustmReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long custmid;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer version;

}
