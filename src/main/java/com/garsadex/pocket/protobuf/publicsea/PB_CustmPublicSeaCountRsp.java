/*
 * Wire response with an int32 result and an int32 count at tags 1 and 2.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmPublicSeaCountRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer count;

}
