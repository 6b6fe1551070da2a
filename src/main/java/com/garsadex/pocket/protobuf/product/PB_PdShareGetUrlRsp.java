/*
 * Wire response returning an int32 result and a pd_url string, null when absent.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdShareGetUrlRsp extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2 , type = Datatype.STRING)
    public String pd_url;
}
