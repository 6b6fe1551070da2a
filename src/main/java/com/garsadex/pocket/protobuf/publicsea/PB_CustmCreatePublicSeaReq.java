/*
 * Wire request wrapping one nested PB_CustmPublicSea at tag 1.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmCreatePublicSeaReq extends Message {

    @ProtoField(tag = 1)
    public PB_CustmPublicSea ps;

}
