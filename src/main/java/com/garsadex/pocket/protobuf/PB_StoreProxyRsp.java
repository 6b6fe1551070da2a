/*
 * Store proxy reply: an int32 result code under tag 1, with the string payload under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_StoreProxyRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public String rsp_data;
}
