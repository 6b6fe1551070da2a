/*
 * Request that sets the customer custom attributes, sending the attribute document and the client
 * version, both of which the field comments mark as required.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 请求设置客户自定义属性
 */
public final class PB_CustmSetAttrbutesReq extends Message {
    
    @ProtoField(tag = 1)
    public PB_CustmAttrsDoc attrdocs;			/* 必须要有 */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer                   clt_version;              /* 必须要有 */
    
}
