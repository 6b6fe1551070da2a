/*
 * Response returning an INT32 result and version, an INT64 id and a BOOL valid flag, at tags 1 to
 * 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaCreateRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer version;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long id;

    @ProtoField(tag = 4, type = Datatype.BOOL)
    public Boolean valid;
}
