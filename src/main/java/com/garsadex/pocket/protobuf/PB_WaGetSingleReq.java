/*
 * Request naming one item by a REQUIRED INT64 id, with an optional sign_type enum from
 * PB_WaSignType.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaGetSingleReq extends Message {

    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT64)
    public Long id;

    @ProtoField(tag = 2, type = Message.Datatype.ENUM)
    public PB_WaSignType sign_type;

}
