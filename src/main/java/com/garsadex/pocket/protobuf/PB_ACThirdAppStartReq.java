/*
 * Request with the same layout as PB_ACThirdAppLoginReq: INT64 appid under tag 1 and INT32 cdt
 * under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACThirdAppStartReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long appid;
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer cdt;
}
