/*
 * Wire response with a result code, version, id and validity flag. All four are optional, so each
 * may be null after decoding and must be null-checked before unboxing.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaModifyRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer version;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long id;

    @ProtoField(tag = 4, type = Datatype.BOOL)
    public Boolean valid;
}
