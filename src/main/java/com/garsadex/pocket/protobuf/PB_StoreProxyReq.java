/*
 * Wire message wrapping one string payload under tag 1 for a store proxy request.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_StoreProxyReq extends Message {
    @ProtoField(tag = 1, type = Datatype.STRING)
    public String req_data;
}
