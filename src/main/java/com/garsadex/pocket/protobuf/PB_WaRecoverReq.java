/*
 * Wire request carrying one optional INT64 id, which is null if unset.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaRecoverReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long id;
}
