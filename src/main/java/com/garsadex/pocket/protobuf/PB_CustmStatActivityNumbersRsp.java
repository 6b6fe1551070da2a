/*
 * Reply with an error code and one int64 count. The count holds customers or contacts, depending
 * on the requested type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmStatActivityNumbersRsp extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;            /* 错误码 */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long count;                /* 根据type设定，如果是NT_X_IN_CUSTM，则为客户数目;如果为NT_X_IN_CONTACT,则为联系人数目 */
    
}
