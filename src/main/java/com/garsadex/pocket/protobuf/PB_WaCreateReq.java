/*
 * Request wrapping one PB_WaInfo, marked REQUIRED in the schema, at tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaCreateReq extends Message {

    @ProtoField(tag = 1, label = Label.REQUIRED)
    public PB_WaInfo wa_info;
}
