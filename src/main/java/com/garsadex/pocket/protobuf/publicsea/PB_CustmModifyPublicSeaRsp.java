/*
 * Wire response with an int32 result and a nested PB_CustmPublicSea, shaped the same as
 * PB_CustmCreatePublicSeaRsp.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmModifyPublicSeaRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    /**
     * version+id都有
     */
    @ProtoField(tag = 2)
    public PB_CustmPublicSea ps;

}
