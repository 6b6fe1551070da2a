/*
 * Wire response with an int32 result and one nested PB_CustmPublicSea, which is null when unset.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmPsGetRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_CustmPublicSea ps;

}
