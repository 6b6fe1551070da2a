/*
 * Reply with an error code and a repeated list of int64 ids for the customers the requester has
 * permission on.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmStatGetPermitionCidsRsp extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer                             result;           /* 错误码 */
    @ProtoField(label = Label.REPEATED, tag = 2, type = Datatype.INT64)
    public List<Long> cids;               /* 有权限的客户id列表 */
    
}
