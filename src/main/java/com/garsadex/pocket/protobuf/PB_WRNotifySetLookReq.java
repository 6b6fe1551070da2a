/*
 * Request holding one workreport_id as a 64-bit integer under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRNotifySetLookReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long workreport_id;
}
