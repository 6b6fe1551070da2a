/*
 * Wire response with an int32 result and one nested PB_Customer, which stays null when unset.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.garsadex.pocket.protobuf.PB_Customer;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmPublicSeaAllocRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_Customer custm;

}
