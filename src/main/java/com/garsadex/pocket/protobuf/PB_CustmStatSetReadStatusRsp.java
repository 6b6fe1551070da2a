/*
 * Reply to setting a read status, holding only an error number.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmStatSetReadStatusRsp extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;            /* 错误号 */
    
}
