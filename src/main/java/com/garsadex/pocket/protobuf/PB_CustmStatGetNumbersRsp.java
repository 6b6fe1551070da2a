/*
 * Reply with an error number and one int64 count. The count means customers or contacts, according
 * to the requested type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmStatGetNumbersRsp extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;            /* 错误号 */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long count;                /* 根据type设定，如果是NT_X_IN_CUSTM，则为客户数目;如果为NT_X_IN_CONTACT,则为联系人数目 */
    
}
