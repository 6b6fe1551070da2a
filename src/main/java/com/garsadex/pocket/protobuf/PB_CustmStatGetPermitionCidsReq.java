/*
 * Asks for the ids of customers the caller has rights to, using the did and pid values, which the
 * field comments mark as required.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取我拥有权限的客户 cids
 */
public final class PB_CustmStatGetPermitionCidsReq extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long          did;              /* 必须要有 */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long          pid;              /* 必须要有 */
    
}
